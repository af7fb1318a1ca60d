/*
 * Checks the lux meter screen in its two modes. With a light sensor, each reading shows as whole
 * lux and lands in the chart series' last slot, index 99. Values above the chart's top of 5000 are
 * clipped there while the text keeps the true value. Without a working sensor listener, the screen
 * shows an error dialog, opens camera 1, and estimates lux from the brightness of preview frames.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class T28LuxTest {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    /**
     * Only the camera permission is granted here; each test sets up sensors or cameras before
     * calling it, because the screen settles on its source as soon as it is set up.
     */
    LuxMainActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonLux).performClick();
        return Robolectric.buildActivity(LuxMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the first series straight from the chart view's dataset field, the view being the
     * chart layout's first child.
     */
    static XYSeries chart(LuxMainActivity lux) {
        return ((GraphicalView) ((LinearLayout) lux.findViewById(R.id.chart)).getChildAt(0)).dataset.series.get(0);
    }

    @Test
    public void lightSensorGivesLuxAndChart() {
        Sensor light = SensorBuilder.newBuilder().setType(Sensor.TYPE_LIGHT).build();
        shadowOf(sensors).addSensor(light);
        LuxMainActivity lux = open();
        // 320.4 is shown as 320; after 50 ms of main-looper time the text and the chart have both
        // caught up.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {320.4f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("320 Lux", ((TextView) lux.findViewById(R.id.textViewLux)).getText().toString());
        assertEquals(320, chart(lux).getY(99), 0);
        // Above the chart's top (5000) the line stays at the top; the text shows the reading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {7000}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("7000 Lux", ((TextView) lux.findViewById(R.id.textViewLux)).getText().toString());
        assertEquals(5000, chart(lux).getY(99), 0);
        // The earlier reading has moved one slot left, so each new value shifts the whole series
        // along.
        assertEquals(320, chart(lux).getY(98), 0);
    }

    @Test
    public void withoutLightSensorTheFrontCameraEstimatesLux() {
        CameraFrames.addCameras();
        // Making sensor registration fail is what sends the screen into its camera fallback.
        shadowOf(sensors).setForceListenersToFail(true);
        LuxMainActivity lux = open();
        assertEquals(lux.getString(R.string.error_sensors), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        SurfaceView preview = lux.findViewById(R.id.preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        CameraFrames.surfaceReady(preview);

        // A grey frame of luma 116 is brightness 116: 1.41^11.6 = 54 lux.
        CameraFrames.fill(LuxMainActivity.previewBuffer, 320, 240, 116, 128, 128);
        // The frame is written into the activity's own static preview buffer before the callback
        // hands that buffer back, as a real camera would.
        shadowOf(CameraFrames.cameraOf(lux)).invokePreviewCallback(LuxMainActivity.previewBuffer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("54 Lux", ((TextView) lux.findViewById(R.id.textViewLux)).getText().toString());
        assertEquals(54, chart(lux).getY(99), 0);
        // Slot 0 has held no reading yet and so still carries a value below zero.
        assertTrue(chart(lux).getY(0) < 0);
    }
}
