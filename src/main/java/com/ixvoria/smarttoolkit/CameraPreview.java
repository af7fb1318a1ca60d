package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;


/**
 * Camera preview for the tools that show the picture. It starts the preview itself once its
 * surface exists, turns the picture upright for the display plus the given extra rotation, and
 * keeps the last frame so saveImage can store it. The activity stops and releases the camera.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera camera;
    int cameraId;
    /** Extra degrees added to the display rotation. */
    int rotation;
    int displayOrientation;
    Camera.Size previewSize;
    byte[] lastFrame;

    public CameraPreview(Context context, Camera camera, int cameraId, int rotation) {
        super(context);
        this.camera = camera;
        this.cameraId = cameraId;
        this.rotation = rotation;
        getHolder().addCallback(this);
    }

    /** Same rule as the colour picker: front cameras are mirrored, so their angle is negated. */
    int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int phoneRotation = rotation + windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + phoneRotation) % 360) % 360;
        }
        return (info.orientation - phoneRotation + 360) % 360;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            displayOrientation = getDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            camera.setPreviewDisplay(holder);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // The camera was released or cannot show a preview.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        lastFrame = data;
    }

    /**
     * Saves the last preview frame (NV21), turned like the screen shows it, as a JPEG named after
     * the time in the app's folder through DrawView.saveBitmap, which tells the user where.
     */
    public void saveImage() {
        try {
            byte[] frame = lastFrame;
            int w = previewSize.width;
            int h = previewSize.height;
            int[] pixels = new int[w * h];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    // Fixed point BT.601, as in the colour picker: one V,U pair per 2x2 block.
                    int uv = w * h + (i >> 1) * w + (j & ~1);
                    int v = (frame[uv] & 0xff) - 128;
                    int u = (frame[uv + 1] & 0xff) - 128;
                    int y = Math.max((frame[i * w + j] & 0xff) - 16, 0) * 1192;
                    int r = Math.min(Math.max(y + 1634 * v, 0), 262143) >> 10;
                    int g = Math.min(Math.max(y - 833 * v - 400 * u, 0), 262143) >> 10;
                    int b = Math.min(Math.max(y + 2066 * u, 0), 262143) >> 10;
                    pixels[i * w + j] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            matrix.postRotate(displayOrientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

            DrawView.saveBitmap(getContext(), bitmap);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
        }
    }
}
