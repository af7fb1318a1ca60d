/*
 * Checks AvailabilityHelper.notifyError: code 18 must schedule a task on the main looper 120000 ms
 * (two minutes) ahead, and code 1 with a null pending intent must post no notification.
 */
package app.availability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class L4NotifyErrorTest {
    @Test
    public void l4_code18_schedulesRecheckInTwoMinutes() {
        Application app = RuntimeEnvironment.getApplication();

        AvailabilityHelper.INSTANCE.notifyError(app, 18, null);

        // The next scheduled task's uptime minus the current uptime equals the delay the helper
        // posted, as long as the clock has not moved since the call.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertEquals(120000L, delay);
    }

    @Test
    public void l4_nullPendingIntent_postsNothing() {
        Application app = RuntimeEnvironment.getApplication();

        AvailabilityHelper.INSTANCE.notifyError(app, 1, null);

        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
