/*
 * Shows a live light level in lux as text and as a scrolling line chart of the last readings. The
 * light sensor's listener stores the latest values, and chartUpdater, posted on the main-thread
 * handler every 50 ms, reads index 0, updates the text, shifts the history and rebuilds the chart.
 * When the light sensor cannot be registered, onResume opens the camera instead, and lightSampler
 * estimates a lux value from the centre of the preview frames. It writes that value into the same
 * sensorValues array, so the chart path is unchanged. onPause stops both runnables, unregisters
 * the listener and releases the camera.
 */
package com.ixvoria.smarttoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class LuxMainActivity extends Activity implements SensorEventListener {
    private SensorManager sensorManager;
    TextView luxText;
    LinearLayout chartLayout;
    /**
     * Latest reading, with lux at index 0. It is filled either by onSensorChanged or, in camera
     * mode, by lightSampler. It stays null until the first reading, and until then the readout
     * shows 0.
     */
    float[] sensorValues;
    /**
     * Oldest value first and newest at index historySize - 1. Slots start at -1000, below the
     * y-axis minimum of 0, so they stay out of view until real readings push them out.
     */
    float[] luxHistory;

    org.achartengine.GraphicalView chartView;
    org.achartengine.model.XYMultipleSeriesDataset chartData;
    org.achartengine.renderer.XYMultipleSeriesRenderer chartOptions;
    org.achartengine.renderer.XYSeriesRenderer chartStyle;
    org.achartengine.model.XYSeries chartSeries;
    /**
     * At one point per 50 ms update, 100 points span about five seconds.
     */
    int historySize = 100; //How many chart points to show
    private Camera camera;
    Camera.Size previewSize;
    Camera.Parameters cameraParameters;
    /**
     * Channel averages of the sampled centre square, each 0..255. lightSampler rewrites them on
     * every tick and resets them to 0 first.
     */
    static int averageRed;
    static int averageGreen;
    static int averageBlue;
    /**
     * The single buffer the camera fills with preview frames. lightSampler reads it directly on
     * its own schedule instead of using the frame passed to the callback.
     */
    static byte[] previewBuffer;
    MoPubView adView;
    /**
     * Higher readings are drawn at the cap. For example, 7000 lux plots at 5000 while the text
     * still shows 7000.
     */
    int luxCap = 5000; //Max value for the chart Y-ax
    Handler handler = new Handler();

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Keeps the event's array as is; only index 0 is ever read.
        this.sensorValues = event.values;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lux_activity_main);

        App app = (App) getApplication();
        this.adView = (MoPubView) findViewById(R.id.adView);
        app.loadBanner(this, this.adView);
        app.showInterstitial(this);
        this.luxText = (TextView) findViewById(R.id.textViewLux);
        this.chartLayout = (LinearLayout) findViewById(R.id.chart);
        this.previewView = (SurfaceView) findViewById(R.id.preview);
        setupChart();

        this.luxHistory = new float[this.historySize];
        for (int i = 0; i < this.historySize; i++) {
            this.luxHistory[i] = -1000; //Show invisible points if no real data is available
        }
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pro_only, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        this.adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_pro) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro")));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both runnables repost themselves, so they must be removed here or they keep firing while
        // the activity is paused.
        handler.removeCallbacks(chartUpdater);
        handler.removeCallbacks(lightSampler);
        this.sensorManager.unregisterListener(this);
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release because it re-adds the buffer through the
            // camera field, which is released and nulled just below.
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor luxSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // On failure the activity falls back to estimating light from the camera after showing the
        // error dialog.
        if (!this.sensorManager.registerListener(this, luxSensor, SensorManager.SENSOR_DELAY_UI)) {
            AlertDialog.Builder noSensorsBuilder = new AlertDialog.Builder(this);
            noSensorsBuilder.setMessage(R.string.error_sensors)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog noSensorAlert = noSensorsBuilder.create();
            noSensorAlert.show();
            // If any step throws, the fallback is dropped silently; sensorValues then stays null
            // and the readout shows 0 Lux.
            try {
                camera = CameraHelper.getCameraInstance(true);
                previewView = (SurfaceView) findViewById(R.id.preview);
                previewView.setVisibility(View.VISIBLE);
                previewHolder = previewView.getHolder();
                // The surface callback sets the preview size, allocates the buffer and starts the
                // preview once the surface has dimensions. Until then previewSize is null and
                // lightSampler produces nothing.
                previewHolder.addCallback(surfaceCallback);
                configureCamera();
                // Posted only in camera mode; it then reposts itself every 50 ms.
                handler.postDelayed(lightSampler, 0);
            } catch (Exception ignored) {
            }
        }
        // The chart runs in both modes, reading whatever sensorValues holds.
        handler.postDelayed(chartUpdater, 0);
    }

    /**
     * Locks auto exposure and white balance where supported and drops exposure compensation to its
     * minimum, so the camera does not keep readjusting brightness between the frames lightSampler
     * reads. Any exception is swallowed and the camera keeps its earlier parameters.
     */
    private void configureCamera() {
        try {
            this.cameraParameters = camera.getParameters();
            // The lock methods exist only from API 14 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (this.cameraParameters.isAutoExposureLockSupported()) {
                    this.cameraParameters.setAutoExposureLock(true);
                }
                if (this.cameraParameters.isAutoWhiteBalanceLockSupported()) {
                    this.cameraParameters.setAutoWhiteBalanceLock(true);
                }
                // Equal bounds mean exposure compensation is unsupported, so it is left alone.
                if (this.cameraParameters.getMaxExposureCompensation() > this.cameraParameters.getMinExposureCompensation()) {
                    this.cameraParameters.setExposureCompensation(this.cameraParameters.getMinExposureCompensation());
                }
            }
            camera.setParameters(this.cameraParameters);
        } catch (Exception ignored) {
        }
    }

    private void setupChart() {
        //Initial values
        this.chartSeries = new org.achartengine.model.XYSeries("");
        // historySize points at -1000 start the line below the visible range.
        for (int i = 0; i < this.historySize; i++) {
            this.chartSeries.add(i, -1000.0);
        }
        this.chartData = new org.achartengine.model.XYMultipleSeriesDataset();
        this.chartData.addSeries(this.chartSeries);

        //Creating and adding empty chart to its placeholder in the UI
        this.chartStyle = new org.achartengine.renderer.XYSeriesRenderer();
        // Width of two density-independent pixels, e.g. 6 px on a density-3 screen.
        this.chartStyle.setLineWidth(2 * getResources().getDisplayMetrics().density);
        this.chartStyle.setColor(Color.RED);
        // chartOptions is kept for every later redraw, while chartSeries and chartData are
        // replaced on each update.
        this.chartOptions = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        this.chartOptions.addSeriesRenderer(this.chartStyle);
        this.chartOptions.setYAxisMin(0.0);
        this.chartOptions.setYAxisMax(this.luxCap);
        this.chartOptions.setShowAxes(false);
        this.chartOptions.setZoomEnabled(false);
        this.chartOptions.setPanEnabled(false);
        this.chartOptions.setShowGrid(false);
        this.chartOptions.setShowLabels(false);
        this.chartOptions.setShowLegend(false);
        this.chartView = org.achartengine.ChartFactory.getLineChartView(this, this.chartData, this.chartOptions);
        this.chartLayout.addView(this.chartView);
    }

    private Runnable chartUpdater = new Runnable() {
        @Override
        public void run() {
            int rawValue;
            if (sensorValues != null) {
                // Rounds to whole lux, e.g. 123.6 becomes 124 and shows as "124 Lux".
                rawValue = Math.round(sensorValues[0]);
            } else {
                rawValue = 0;
            }
            luxText.setText(Integer.toString(rawValue) + " Lux");

            //Shift history
            for (int i = 0; i < historySize - 1; i++) {
                // Drops the oldest value to make room for the newest at the end.
                luxHistory[i] = luxHistory[i + 1];
            }
            luxHistory[historySize - 1] = rawValue;

            //Apply history to chart
            chartSeries = new org.achartengine.model.XYSeries("");
            // A fresh series is built from the whole history each tick, clamping values at luxCap.
            // The -1000 placeholders are below the cap and pass through unchanged.
            for (int i = 0; i < historySize; i++) {
                if (luxHistory[i] < luxCap) {
                    chartSeries.add(i, luxHistory[i]);
                } else {
                    chartSeries.add(i, luxCap);
                }
            }
            chartData = new org.achartengine.model.XYMultipleSeriesDataset();
            chartData.addSeries(chartSeries);

            //Replace the chart view with a fresh one
            try {
                // The chart view is rebuilt and swapped in each tick rather than redrawn in place;
                // failures skip only this frame.
                chartLayout.removeAllViews();
                chartView = org.achartengine.ChartFactory.getLineChartView(getBaseContext(), chartData, chartOptions);
                chartLayout.addView(chartView);
            } catch (Exception ignored) {
            }
            // Reposting every 50 ms gives about 20 updates per second.
            handler.postDelayed(this, 50);
        }
    };

    private Runnable lightSampler = new Runnable() {
        @Override
        public void run() {
            // Reads a frame laid out as a full-size luma plane followed by interleaved chroma
            // pairs, one pair per 2x2 pixel block.
            if (previewSize != null) {
                int previewWidth = previewSize.width;
                int previewHeight = previewSize.height;
                // Chroma begins right after the luma plane, e.g. at byte 307200 for 640x480.
                int uOffset = previewWidth * previewHeight;
                // Reset first, so when no buffer exists the averages are 0 and the estimate below
                // comes out as 1.
                averageRed = averageGreen = averageBlue = 0;
                if (previewBuffer != null) {
                    int red = 0, green = 0, blue = 0;
                    int sampledPixels = 0;
                    // Sample a small square around the center of the preview frame
                    double centerRow = previewHeight / 2.0;
                    // A 6x6 window around the centre: for 640x480, rows 237..242 and columns
                    // 317..322, 36 pixels.
                    int startRow = (int) (centerRow - 3.0);
                    int endRow = (int) (centerRow + 3.0);
                    double centerCol = previewWidth / 2.0;
                    int startCol = (int) (centerCol - 3.0);
                    int endCol = (int) (centerCol + 3.0);
                    for (int y = startRow; y < endRow; y++) {
                        for (int x = startCol; x < endCol; x++) {
                            // (y >> 1) picks the chroma row shared by two pixel rows, and (x >> 1)
                            // * 2 picks the pair shared by two columns. For example, y = 240 and x
                            // = 320 give 120 * 640 + 307200 + 320 = 384320.
                            int uvPos = ((y >> 1) * previewWidth) + uOffset + ((x >> 1) * 2);
                            int yy = previewBuffer[((previewWidth * y) + x)] & 0xFF;
                            // Luma below 16 is raised to 16, so the luma term below is never
                            // negative.
                            if ((yy - 16) < 0) {
                                yy = 16;
                            }
                            int u, v;
                            // Both columns of a 2x2 block read the block's V,U pair.
                            v = (previewBuffer[uvPos] & 0xFF) - 128;
                            u = (previewBuffer[uvPos + 1] & 0xFF) - 128;
                            // The channels are computed in fixed point scaled by 1024, which the
                            // averages undo later.
                            int y1192 = 1192 * (yy - 16);
                            int redPixel = y1192 + (1634 * v);
                            int greenPixel = y1192 - (833 * v) - (400 * u);
                            int bluePixel = y1192 + (2066 * u);
                            // Each channel is clamped to 0..262143, the largest 18-bit value, so
                            // after dividing by 1024 an average never exceeds 255.
                            if (redPixel < 0) {
                                redPixel = 0;
                            } else if (redPixel > 262143) {
                                redPixel = 262143;
                            }
                            if (greenPixel < 0) {
                                greenPixel = 0;
                            } else if (greenPixel > 262143) {
                                greenPixel = 262143;
                            }
                            if (bluePixel < 0) {
                                bluePixel = 0;
                            } else if (bluePixel > 262143) {
                                bluePixel = 262143;
                            }

                            red += redPixel;
                            green += greenPixel;
                            blue += bluePixel;
                            sampledPixels++;
                        }
                    }
                    // Integer division, e.g. a red sum of 36 * 131072 gives 131072 per pixel and
                    // 128 after the shift.
                    averageRed = (red / sampledPixels) / 1024;
                    averageGreen = (green / sampledPixels) / 1024;
                    averageBlue = (blue / sampledPixels) / 1024;
                }
                // In camera mode no listener has created the array, so it is allocated once here.
                if(sensorValues==null){
                    sensorValues = new float[1];
                }
                // A weighted brightness on 0..255 (the weights sum to 1) mapped exponentially: 0
                // gives 1, 100 gives 1.41^10 ≈ 31, and 255 gives about 6380, which the chart draws
                // at luxCap.
                sensorValues[0] = (float)Math.pow(1.41, (0.2126 * averageRed + 0.7152 * averageGreen + 0.0722 * averageBlue) / 10);
            }
            // Reposts even when no frame or size is ready yet.
            handler.postDelayed(this, 50);
        }
    };

    /**
     * On every surface size change, this stops the preview, picks a preview size through
     * CameraHelper, applies the parameters, allocates a buffer and restarts the preview with
     * autofocus. All errors are swallowed.
     */
    @SuppressWarnings("deprecation")
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // The preview size can only be changed while the preview is stopped.
                camera.stopPreview();
                previewSize = CameraHelper.chooseOptimalPreviewSize(cameraParameters);
                if (previewSize != null) {
                    cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                camera.setParameters(cameraParameters);
                camera.setPreviewDisplay(previewHolder);
                int previewFormat = cameraParameters.getPreviewFormat();
                int bitsPerPixel = ImageFormat.getBitsPerPixel(previewFormat);
                // Bytes per pixel round up to a whole number, e.g. 640x480 at 12 bits per pixel
                // takes 2 bytes each, giving 614400 bytes.
                int bufferSize = previewSize.width * previewSize.height * (int) Math.ceil(bitsPerPixel / 8.0);
                try {
                    previewBuffer = new byte[bufferSize];
                    // The buffer must be queued before setPreviewCallbackWithBuffer, or the camera
                    // has nowhere to write frames.
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewCallbackWithBuffer(previewCallback);
                    camera.startPreview();
                    camera.autoFocus(null);
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * Hands the same buffer back after each frame so the camera keeps refilling it; the frame
     * itself is not read here.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            camera.addCallbackBuffer(previewBuffer);
        }
    };

    /**
     * Assigned in onCreate and again in the camera fallback of onResume.
     */
    private SurfaceView previewView = null;
    private SurfaceHolder previewHolder = null;
}
