/*
 * Checks the colour picker screen. One test swaps in a surface holder that has a real Surface,
 * pushes a solid YUV frame through the camera's preview callback and reads the hex, RGB and swatch
 * results. Two others toggle freeze and light and check the camera's flash mode and preview state.
 * The last of these uses a camera shadow that refuses the torch.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class T21ColorTest {

    static String text(ColorMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void centreColourOfTheFrameShowsAsHexRgbAndSwatch() {
        CameraFrames.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonColor).performClick();
        ColorMainActivity color = Robolectric.buildActivity(ColorMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The first child of the camera_preview frame is the preview view.
        ColorCameraPreview preview = (ColorCameraPreview) ((FrameLayout) color.findViewById(R.id.camera_preview)).getChildAt(0);

        // Robolectric's surface holder has no Surface, and the screen waits for one: the same
        // holder, with a Surface, stands in for it.
        final SurfaceHolder fake = preview.getHolder();
        final Surface surface = new Surface(new SurfaceTexture(0));
        // Dynamic proxy: getSurface returns the real Surface, and every other call goes on to
        // Robolectric's holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        // The screen reads its holder from this field, so the field must be replaced before
        // surfaceChanged is called.
        ReflectionHelpers.setField(color, "surfaceHolder", holder);
        // Called directly with 640 by 480, as the system would call it once a surface exists.
        color.surfaceChanged(holder, 0, 640, 480);

        // The camera delivers a frame in the queued buffer: red (Y 81, U 90, V 240) all over.
        int w = preview.previewSize.width, h = preview.previewSize.height;
        CameraFrames.fill(ColorMainActivity.previewBuffer, w, h, 81, 90, 240);
        shadowOf(CameraFrames.cameraOf(color)).invokePreviewCallback(ColorMainActivity.previewBuffer);
        // 150 ms of looper time lets the UI updates posted from the frame run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        // For this YUV input the expected red is 254, not 255; the swatch below is that colour
        // with full alpha.
        assertEquals("#fe0000", text(color, R.id.textViewHex));
        assertEquals("254", text(color, R.id.textViewRed));
        assertEquals("0", text(color, R.id.textViewGreen));
        assertEquals("0", text(color, R.id.textViewBlue));
        assertEquals(0xfffe0000, ((ColorDrawable) color.findViewById(R.id.textViewColor).getBackground()).getColor());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void lightIsRefusedWhileFrozenAndTurnsOnWhenLive() {
        CameraFrames.addCameras();
        ColorMainActivity color = Robolectric.buildActivity(ColorMainActivity.class).setup().get();
        Camera camera = CameraFrames.cameraOf(color);
        ToggleButton freeze = color.findViewById(R.id.buttonFreeze);
        ToggleButton light = color.findViewById(R.id.buttonLight);
        // While frozen, pressing light must leave the toggle off and the flash mode off torch.
        freeze.performClick();
        light.performClick();
        assertFalse(light.isChecked());
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // After unfreezing, light turns the torch on and the preview keeps running.
        freeze.performClick();
        light.performClick();
        assertTrue(light.isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    @Config(shadows = CameraFrames.TorchlessCamera.class)
    public void lightRefusedByTheCameraTurnsBackOffWithThePreviewRunning() {
        CameraFrames.addCameras();
        ColorMainActivity color = Robolectric.buildActivity(ColorMainActivity.class).setup().get();
        ToggleButton light = color.findViewById(R.id.buttonLight);
        // With CameraFrames.TorchlessCamera in place the camera refuses the light; the toggle must
        // end unchecked with the preview still running.
        light.performClick();
        assertFalse(light.isChecked());
        assertTrue(shadowOf(CameraFrames.cameraOf(color)).isPreviewing());
    }
}
