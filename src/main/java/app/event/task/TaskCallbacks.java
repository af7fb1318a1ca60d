package app.event.task;

import org.json.JSONObject;

public final class TaskCallbacks {
    // Remembers the last payload a task sent, so the same one is not sent twice.
    public static class TaskCallback {
        private JSONObject lastPayload;

        public JSONObject getLastPayload() {
            return lastPayload;
        }

        public void setLastPayload(JSONObject lastPayload) {
            this.lastPayload = lastPayload;
        }
    }
}
