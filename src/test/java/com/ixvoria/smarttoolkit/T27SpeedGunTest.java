package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The speed gun times with System.currentTimeMillis: instrumenting it puts that on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvoria.smarttoolkit.SpeedGunMainActivity")
public class T27SpeedGunTest {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
    Sensor magnetometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build();

    /**
     * The phone upright, its camera on the base of a target `metres` away (seen from 1.5 m) at
     * `bearing` degrees from north; the earth's field is 20 uT north and 40 uT down.
     */
    void sight(double bearing, double metres) {
        double b = Math.toRadians(bearing), p = Math.atan(1.5 / metres);
        float[] gravity = {0, (float) (9.81 * Math.cos(p)), (float) (9.81 * Math.sin(p))};
        float[] field = {(float) (-20 * Math.sin(b)), (float) (20 * Math.cos(b) * Math.sin(p) - 40 * Math.cos(p)),
                (float) (-20 * Math.cos(b) * Math.cos(p) - 40 * Math.sin(p))};
        for (int i = 0; i < 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field).build());
        }
    }

    static String text(SpeedGunMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    ActivityController<SpeedGunMainActivity> open() {
        CameraFrames.addCameras();
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonSpeedGun).performClick();
        return Robolectric.buildActivity(SpeedGunMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void twoSightingsOverTimeGiveTheSpeed() {
        SpeedGunMainActivity gun = open().get();

        // A car 20 m away due north; OK starts timing.
        sight(0, 20);
        gun.findViewById(R.id.buttonOK).performClick();
        assertEquals(gun.getString(R.string.speed_instructions_2), text(gun, R.id.textViewInstructions));
        // 1.2 s later it is still 20 m away but 60 degrees to the east: it has moved 20 m.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        sight(60, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("20 m", text(gun, R.id.textViewDistance));
        assertEquals("48 km/h", text(gun, R.id.textViewSpeed));
        // Measuring stops after 2 s: 20 m in 2.5 s is 28.8 km/h.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(gun.getString(R.string.speed_instructions_3) + " 29 km/h @ 20 m", text(gun, R.id.textViewInstructions));
        assertEquals("29 km/h", text(gun, R.id.textViewSpeed));
    }

    @Test
    public void measuringWaitsWhileAwayAndEndsOnReset() {
        ActivityController<SpeedGunMainActivity> screen = open();
        SpeedGunMainActivity gun = screen.get();
        Runnable measuring = ReflectionHelpers.getField(gun, "measureTask");
        sight(0, 20);
        gun.findViewById(R.id.buttonOK).performClick();
        // Nothing polls while the screen is away; back on it, measuring goes on.
        screen.pause();
        assertFalse(gun.handler.hasCallbacks(measuring));
        screen.resume();
        assertTrue(gun.handler.hasCallbacks(measuring));
        // After reset the car moving on changes nothing.
        gun.findViewById(R.id.buttonReset).performClick();
        sight(60, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(gun.getString(R.string.speed_instructions_1), text(gun, R.id.textViewInstructions));
        assertEquals("0 km/h", text(gun, R.id.textViewSpeed));
    }

    @Test
    public void bearingAcrossNorthTurnsTheShortWay() {
        SpeedGunMainActivity gun = open().get();
        // From 355 to 5 degrees is a turn of 10: 3.5 m at 20 m away, and measuring goes on.
        sight(355, 20);
        gun.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        sight(5, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(gun.getString(R.string.speed_instructions_2), text(gun, R.id.textViewInstructions));
        assertEquals("3 m", text(gun, R.id.textViewDistance));
        // On to 20 degrees, 25 from the start: measuring stops.
        sight(20, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(gun.getString(R.string.speed_instructions_3) + " 10 km/h @ 9 m", text(gun, R.id.textViewInstructions));
    }
}
