/*
 * Drives the magnifier screen under Robolectric with shadowed cameras. open() launches it the way
 * a user would, through the main screen's tile, and each test then feeds the camera preview by
 * hand. The tests check three things. The zoom bar scales to the camera's maximum zoom, and saving
 * freezes the preview and writes a JPEG whose path the toast reports. A camera refusing the torch
 * leaves the light off but the preview running. With no camera, an error dialog appears and no
 * preview view is added.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T26MagnifierTest {

    /**
     * Cameras are registered and permissions granted before either activity is set up, so the
     * magnifier finds a camera and needs no permission prompt; the magnifier is then built from
     * the very intent the tile click started.
     */
    static MagnifierMainActivity open() {
        CameraFrames.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMagnifier).performClick();
        return Robolectric.buildActivity(MagnifierMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void zoomAndSaveWritesThePicture() {
        MagnifierMainActivity magnifier = open();
        CameraPreview preview = (CameraPreview) ((FrameLayout) magnifier.findViewById(R.id.camera_preview)).getChildAt(0);
        Camera camera = preview.camera;
        // Giving the camera a maximum zoom of 30 makes the bar's midpoint land on a checkable
        // value: 50 of 100 steps times 30 is 15.
        camera.getParameters().set("max-zoom", 30);
        CameraFrames.surfaceReady(preview);
        assertTrue(shadowOf(camera).isPreviewing());

        // Half way along the zoom bar is half the camera's zoom range.
        ((SeekBar) magnifier.findViewById(R.id.seekBarZoom)).setProgress(50);
        assertEquals(15, camera.getParameters().getZoom());

        // A frame arrives; save freezes the preview and writes it as a picture.
        shadowOf(camera).invokePreviewCallback(CameraFrames.fill(new byte[640 * 480 * 3 / 2], 640, 480, 120, 128, 128));
        shadowOf(magnifier).clickMenuItem(R.id.menu_save);
        assertTrue(((ToggleButton) magnifier.findViewById(R.id.buttonFreeze)).isChecked());
        assertFalse(shadowOf(camera).isPreviewing());
        String saved = ShadowToast.getTextOfLatestToast();
        String prefix = magnifier.getString(R.string.saved_as) + " ";
        assertTrue(saved, saved.startsWith(prefix) && saved.endsWith(".jpeg"));
        // The file path is whatever follows the saved_as prefix and its space in the toast text.
        File picture = new File(saved.substring(prefix.length()));
        assertTrue(picture.length() > 0);
    }

    @Test
    @Config(shadows = CameraFrames.TorchlessCamera.class)
    public void lightRefusedByTheCameraTurnsBackOffWithThePreviewRunning() {
        MagnifierMainActivity magnifier = open();
        CameraPreview preview = (CameraPreview) ((FrameLayout) magnifier.findViewById(R.id.camera_preview)).getChildAt(0);
        CameraFrames.surfaceReady(preview);
        ToggleButton light = magnifier.findViewById(R.id.buttonLight);
        light.performClick();
        assertFalse(light.isChecked());
        assertTrue(shadowOf(preview.camera).isPreviewing());
    }

    @Test
    public void withoutCameraTheScreenSaysSo() {
        // With the camera list emptied the screen is built directly, not through the tile, and
        // must fall back to the error dialog.
        ShadowCamera.clearCameraInfo();
        MagnifierMainActivity magnifier = Robolectric.buildActivity(MagnifierMainActivity.class).setup().get();
        assertEquals(magnifier.getString(R.string.error_support),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((FrameLayout) magnifier.findViewById(R.id.camera_preview)).getChildCount());
    }
}
