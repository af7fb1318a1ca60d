package app.event.util;

import org.json.JSONObject;

public final class JsonUtils {
    // True when there is nothing new to send: no payload, or the same one as last time.
    public static boolean hasNoPayload(JSONObject payload, JSONObject lastPayload) {
        return payload == null || payload.length() == 0
                || (lastPayload != null && payload.toString().equals(lastPayload.toString()));
    }
}
