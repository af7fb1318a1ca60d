package app.event.task;

import app.event.manager.ModuleManager;
import app.event.module.EventModule;
import app.event.task.TaskCallbacks.TaskCallback;

import java.util.HashSet;

import org.json.JSONObject;

public class ReportTask extends TaskBase {
    public ReportTask(TaskCallback taskCallback, HashSet<String> hashSet, JSONObject jSONObject, long j) {
        super(taskCallback, hashSet, jSONObject, j);
    }

    @Override
    protected void onResult(String str) {
        notifyListeners(str);
        super.onResult(str);
    }

    private void notifyListeners(String str) {
        ModuleManager instance = ModuleManager.getInstance();
        if (instance != null) {
            for (EventModule eventModule : instance.getModules()) {
                if (this.eventNames.contains(eventModule.getName())) {
                    eventModule.getListener().notifyEvent(str, this.extras);
                }
            }
        }
    }

    protected String buildRequest(Object... objArr) {
        return this.payload.toString();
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
