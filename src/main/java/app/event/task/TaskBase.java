package app.event.task;

import android.os.AsyncTask;

import app.event.task.TaskCallbacks.TaskCallback;

import java.util.HashSet;

import org.json.JSONObject;

// A task that turns its payload into a request for the modules named in eventNames.
public abstract class TaskBase extends AsyncTask<Object, Void, Object> {
    protected final TaskCallback taskCallback;
    protected final HashSet<String> eventNames;
    protected final JSONObject payload;
    protected final long extras;

    public TaskBase(TaskCallback taskCallback, HashSet<String> eventNames, JSONObject payload, long extras) {
        this.taskCallback = taskCallback;
        this.eventNames = eventNames;
        this.payload = payload;
        this.extras = extras;
    }

    // Called on the main thread with the task's request (null when there is none).
    protected void onResult(String result) {
    }
}
