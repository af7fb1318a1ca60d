/*
 * Checks that UploadTask compares its payload with the callback's last payload. A payload with
 * equal content, though a different object, makes the module record no call. A new payload reaches
 * the module as a cache call with 7 and becomes the callback's last payload, as the same object.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.event.manager.ModuleManager;
import app.event.task.TaskCallbacks.TaskCallback;
import app.event.task.UploadTask;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class L9UploadTaskTest {
    private static void upload(TaskCallback callback, JSONObject payload) {
        // Runnable::run runs the task's background step on the test thread, and idling the main
        // looper then delivers anything posted back, so every call is recorded by the time this
        // method returns.
        new UploadTask(callback, new HashSet<>(Arrays.asList("stats")), payload, 7L).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void l9_samePayloadSkipped_newOneCached() throws Exception {
        RecordingModule module = new RecordingModule("stats");
        ModuleManager.getInstance().getModules().clear();
        ModuleManager.getInstance().getModules().add(module);
        TaskCallback callback = new TaskCallback();
        callback.setLastPayload(new JSONObject().put("level", 1));

        upload(callback, new JSONObject().put("level", 1));
        assertTrue(module.calls.isEmpty());

        JSONObject next = new JSONObject().put("level", 2);
        upload(callback, next);
        assertEquals(Arrays.asList("cache " + next + " 7"), module.calls);
        assertSame(next, callback.getLastPayload());
    }
}
