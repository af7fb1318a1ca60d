package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * Preview surface for the colour picker, which drives the camera itself. It holds the camera's
 * parameters, the preview size and rotation the screen chose, and its own size once laid out.
 */
@SuppressWarnings("deprecation")
public class ColorCameraPreview extends SurfaceView {
    public Camera.Size previewSize;
    public Camera.Parameters parameters;
    public int viewWidth;
    public int viewHeight;
    public int rotation;

    public ColorCameraPreview(Context context, Camera camera) {
        super(context);
        this.parameters = camera.getParameters();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}
