/*
 * Turns its JSON payload into a string in the background step, then hands that string and the
 * extras value to each registered module whose name is in the task's event-name set, before the
 * base class handles the result.
 */
package app.event.task;

import app.event.manager.ModuleManager;
import app.event.module.EventModule;
import app.event.task.TaskCallbacks.TaskCallback;

import java.util.HashSet;

import org.json.JSONObject;

public class ReportTask extends TaskBase {
    public ReportTask(TaskCallback taskCallback, HashSet<String> eventNames, JSONObject payload, long extras) {
        super(taskCallback, eventNames, payload, extras);
    }

    @Override
    protected void onResult(String result) {
        // Modules are notified before the base handling runs, and with no empty-result check.
        notifyListeners(result);
        super.onResult(result);
    }

    private void notifyListeners(String event) {
        ModuleManager instance = ModuleManager.getInstance();
        // With no manager instance, no module is notified.
        if (instance != null) {
            for (EventModule eventModule : instance.getModules()) {
                if (this.eventNames.contains(eventModule.getName())) {
                    eventModule.getListener().notifyEvent(event, this.extras);
                }
            }
        }
    }

    protected String buildRequest(Object... params) {
        // The arguments are ignored; the request is only the payload's JSON text.
        return this.payload.toString();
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
