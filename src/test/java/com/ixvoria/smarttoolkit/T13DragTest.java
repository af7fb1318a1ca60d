/*
 * Tests the drag screen: the braking test, drag runs that end at a target speed, distance or time,
 * refusal of unreachable limits, a threshold from settings, and the stopwatch. GpsFixes builds
 * each fix from the screen's lastLocation. Results fall between fixes, where the screen
 * interpolates the crossing, so the time checks allow 60 ms and the distance checks 1.5 m. Action
 * bar tab 0 holds the drag tests and tab 1 holds braking, and the spinner picks the drag mode.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.time.Duration;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T13DragTest {

    /**
     * Each test assigns this field. The GpsFixes lambda reads it only when a fix is made.
     */
    DragMainActivity a;
    GpsFixes gps = new GpsFixes(true, () -> a.lastLocation);

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A result time "SS:mmm" in ms. */
    int millis(int id) {
        // For example, "02:000" gives 2 * 1000 + 0 = 2000 ms. A text without a colon throws
        // ArrayIndexOutOfBoundsException and fails the test.
        String[] parts = text(id).split(":");
        return Integer.parseInt(parts[0]) * 1000 + Integer.parseInt(parts[1]);
    }

    double km(int id) {
        return Double.parseDouble(text(id));
    }

    void mode(int position) {
        ((Spinner) a.findViewById(R.id.spinnerBenckmark)).setSelection(position);
        // The spinner's selection listener runs from the main looper, so it is idled before the
        // mode's layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the chart that a result offers, and gives its first series (speed). */
    <T extends Activity> XYSeries chart(int button, Class<T> screenClass, int chart) {
        a.findViewById(button).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Fails early if the button opened a different screen than the one expected.
        assertEquals(screenClass.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(screenClass, next).setup().get();
        GraphicalView view = (GraphicalView) ((ViewGroup) screen.findViewById(chart)).getChildAt(0);
        assertEquals(2, view.dataset.series.size());
        return view.dataset.series.get(0);
    }

    /** From standing: 36 km/h after 5 m, 72 km/h after 15 m more; 3 km/h (the threshold) is crossed 917 ms before the 36. */
    void launch() throws Exception {
        // A standing fix comes first, and the instruction text confirms that the test is waiting
        // for acceleration.
        gps.fix(0, 0, 0);
        assertEquals(a.getString(R.string.start_accelerating), text(R.id.textViewDragingInstructions));
        gps.fix(5, 36, 0);
        gps.fix(15, 72, 0);
    }

    @Test
    public void brakingAndDragTestsGiveTimeDistanceAndCharts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonDrag).performClick();
        a = Robolectric.buildActivity(DragMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Braking from 60 to 0 km/h (0 is raised to the threshold, 3).
        a.getActionBar().setSelectedNavigationItem(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.brake).getVisibility());
        a.findViewById(R.id.buttonStartBrakingTest).performClick();
        // This first fix is above 60 km/h. Timing starts where the speed falls through 60 between
        // this fix and the next.
        gps.fix(0, 72, 0);
        assertEquals(a.getString(R.string.start_braking), text(R.id.textViewBrakingInstructions));
        gps.fix(17.5, 54, 0);     // 60 crossed 333 ms before
        gps.fix(10, 18, 0);
        gps.fix(2.5, 0, 0);       // 3 crossed 833 ms into this second
        // 333 ms before the 54 fix, plus the full second to the 18 fix, plus 833 ms, gives 333 +
        // 1000 + 833 = 2166 ms.
        assertEquals(2166, millis(R.id.textViewTimeBraking), 60);
        // The parts sum to 6 + 10.5 + 2.5 = 19 m, shown in km.
        assertEquals(0.019, km(R.id.textViewDistanceBraking), 0.0015);   // 1/3 of 18 m, 10.5 m, 5/6 of 3 m
        // The end speed is reported as the threshold, 3, not the 0 of the last fix.
        assertEquals("3", text(R.id.textViewSpeedBraking));
        XYSeries braking = chart(R.id.buttonDisplayBrakingChart, DragBrakingChart.class, R.id.brakingChart);
        // The chart's maximum is 54, so the 72 fix taken before the start is not plotted. The last
        // x is the braking time in seconds.
        assertEquals(3, braking.getItemCount());
        assertEquals(54, braking.getMaxY(), 0);
        assertEquals(2.166, braking.getX(2), 0.06);

        // Drag from 0 to 60 km/h: 60 is crossed 2/3 into the last second, 1584 ms after 3 km/h.
        a.getActionBar().setSelectedNavigationItem(0);
        // Spinner position 1 is the drag that ends at a target speed.
        mode(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutDragParametersSpeed).getVisibility());
        a.findViewById(R.id.buttonStartStopDragTestSpeed).performClick();
        launch();
        // 917 ms from 3 km/h to the 36 fix plus 2/3 of the next second gives 917 + 667 = 1584 ms.
        assertEquals(1584, millis(R.id.textViewTimeDraging), 60);
        assertEquals("60", text(R.id.textViewSpeedDraging));
        // 11/12 of 5.5 m is about 5.0 m and 2/3 of 15.5 m is about 10.3 m, about 15 m in all.
        assertEquals(0.015, km(R.id.textViewDistanceDraging), 0.0015);   // 11/12 of 5.5 m, 2/3 of 15.5 m
        XYSeries drag = chart(R.id.buttonDisplayDragingChart, DragDragingChart.class, R.id.dragingChart);
        // The last chart point is the interpolated crossing, 60 km/h at 1.584 s, not the 72 fix.
        assertEquals(60, drag.getY(drag.getItemCount() - 1), 0);
        assertEquals(1.584, drag.getX(drag.getItemCount() - 1), 0.06);
    }

    @Test
    public void distanceModeStopsTheClockWhereTheTargetWasPassed() throws Exception {
        a = Robolectric.buildActivity(DragMainActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.editTextAccelerateOnDistance)).setText("0.05");
        // In the default mode the target is a distance in km, so 0.05 means 50 m.
        a.findViewById(R.id.buttonStartStopDragTest).performClick();
        launch();                  // 20 m after 1917 ms
        gps.fix(25, 108, 0);       // 45 m
        gps.fix(30, 108, 0);       // 50 m is 5 of these 30.5 m, 164 ms in
        // 1917 ms to 20 m, a second to 45 m, then 5/30.5 of a second (164 ms): 1917 + 1000 + 164 =
        // 3081.
        assertEquals(3081, millis(R.id.textViewTimeDraging), 60);
        // The distance shows the target itself, and the speed is the one of the fix during which
        // the target was passed.
        assertEquals("0.050", text(R.id.textViewDistanceDraging));
        assertEquals("108", text(R.id.textViewSpeedDraging));
    }

    @Test
    public void timeModeGivesSpeedAndDistanceAtTheTargetTime() throws Exception {
        a = Robolectric.buildActivity(DragMainActivity.class).setup().get();
        // Spinner position 2 is the drag that ends at a target time, entered in seconds.
        mode(2);
        ((TextView) a.findViewById(R.id.editTextAccelerateOnTime)).setText("2");
        a.findViewById(R.id.buttonStartStopDragTestTime).performClick();
        launch();                  // 1917 ms, 20 m, 72 km/h
        gps.fix(25, 108, 0);       // 2 s was 83 ms into this second
        // The time reads exactly the target. The speed is interpolated 83 ms into the 108 fix's
        // second: 72 + 0.083 * 36, about 75 km/h.
        assertEquals("02:000", text(R.id.textViewTimeDraging));
        assertEquals(75, Integer.parseInt(text(R.id.textViewSpeedDraging)), 1);
        assertEquals(0.022, km(R.id.textViewDistanceDraging), 0.0015);
    }

    @Test
    public void limitsThatCannotBeReachedAreRefused() {
        a = Robolectric.buildActivity(DragMainActivity.class).setup().get();
        mode(1);
        ((TextView) a.findViewById(R.id.editTextAccelerateFrom)).setText("60");
        // A start speed of 60 leaves no range up to the 60 reached in the drag above. The start is
        // refused with a toast, and the button keeps its Start label.
        a.findViewById(R.id.buttonStartStopDragTestSpeed).performClick();
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.start), text(R.id.buttonStartStopDragTestSpeed));
        // Clears the recorded toast, so the next check sees only the braking test's toast.
        ShadowToast.reset();
        ((TextView) a.findViewById(R.id.editTextBrakeFrom)).setText("2");   // both limits become the threshold
        a.findViewById(R.id.buttonStartBrakingTest).performClick();
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
        // The refused braking test leaves brakingRunning false.
        assertFalse(a.brakingRunning);
    }

    @Test
    public void thresholdFromDragSettingsEndsBrakingEarlier() throws Exception {
        a = Robolectric.buildActivity(DragMainActivity.class).setup().get();
        // Opens settings through the menu handler, where the treshold preference is then set to 20
        // km/h.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        PreferenceActivity prefs = Robolectric.buildActivity(DragPrefsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditTextPreference) prefs.findPreference("treshold")).setText("20");
        a.findViewById(R.id.buttonStartBrakingTest).performClick();
        gps.fix(0, 72, 0);
        gps.fix(17.5, 54, 0);
        gps.fix(10, 18, 0);        // 20 crossed 56 ms before
        assertEquals("20", text(R.id.textViewSpeedBraking));
        // 333 ms before the 54 fix, plus the 944 ms until 20 is crossed, gives 1277 ms.
        assertEquals(1277, millis(R.id.textViewTimeBraking), 60);
    }

    @Test
    public void stopwatchRunsStopsAndResets() {
        ActivityController<DragMainActivity> screen = Robolectric.buildActivity(DragMainActivity.class).setup();
        a = screen.get();
        a.findViewById(R.id.buttonStartStop).performClick();
        // The fake clock moves 62.5 s and one queued tick runs, so the display reads
        // minutes:seconds:millis as 1:02:5 followed by the rest.
        ShadowSystemClock.advanceBy(Duration.ofMillis(62500));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(text(R.id.chronometer1).startsWith("1:02:5"));
        a.findViewById(R.id.buttonStartStop).performClick();
        assertEquals(a.getString(R.string.start), text(R.id.buttonStartStop));
        a.findViewById(R.id.buttonResetStopwatch).performClick();
        assertEquals("0:00:000", text(R.id.chronometer1));

        // A running stopwatch ends with the screen.
        a.findViewById(R.id.buttonStartStop).performClick();
        // Once the screen is destroyed, running the queued tasks after 5 s more leaves the reset
        // display unchanged, so a running stopwatch stops with the screen.
        screen.pause().stop().destroy();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        for (int i = 0; i < 10; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("0:00:000", text(R.id.chronometer1));
    }
}
