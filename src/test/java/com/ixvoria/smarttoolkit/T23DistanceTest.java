/*
 * Aims the phone through accelerometer readings and checks the distance tool's two steps. The
 * angle to the base, with the camera height, gives the distance; the angle to the top then gives
 * the object's height, and a second OK freezes the preview. The other tests cover the
 * camera-height field: a value out of range is refused, a valid one is used, and an unreadable one
 * in imperial units falls back to the default.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T23DistanceTest {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();

    /** Holds the phone upright, its camera aimed this many degrees below (negative: above) the horizon. */
    void aim(double degreesDown) {
        // Gravity is split between y and z: at 30 degrees down y is 9.81 cos 30, about 8.50, and z
        // is 9.81 sin 30, about 4.91; at -30 z turns negative.
        double a = Math.toRadians(degreesDown);
        // Five identical readings in a row, so the screen's reading settles on this pose.
        for (int i = 0; i < 5; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {0, (float) (9.81 * Math.cos(a)), (float) (9.81 * Math.sin(a))}).build());
    }

    /**
     * Adds cameras and the accelerometer and grants the camera permission before the screen is
     * built, then opens the screen from the main menu.
     */
    DistanceMainActivity open() {
        CameraFrames.addCameras();
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonDistance).performClick();
        return Robolectric.buildActivity(DistanceMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String text(DistanceMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tiltGivesDistanceForCameraHeightThenHeight() {
        DistanceMainActivity distance = open();
        assertEquals("1.5", text(distance, R.id.editTextCameraHeight));
        // The base of the object 30 degrees below the horizon, seen from 1.5 m: 1.5 * tan(60) = 2.6 m.
        aim(30);
        assertEquals("2.6 m", text(distance, R.id.textViewDistance));
        distance.findViewById(R.id.buttonOK).performClick();
        // The first OK fixes the distance and moves to the instructions for the top.
        assertEquals(distance.getString(R.string.distance_instructions_2), text(distance, R.id.textViewInstructions));
        // Its top 30 degrees above: 1.5 + 2.6 * tan(30) = 3.0 m.
        aim(-30);
        assertEquals("3.0 m", text(distance, R.id.textViewHeight));
        assertEquals("2.6 m", text(distance, R.id.textViewDistance));
        distance.findViewById(R.id.buttonOK).performClick();
        assertEquals(distance.getString(R.string.measurement_done), text(distance, R.id.textViewInstructions));
        // The preview freezes on the measured object.
        CameraPreview preview = (CameraPreview) ((FrameLayout) distance.findViewById(R.id.camera_preview)).getChildAt(0);
        assertFalse(shadowOf(preview.camera).isPreviewing());
    }

    @Test
    public void cameraHeightOutsideRangeIsRefusedAndOneInsideIsUsed() {
        DistanceMainActivity distance = open();
        EditText height = distance.findViewById(R.id.editTextCameraHeight);
        // 5 is outside the accepted range: a toast appears and the field goes back to 1.5.
        height.setText("5");
        distance.findViewById(R.id.buttonHeightOK).performClick();
        assertEquals(distance.getString(R.string.wrong_camera_height), ShadowToast.getTextOfLatestToast());
        assertEquals("1.5", height.getText().toString());
        height.setText("2");
        distance.findViewById(R.id.buttonHeightOK).performClick();
        // tan 45 is 1, so the distance equals the 2 m camera height.
        aim(45);
        assertEquals("2.0 m", text(distance, R.id.textViewDistance));
    }

    @Test
    public void unreadableHeightInFeetFallsBackTo492Feet() {
        // "I" in the units preference selects feet; commit writes it before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("units", "I").commit();
        DistanceMainActivity distance = open();
        EditText height = distance.findViewById(R.id.editTextCameraHeight);
        height.setText("five");
        distance.findViewById(R.id.buttonHeightOK).performClick();
        // The fallback is 4.92 ft, which is 1.5 m, shown to one decimal.
        assertEquals("4.9", height.getText().toString());
        // At 45 degrees down the distance is the camera height: 4.92 ft.
        aim(45);
        assertEquals("4.9 ft", text(distance, R.id.textViewDistance));
    }
}
