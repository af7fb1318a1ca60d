/*
 * Feeds fixed accelerometer and magnetometer readings to the compass screen through Robolectric's
 * sensor manager shadow. It checks the heading text, the rotation animation on the rose and the
 * dialogs shown at start. Sensors must be added before the screen is built: with only the
 * accelerometer added, the screen shows the sensor error message instead.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class T22CompassTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own sensor objects and the
     * current application's sensor manager.
     */
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
    Sensor magnetometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build();

    /** Phone flat, face up; the field (in uT) points along the phone's x and y by these amounts and 40 down. */
    void field(float x, float y) {
        // Accelerometer first, then magnetometer, each sent to every registered listener; 9.81 on
        // z alone means lying face up.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {x, y, -40}).build());
    }

    @Test
    public void accelerometerAndMagnetometerGiveTheHeading() {
        CameraFrames.addCameras();
        // Both sensors must be registered before the screen starts, or it reports them missing.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // Camera permission is granted up front so the preview can open behind the rose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonCompass).performClick();
        CompassMainActivity compass = Robolectric.buildActivity(CompassMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The calibration hint shows, and the rose sits over the camera preview.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(((FrameLayout) compass.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        TextView heading = compass.findViewById(R.id.textViewHeading);

        field(0, 30);  // north is straight ahead
        assertEquals("0 \u00B0", heading.getText().toString());
        field(-30, 0); // north is to the left: facing east
        assertEquals("90 \u00B0", heading.getText().toString());
        // After a turn the rose holds a RotateAnimation toward the new heading.
        assertTrue(compass.findViewById(R.id.imageViewCompass).getAnimation() instanceof RotateAnimation);
        field(30, 0);  // north to the right: facing west
        assertEquals("270 \u00B0", heading.getText().toString());
    }

    @Test
    public void withoutMagnetometerTheScreenSaysSo() {
        // Only the accelerometer is registered here, so the screen finds no magnetometer.
        shadowOf(sensors).addSensor(accelerometer);
        CompassMainActivity compass = Robolectric.buildActivity(CompassMainActivity.class).setup().get();
        assertEquals(compass.getString(R.string.error_sensors),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
