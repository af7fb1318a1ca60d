/*
 * Checks the magnetic field screen under Robolectric. Readings are pushed through the shadow
 * SensorManager, the magnitude and chart are read back, and the shadow Vibrator tells whether the
 * metal alarm is running. Each reading makes the screen start a new sampling thread, so feed waits
 * for that thread, joins it and drains the main looper before any check. The alarm runs while the
 * magnitude is outside 25 to 65 uT, and a failed listener registration gives an error dialog
 * instead.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class T9MagneticFieldTest {

    /**
     * These are instance fields, so each test reads them from the fresh application that
     * Robolectric sets up for it.
     */
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    Sensor field = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build();

    /** Feeds one reading and lets the screen's reading thread finish and post its results. */
    void feed(MagneticFieldMainActivity a, float x, float y, float z) throws InterruptedException {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(field, new float[] {x, y, z}).build());
        // The loop advances the clock 10 ms at a time until samplingThread refers to a new thread,
        // so it relies on every reading starting one.
        Object previous = a.samplingThread;
        while (a.samplingThread == previous)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ((Thread) a.samplingThread).join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(MagneticFieldMainActivity a) {
        return ((TextView) a.findViewById(R.id.textViewField)).getText().toString();
    }

    @Test
    public void fieldShowsMagnitudeAndMetalStartsAndStopsTheAlarm() throws Exception {
        shadowOf(sensors).addSensor(field);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMagneticField).performClick();
        MagneticFieldMainActivity a = Robolectric.buildActivity(MagneticFieldMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // The calibration hint dialog is shown as soon as the screen opens, before any reading
        // arrives.
        assertEquals(a.getString(R.string.calibrate_compass), shadowOf(hint).getMessage().toString());

        // The magnitude is sqrt(30² + 40² + 0²) = 50, which is inside the band, so there is no
        // alarm; 50 is also the newest chart point, at index 99.
        feed(a, 30, 40, 0);
        assertEquals("50 uT", text(a));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(50, a.chartView.dataset.series.get(0).getY(99), 0);

        // sqrt(120² + 160²) = 200 uT is above the band, so the alarm starts and the metal icon is
        // fully opaque.
        feed(a, 120, 160, 0);
        assertEquals("200 uT", text(a));
        assertTrue(shadowOf(vibrator).isVibrating());
        // The pattern is no delay, 900 ms on, then 100 ms off; repeat index 0 loops it from the
        // start until it is cancelled.
        assertArrayEquals(new long[] {0, 900, 100}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertEquals(1f, a.metalIcon.getAlpha(), 0);

        // 45 uT is back inside the band, so the alarm stops and the icon dims to 0.1 alpha.
        feed(a, 0, 0, 45);
        assertEquals("45 uT", text(a));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0.1f, a.metalIcon.getAlpha(), 0);
    }

    @Test
    public void alarmBandIs25To65Inclusive() throws Exception {
        shadowOf(sensors).addSensor(field);
        ActivityController<MagneticFieldMainActivity> screen = Robolectric.buildActivity(MagneticFieldMainActivity.class).setup();
        MagneticFieldMainActivity a = screen.get();
        // 65 and 25 are the inclusive edges of the quiet band, while 66 and 24 each start the
        // alarm.
        feed(a, 0, 0, 65);
        assertFalse(shadowOf(vibrator).isVibrating());
        feed(a, 0, 0, 66);
        assertTrue(shadowOf(vibrator).isVibrating());
        feed(a, 0, 0, 25);
        assertFalse(shadowOf(vibrator).isVibrating());
        feed(a, 0, 0, 24);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Leaving the screen stops the repeating pattern; back on it, metal starts it again.
        screen.pause();
        assertFalse(shadowOf(vibrator).isVibrating());
        screen.resume();
        feed(a, 0, 0, 100);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1f, a.metalIcon.getAlpha(), 0);
    }

    @Test
    public void noSensorShowsTheErrorDialog() {
        // Makes every listener registration fail, so the screen behaves as if it had no usable
        // sensor.
        shadowOf(sensors).setForceListenersToFail(true);
        MagneticFieldMainActivity a = Robolectric.buildActivity(MagneticFieldMainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.error_sensors), shadowOf(dialog).getMessage().toString());
        // No reading ever arrives, so the field text stays empty.
        assertEquals("", text(a));
    }
}
