/*
 * Checks the laser level screen. The back camera previews rotated 90 degrees, and upright tilts
 * read as horizontal and vertical angles. Calibrating stores its correction, which is checked in
 * preferences after pause. Sensors, the accelerometer and hold come from a T24LevelTest instance.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class T25LaserLevelTest {
    /**
     * Built with each test instance, so its sensor manager is the current test application's.
     */
    T24LevelTest level = new T24LevelTest();

    @Test
    public void tiltOverThePreviewWithItsOwnCalibration() {
        CameraFrames.addCameras();
        shadowOf(level.sensors).addSensor(level.accelerometer);
        ActivityController<LaserLevelMainActivity> controller = Robolectric.buildActivity(LaserLevelMainActivity.class).setup();
        LaserLevelMainActivity laser = controller.get();
        CameraPreview preview = (CameraPreview) ((FrameLayout) laser.findViewById(R.id.camera_preview)).getChildAt(0);
        // The preview and display-orientation checks below need the surface marked ready first.
        CameraFrames.surfaceReady(preview);
        // The back camera (mounted at 90 degrees) previews upright on the portrait screen.
        assertTrue(shadowOf(preview.camera).isPreviewing());
        assertEquals(90, shadowOf(preview.camera).getDisplayOrientation());
        TextView horizontal = laser.findViewById(R.id.textViewHorizontal);
        TextView vertical = laser.findViewById(R.id.textViewVertical);

        // Upright, turned 10 degrees clockwise; then upright, leaning 10 degrees back.
        level.hold(1.70f, 9.65f, 0.01f);
        assertEquals("10°", horizontal.getText().toString());
        assertEquals("0°", vertical.getText().toString());
        // z of 1.70 with x at 0 moves the tilt to the vertical: 10 there, 0 on the horizontal.
        level.hold(0f, 9.65f, 1.70f);
        assertEquals("0°", horizontal.getText().toString());
        assertEquals("10°", vertical.getText().toString());

        laser.findViewById(R.id.buttonCalibrate).performClick();
        level.hold(0f, 9.65f, 1.70f);
        assertEquals("0°", vertical.getText().toString());
        // The correction is kept under the laser level's own keys, apart from the bubble level's.
        controller.pause();
        assertEquals(1.70f, PreferenceManager.getDefaultSharedPreferences(laser).getFloat("zCorrection", 0), 1e-6);
        assertEquals(0f, PreferenceManager.getDefaultSharedPreferences(laser).getFloat("yCorrection", 0), 0);
    }
}
