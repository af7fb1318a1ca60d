/*
 * Checks the bubble level screen, holding each pose for five accelerometer readings. Tilt about
 * each axis shows as an angle, and calibrating makes the current pose read zero. The laser-level
 * button first asks for the camera permission and opens the laser level only once it is granted.
 * The laser level test reuses hold and the sensor fields through its own instance.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class T24LevelTest {
    /**
     * Per instance, so each test, and each test that holds its own instance, looks the sensor
     * manager up from the current application.
     */
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();

    /** Holds the phone still in one pose long enough to fill the five-reading average. */
    void hold(float x, float y, float z) {
        for (int i = 0; i < 5; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
    }

    @Test
    public void tiltShowsAnglesCalibrateZeroesThemAndLaserLevelAsksForCamera() {
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonLevel).performClick();
        LevelMainActivity level = Robolectric.buildActivity(LevelMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView horizontal = level.findViewById(R.id.textViewHorizontal);
        TextView vertical = level.findViewById(R.id.textViewVertical);

        // Lying on a table with its right edge raised by 10 degrees.
        hold(1.70f, 0f, 9.65f);
        // atan(1.70 / 9.65) is about 9.99 degrees, shown as 10; y at 0 keeps the vertical at 0.
        assertEquals("10°", horizontal.getText().toString());
        assertEquals("0°", vertical.getText().toString());
        // y of -1.70 gives -10 on the vertical and 0 on the horizontal.
        hold(0f, -1.70f, 9.65f);
        assertEquals("0°", horizontal.getText().toString());
        assertEquals("-10°", vertical.getText().toString());

        // Calibrating in this pose makes it the zero.
        level.findViewById(R.id.buttonCalibrate).performClick();
        hold(0f, -1.70f, 9.65f);
        assertEquals("0°", vertical.getText().toString());

        // The laser level needs the camera: asked first, opened once granted.
        level.findViewById(R.id.buttonLaserLevel).performClick();
        // What starts is the system's permission request, not the laser level.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(level).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(level).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission in the shadow first, then delivers a granted result under request
        // code 1, after which the laser level starts.
        level.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(LaserLevelMainActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
    }
}
