package com.ixvoria.smarttoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Camera input for the camera tool tests: a back (id 0) and a front (id 1) camera and NV21 frames. */
class CameraFrames {
    /** Fresh cameras: Robolectric otherwise keeps each camera id's parameters from test to test. */
    @SuppressWarnings("deprecation")
    static void addCameras() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Writes one colour (Y, U, V) over a whole NV21 frame of w x h: the luma plane, then V,U pairs. */
    static byte[] fill(byte[] frame, int w, int h, int y, int u, int v) {
        Arrays.fill(frame, 0, w * h, (byte) y);
        for (int i = w * h; i + 1 < w * h * 3 / 2; i += 2) {
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        return frame;
    }

    /** The surface of this view is created and sized, as the window does on a device. */
    static void surfaceReady(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGB_565, 640, 480);
        }
    }

    /** A camera without a torch: like such a device, it refuses parameters that ask for one. */
    @Implements(Camera.class)
    @SuppressWarnings("deprecation")
    public static class TorchlessCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()))
                throw new RuntimeException("setParameters failed");
            super.setParameters(parameters);
        }
    }

    /** The camera a tool screen opened (its private field). */
    @SuppressWarnings("deprecation")
    static Camera cameraOf(Object screen) {
        return ReflectionHelpers.getField(screen, "camera");
    }
}
