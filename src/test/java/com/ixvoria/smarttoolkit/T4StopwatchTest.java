/*
 * Robolectric test of the stopwatch, run on the paused main looper's fake clock. It takes a lap
 * and stops the watch, then sets and runs a two-second countdown to its end. Finally it checks
 * that tearing the activity down stops the display. time joins the three display fields into
 * m:ss.mmm form, and assertShows turns that back into milliseconds for a tolerant comparison.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T4StopwatchTest {

    private static String time(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewMinutes)).getText() + ":"
                + ((TextView) a.findViewById(R.id.textViewSeconds)).getText() + "."
                + ((TextView) a.findViewById(R.id.textViewMiliseconds)).getText();
    }

    /** The shown time in ms; Robolectric's clock moves in 16 ms frames, so readings are checked to 20 ms. */
    private static void assertShows(long ms, Activity a) {
        String[] p = time(a).split("[:.]");
        // For example, 1:01.500 gives 60000 + 1000 + 500 = 61500 ms.
        long shown = Long.parseLong(p[0]) * 60000 + Long.parseLong(p[1]) * 1000 + Long.parseLong(p[2]);
        assertTrue(time(a), Math.abs(shown - ms) <= 20);
    }

    @Test
    public void timesLapsAndCountsDownToVibration() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonStopwatch).performClick();
        ActivityController<StopwatchMainActivity> controller =
                Robolectric.buildActivity(StopwatchMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        StopwatchMainActivity a = controller.get();
        ListView laps = (ListView) a.findViewById(R.id.listViewLaps);

        a.findViewById(R.id.buttonStartStop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61500));
        assertShows(61500, a);
        String lapTime = time(a);
        a.findViewById(R.id.buttonReset).performClick();            // "Lap" while running
        // The lap row may not be in the list right after the click. This loop polls up to 200
        // times, sleeping 10 ms of real time and draining the looper each pass, so it waits about
        // two seconds at most.
        for (int i = 0; i < 200 && laps.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        a.findViewById(R.id.buttonStartStop).performClick();
        String stopped = time(a);
        assertEquals(1, laps.getAdapter().getCount());
        Cursor lap = (Cursor) laps.getAdapter().getItem(0);
        // Lap columns 0 to 3 hold the lap number, minutes, seconds and milliseconds. They must
        // match the time read just before the lap.
        assertEquals("1 " + lapTime, lap.getString(0) + " " + lap.getString(1) + ":" + lap.getString(2) + "." + lap.getString(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // Five more seconds of fake time after stopping must leave the display unchanged.
        assertEquals(stopped, time(a));

        ((CheckBox) a.findViewById(R.id.checkBoxCountdown)).setChecked(true);
        ((EditText) a.findViewById(R.id.editTextMinutes)).setText("0");
        ((EditText) a.findViewById(R.id.editTextSeconds)).setText("2");
        ((EditText) a.findViewById(R.id.editTextMiliseconds)).setText("0");
        a.findViewById(R.id.buttonOK).performClick();
        assertEquals("0:02.000", time(a));
        a.findViewById(R.id.buttonStartStop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        // Two seconds minus 1250 ms elapsed leaves 750 ms on the countdown.
        assertShows(750, a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A further second overshoots the remaining 750 ms, yet the display must stop at zero
        // rather than go negative.
        assertEquals("0:00.000", time(a));
        // The vibrator shadow reports the duration last requested, expected as 2000 ms.
        assertEquals(2000, shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(a.getString(R.string.start), ((TextView) a.findViewById(R.id.buttonStartStop)).getText().toString());

        ((EditText) a.findViewById(R.id.editTextSeconds)).setText("");
        a.findViewById(R.id.buttonOK).performClick();
        // An empty seconds field makes OK refuse the input with the wrong-input toast.
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());

        // Leaving the screen while it runs stops the ticking.
        a.findViewById(R.id.buttonStartStop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause().stop().destroy();
        String left = time(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The time read after destroy must not move during a further second of fake time.
        assertEquals(left, time(a));
    }
}
