package com.ixvoria.smarttoolkit;

import android.hardware.Camera;

import java.util.List;

/**
 * Opens the camera for the camera tools and picks their preview sizes.
 */
@SuppressWarnings("deprecation")
public class CameraHelper {
    /** Id of the camera opened last; -1 until one opens. */
    static int cameraId = -1;

    /**
     * Opens the first front camera (true) or back camera (false). Throws when there is no such
     * camera or it cannot be opened, so the caller can show its error.
     */
    public static Camera getCameraInstance(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                Camera camera = Camera.open(id);
                cameraId = id;
                return camera;
            }
        }
        throw new RuntimeException("No camera with facing " + facing);
    }

    public static int getCameraId() {
        return cameraId;
    }

    /**
     * The smallest supported preview size: the tools that measure frames only average them, so
     * the fewest pixels do. Null only when the camera lists no sizes.
     */
    public static Camera.Size chooseOptimalPreviewSize(Camera.Parameters parameters) {
        Camera.Size smallest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return smallest;
    }

    /**
     * The size whose aspect ratio is within 0.1 of w/h and whose height is nearest h; when none
     * has that ratio (or the view has no size yet), the size whose height is nearest h.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        if (sizes == null) {
            return null;
        }
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }
}
