/*
 * Runs a ReportTask and checks that only the modules named in its set are notified. With modules
 * stats and crash registered, only stats records a notify call carrying the payload and 42, and
 * crash records nothing.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.event.manager.ModuleManager;
import app.event.task.ReportTask;
import app.event.task.TaskCallbacks.TaskCallback;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class L8ReportTaskTest {
    @Test
    public void l8_moduleNamedInTask_getsNotifyEvent() throws Exception {
        RecordingModule named = new RecordingModule("stats");
        RecordingModule other = new RecordingModule("crash");
        // ModuleManager is a shared singleton, so its module list is cleared first to keep out
        // modules registered by other tests.
        ModuleManager.getInstance().getModules().clear();
        ModuleManager.getInstance().getModules().addAll(Arrays.asList(named, other));
        JSONObject payload = new JSONObject().put("screen", "home");

        new ReportTask(new TaskCallback(), new HashSet<>(Arrays.asList("stats")), payload, 42L)
                .executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("notify " + payload + " 42"), named.calls);
        assertTrue(other.calls.isEmpty());
    }
}
