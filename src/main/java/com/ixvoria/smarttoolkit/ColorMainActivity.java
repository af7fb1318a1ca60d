/*
 * Shows a live camera preview and keeps reporting the average colour of a small square at the
 * centre of the frame, as RGB numbers, a hex string and a colour swatch. onResume opens the
 * camera, adds a ColorCameraPreview and registers this activity as its surface callback.
 * surfaceChanged then sizes and orients the preview, allocates the shared previewBuffer, starts
 * frames with a buffered callback and schedules sampleRunnable, which reads that buffer on the UI
 * thread every 150 ms. The freeze and torch toggles stop and restart the preview, and onPause
 * cancels sampling and releases the camera.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;

public class ColorMainActivity extends Activity implements SurfaceHolder.Callback {

    private Camera camera;
    private ColorCameraPreview preview;
    FrameLayout cameraContainer;
    TextView redText;
    TextView greenText;
    TextView blueText;
    TextView hexText;
    /**
     * Last computed channel values, each 0..255 after the division by 1024 in sampleRunnable; they
     * are static, so every instance of the activity shares them.
     */
    static int redValue;
    static int greenValue;
    static int blueValue;
    FrameLayout colorView;
    int rotationOffset = 0;
    private int cameraId;
    ToggleButton freezeButton;
    ToggleButton lightButton;
    Handler handler = new Handler();
    /**
     * One array, sized in surfaceChanged, that the camera refills for each frame and that
     * sampleRunnable reads.
     */
    static byte[] previewBuffer;
    private SurfaceHolder surfaceHolder;
    /**
     * With setPreviewCallbackWithBuffer a frame is only delivered while a buffer is queued, so
     * handing the same buffer back here keeps the camera refilling it.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera cam) {
            camera.addCallbackBuffer(previewBuffer);
        }
    };

    // Averages the colour of a small square at the centre of the NV21 preview frame.
    private Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            // The buffer is read as NV21: w*h luma bytes, then V/U pairs at half resolution in
            // both directions, which is why the chroma plane starts at offset w*h.
            int w = preview.previewSize.width;
            int h = preview.previewSize.height;
            int offset = w * h;
            int u, v, y1, r, g, b;
            int redSum, greenSum, blueSum;
            int count = 0;
            int cx = 0, cy = 0;
            // cw and ch are half extents: for w=640, h=480 the loops cover rows 237..242 and
            // columns 317..322, a 6x6 block of 36 pixels.
            int cw = 3, ch = 3;

            redSum = greenSum = blueSum = 0;
            // Resetting here makes a null buffer display as 0,0,0 and #000000.
            redValue = greenValue = blueValue = 0;

            if (previewBuffer != null) {
                cy = (int) ((h / 2.0) - ch);
                for (int i = cy; i < (int) ((h / 2.0) + ch); i++) {
                    cx = (int) ((w / 2.0) - cw);
                    for (int j = cx; j < (int) ((w / 2.0) + cw); j++) {
                        // Each 2x2 pixel block shares one V,U pair, V first: for i=237, j=317 the
                        // pair starts at 118*w + offset + 316.
                        v = (previewBuffer[i / 2 * w + offset + j / 2 * 2] & 0xff) - 128;
                        u = (previewBuffer[i / 2 * w + offset + j / 2 * 2 + 1] & 0xff) - 128;
                        y1 = (previewBuffer[i * w + j] & 0xff) - 16;
                        y1 = y1 < 0 ? 0 : y1;
                        // The YUV-to-RGB coefficients are integers scaled by 1024, which the
                        // division by 1024 after averaging undoes.
                        y1 *= 1192;
                        r = y1 + 1634 * v;
                        g = y1 - 833 * v - 400 * u;
                        b = y1 + 2066 * u;
                        // 262143 is 2^18-1, so a channel divided by 1024 ends at most at 255; for
                        // Y=235 and U=V=128, (219*1192)/1024 gives 254.
                        r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                        g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                        b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                        redSum += r;
                        greenSum += g;
                        blueSum += b;
                        ++count;
                    }
                }

                // count is 36 whenever the buffer exists, and 36 times the largest clamped value
                // still fits in an int.
                redValue = (redSum / count) / 1024;
                greenValue = (greenSum / count) / 1024;
                blueValue = (blueSum / count) / 1024;
            }

            // Two lowercase hex digits per channel: 255,128,0 becomes #ff8000.
            hexText.setText(String.format("#%02x%02x%02x", redValue, greenValue, blueValue));
            redText.setText(Integer.toString(redValue));
            greenText.setText(Integer.toString(greenValue));
            blueText.setText(Integer.toString(blueValue));
            colorView.setBackgroundColor(Color.rgb(redValue, greenValue, blueValue));
            // The runnable reschedules itself, so sampling continues, frozen or not, until onPause
            // removes it.
            handler.postDelayed(this, 150);
        }
    };

    /**
     * Prefers continuous-picture focus on API 14 and later, otherwise continuous-video if listed;
     * any failure is swallowed and the camera keeps its current mode.
     */
    private void setContinuousFocus() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (Build.VERSION.SDK_INT >= 14 && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
        } catch (Exception ignored) {
        }
    }

    /**
     * Derives the display rotation from the sensor orientation and the screen rotation plus
     * rotationOffset, mirrored for the front camera: a back camera at 90 with the screen at 0
     * gives (90-0+360)%360 = 90, and a front camera at 270 with the screen at 90 gives 0.
     */
    public void setCameraOrientation() {
        int rotation;
        int rotatedAngle = 0;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        // getRotation returns quarter turns 0..3, so multiplying by 90 yields degrees.
        int phoneRotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
        int facing = camInfo.facing;
        phoneRotation = rotationOffset + phoneRotation;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotatedAngle = (360 - (camInfo.orientation + phoneRotation) % 360) % 360;
        } else {
            rotatedAngle = (camInfo.orientation - phoneRotation + 360) % 360;
        }
        rotation = rotatedAngle;

        // The size is chosen from the view's measured width and height, so the preview view must
        // already be laid out.
        preview.previewSize = CameraHelper.getOptimalPreviewSize(preview.parameters.getSupportedPreviewSizes(),
                preview.viewWidth, preview.viewHeight);

        camera.setDisplayOrientation(rotation);
        Camera.Parameters parameters = camera.getParameters();
        preview.rotation = rotation;

        // At 90 or 270 degrees the frame is shown sideways, so a 640x480 preview needs a 480x640
        // surface.
        if (rotation == 90 || rotation == 270) {
            surfaceHolder.setFixedSize(preview.previewSize.height, preview.previewSize.width);
        } else {
            surfaceHolder.setFixedSize(preview.previewSize.width, preview.previewSize.height);
        }
        // surfaceChanged sizes previewBuffer from this same previewSize, so the two must stay in
        // step.
        parameters.setPreviewSize(preview.previewSize.width, preview.previewSize.height);

        camera.setParameters(parameters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.color_activity_main);
        App.showInterstitial(this);

        freezeButton = (ToggleButton) findViewById(R.id.buttonFreeze);
        freezeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stopping the preview and detaching the callback leaves the last frame in
                // previewBuffer, so the sampler keeps showing the frozen colour.
                if (camera != null) {
                    if (isChecked) {
                        camera.stopPreview();
                        camera.setPreviewCallbackWithBuffer(null);
                    } else {
                        camera.startPreview();
                        camera.setPreviewCallbackWithBuffer(previewCallback);
                        // The buffer is queued again because detaching the callback dropped it
                        // from the camera's queue.
                        camera.addCallbackBuffer(previewBuffer);
                    }
                }
            }
        });
        freezeButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));

        lightButton = (ToggleButton) findViewById(R.id.buttonLight);
        lightButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
        lightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The torch is only switched on when a camera is open and the preview is live.
                // Otherwise the toggle is reverted (setChecked from within a listener does not
                // call it again). When the camera refuses the torch, the toggle is reverted too
                // and the off branch below is run, which turns the preview back on.
                if (isChecked) {
                    if ((camera != null) && (!freezeButton.isChecked())) {
                        try {
                            camera.stopPreview();
                            camera.setPreviewCallbackWithBuffer(null);
                            Camera.Parameters params = camera.getParameters();
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                            camera.startPreview();
                            camera.setPreviewCallbackWithBuffer(previewCallback);
                            camera.addCallbackBuffer(previewBuffer);
                        } catch (Exception ignored) {
                            lightButton.setChecked(false);
                            onCheckedChanged(buttonView, false);
                        }
                    } else {
                        lightButton.setChecked(false);
                    }
                } else if (camera != null) {
                    try {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        // The preview restarts only when unfrozen, so switching the torch off
                        // while frozen keeps the frozen frame.
                        camera.stopPreview();
                        camera.setPreviewCallbackWithBuffer(null);
                        if (!freezeButton.isChecked()) {
                            camera.startPreview();
                            camera.setPreviewCallbackWithBuffer(previewCallback);
                            camera.addCallbackBuffer(previewBuffer);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        // sampleRunnable writes to these views, so they are bound here, before surfaceChanged can
        // first schedule it.
        hexText = (TextView) findViewById(R.id.textViewHex);
        redText = (TextView) findViewById(R.id.textViewRed);
        greenText = (TextView) findViewById(R.id.textViewGreen);
        blueText = (TextView) findViewById(R.id.textViewBlue);
        colorView = (FrameLayout) findViewById(R.id.textViewColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pro_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the store page through ACTION_VIEW; the superclass result is still returned.
        if (item.getItemId() == R.id.menu_pro) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro")));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Sampling stops first so nothing reads the preview after the camera is gone; removing the
        // container's views lets onResume add a fresh preview.
        handler.removeCallbacks(sampleRunnable);
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
            cameraContainer.removeAllViews();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is only opened when none is held; if any step throws, an error dialog is
        // shown instead of a preview.
        if (camera == null) try {
            camera = CameraHelper.getCameraInstance(false);
            cameraId = CameraHelper.getCameraId();
            preview = new ColorCameraPreview(this, camera);
            cameraContainer = (FrameLayout)findViewById(R.id.camera_preview);
            cameraContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        camera.autoFocus(null);
                    } catch (Exception ignored) {
                    }
                }
            });
            cameraContainer.addView(preview);
            surfaceHolder = preview.getHolder();
            // The preview starts in surfaceChanged, which runs only once this callback is
            // registered and the surface has a size.
            surfaceHolder.addCallback(this);
            setContinuousFocus();
            // Every time the camera is reopened, the activity starts unfrozen and, as the torch
            // went off with the released camera, unlit.
            freezeButton.setChecked(false);
            lightButton.setChecked(false);

        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.error_support).setCancelable(true).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        // Without a surface there is nothing to draw on, so setup waits for a later call.
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // The preview is stopped before reconfiguration; the exception is ignored because it may
        // not be running yet.
        try {
            camera.stopPreview();
        } catch (Exception ignored) {
        }

        try {
            setCameraOrientation();
            camera.setPreviewDisplay(surfaceHolder);
            // For NV21 this is 12 bits, rounded up to 2 bytes, so 640x480 gets 614400 bytes, more
            // than the 460800 the frame uses.
            int bitsPerPixel = ImageFormat.getBitsPerPixel(preview.parameters.getPreviewFormat());
            // Bytes per pixel are rounded up to a whole number.
            int bufSize = preview.previewSize.width * preview.previewSize.height * (int) Math.ceil(bitsPerPixel / 8.0);
            previewBuffer = new byte[bufSize];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.startPreview();
            // The sampler runs at once and then every 150 ms.
            handler.postDelayed(sampleRunnable, 0);

        } catch (Exception ignored) {
        }
    }
}
