/*
 * Serializes its JSON payload in the background step, or yields null when JsonUtils reports no
 * payload against the callback's last stored payload. A non-empty result goes, with the extras
 * value, to cacheEvent on each registered module whose name is in the task's event-name set, then
 * to the base class.
 */
package app.event.task;

import android.text.TextUtils;

import app.event.manager.ModuleManager;
import app.event.module.EventModule;
import app.event.task.TaskCallbacks.TaskCallback;
import app.event.util.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class UploadTask extends TaskBase {

    public UploadTask(TaskCallback taskCallback, HashSet<String> eventNames, JSONObject payload, long extras) {
        super(taskCallback, eventNames, payload, extras);
    }

    protected String buildRequest(Object... params) {
        if (JsonUtils.hasNoPayload(this.payload, this.taskCallback.getLastPayload())) {
            return null;
        }
        // Storing the payload before returning makes the next task sharing this callback compare
        // against it.
        this.taskCallback.setLastPayload(this.payload);
        return this.payload.toString();
    }

    @Override
    protected void onResult(String result) {
        // Null or empty results skip caching but still reach the base handling.
        if (!TextUtils.isEmpty(result)) {
            cacheToListeners(result);
        }
        super.onResult(result);
    }

    private void cacheToListeners(String event) {
        ModuleManager instance = ModuleManager.getInstance();
        if (instance != null) {
            for (EventModule eventModule : instance.getModules()) {
                if (this.eventNames.contains(eventModule.getName())) {
                    eventModule.getListener().cacheEvent(event, this.extras);
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildRequest(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }
}
