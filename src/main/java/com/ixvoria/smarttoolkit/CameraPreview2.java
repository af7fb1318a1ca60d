package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * Preview surface for the colour picker, which drives the camera itself. It holds the camera's
 * parameters, the preview size and rotation the screen chose, and its own size once laid out.
 */
@SuppressWarnings("deprecation")
public class CameraPreview2 extends SurfaceView {
    public Camera.Size previewSize;
    public Camera.Parameters camera;
    public int viewWidth;
    public int viewHeight;
    public int rotation;

    public CameraPreview2(Context context, Camera camera) {
        super(context);
        this.camera = camera.getParameters();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}
