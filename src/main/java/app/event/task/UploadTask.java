package app.event.task;

import android.text.TextUtils;

import app.event.manager.ModuleManager;
import app.event.module.EventModule;
import app.event.task.TaskCallbacks.TaskCallback;
import app.event.util.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class UploadTask extends TaskBase {

    public UploadTask(TaskCallback taskCallback, HashSet<String> hashSet, JSONObject jSONObject, long j) {
        super(taskCallback, hashSet, jSONObject, j);
    }

    protected String buildRequest(Object... objArr) {
        if (JsonUtils.hasNoPayload(this.payload, this.taskCallback.getLastPayload())) {
            return null;
        }
        this.taskCallback.setLastPayload(this.payload);
        return this.payload.toString();
    }

    @Override
    protected void onResult(String str) {
        if (!TextUtils.isEmpty(str)) {
            cacheToListeners(str);
        }
        super.onResult(str);
    }

    private void cacheToListeners(String str) {
        ModuleManager instance = ModuleManager.getInstance();
        if (instance != null) {
            for (EventModule eventModule : instance.getModules()) {
                if (this.eventNames.contains(eventModule.getName())) {
                    eventModule.getListener().cacheEvent(str, this.extras);
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return buildRequest(objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onResult((String) obj);
    }
}
