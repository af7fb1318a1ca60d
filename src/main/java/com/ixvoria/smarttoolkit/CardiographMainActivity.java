/*
 * Estimates pulse from the camera preview: the torch lights a fingertip, and each accepted preview
 * frame is reduced to one brightness value by a short-lived HeartRateThread. That thread subtracts
 * a moving average and amplifies the result, then smooths it. A rising stretch counts as a beat,
 * which shows the heart image and plays a looping tone until the signal falls back. About every
 * three seconds the beat count becomes a bpm reading, averaged with the last few readings, and a
 * scrolling line chart is rebuilt each pass. onResume opens the camera and audio, surfaceChanged
 * sizes the single shared preview buffer and starts frames flowing, and onPause releases both.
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
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class CardiographMainActivity extends Activity {
    private static final int DISPLAY_WINDOW = 50;
    /**
     * Number of per-window bpm readings averaged into the displayed rate.
     */
    private static final int RATE_VALUES_KEPT = 5;
    static Context appContext;
    /**
     * Frames processed in the current rate window; between one and three seconds into a window it
     * is divided by the elapsed seconds to estimate frames per second.
     */
    static int frameCounter;
    private static AudioTrack beatAudioTrack;
    static AlertDialog helpDialog;
    static boolean helpDialogAllowed = true;
    static boolean helpDialogShown;
    /**
     * Time the last beat ended; a new beat is only counted once more than 200 ms have passed since
     * then.
     */
    static long lastBeatTime;
    /**
     * The one callback buffer handed to the camera and read by each HeartRateThread pass.
     */
    static byte[] previewBuffer;
    /**
     * Estimated frames per second, clamped to 5..100, which sets both averaging spans: at 15,
     * round(7.5) = 8 gives raw indices 91..99 (nine values) and round(3.0) = 3 gives derivative
     * indices 46..49 (four values).
     */
    static int sampleWindow = 15;
    private final int[] bpmHistory = new int[RATE_VALUES_KEPT];
    /**
     * Beats counted since windowStartTime; reset whenever a rate is computed.
     */
    private double beatsInWindow = 0;
    float[] chartValues;
    org.achartengine.model.XYSeries chartSeries;
    org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer;
    org.achartengine.renderer.XYSeriesRenderer seriesRenderer;
    org.achartengine.model.XYMultipleSeriesDataset chartDataset;
    /**
     * Newest-last history of the detrended, amplified brightness deviation; its tail average
     * drives beat detection and the chart.
     */
    private double[] derivativeSignal = new double[DISPLAY_WINDOW];
    private boolean helpTextVisible = true;
    Camera.Parameters cameraParams;
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        /**
         * Make sure we only process the preview once - when heart rate monitor thread finishes process
         * next preview
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // The frame is skipped, but its buffer still returned, while a pass is running or
            // within 25 ms of the last pass starting (lastFrameTime), so at most about 40 passes
            // per second run.
            if (processingThread == null || processingThread.isAlive() || (System.currentTimeMillis() - lastFrameTime <= 25)) {
                // With buffered callbacks the camera only delivers into queued buffers, so every
                // path must re-queue previewBuffer or frames stop arriving.
                camera.addCallbackBuffer(previewBuffer);
            } else {
                // A fresh Thread is built per frame because a finished Thread cannot be started
                // again.
                processingThread = new HeartRateThread();

                processingThread.start();
                camera.addCallbackBuffer(previewBuffer);
            }
        }
    };
    /**
     * Last 100 frame brightness values, newest at the end; zeros mark slots not yet filled.
     */
    private double[] rawSignal = new double[100];
    private long windowStartTime = 0;
    /**
     * Surface used for camera preview.
     */
    private SurfaceView previewView = null;
    TextView helpText;
    /**
     * Heart beat image
     */
    ImageView heartImage;
    /**
     * Heart Rate value view container
     */
    TextView rateText;
    /**
     * Holder of the preview surface.
     */
    private SurfaceHolder previewHolder = null;
    /**
     * Camera used for preview and flash operations.
     */
    private Camera camera = null;
    /**
     * Preview size chosen from the camera parameters.
     */
    Camera.Size previewSize;
    int minBufferSize, sampleCount, sampleRate, streamType;
    int[] sampleRates = new int[]{44100, 22050, 16000, 11025, 8000};
    org.achartengine.GraphicalView chartView;
    /**
     * Exposure compensation saved before dialing it down; -1 when there is nothing to restore.
     */
    int savedExposureComp = -1;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        // Stops the preview, applies the chosen size, allocates previewBuffer as width × height ×
        // ceil(bitsPerPixel / 8), e.g. 640×480 at 12 bpp gives 2 bytes per pixel, 614400 bytes,
        // then registers the buffered callback and restarts the preview. If no size is chosen,
        // computing the buffer size throws and the catch leaves the preview stopped.
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void surfaceChanged(SurfaceHolder holder, int format, int ww, int wh) {
            int bpp;
            try {
                camera.stopPreview();

                previewSize = CameraHelper.chooseOptimalPreviewSize(cameraParams);

                if (previewSize != null) {
                    cameraParams.setPreviewSize(previewSize.width, previewSize.height);
                }

                // set these parameters!
                camera.setParameters(cameraParams);
                camera.setPreviewDisplay(previewHolder);

                bpp = ImageFormat.getBitsPerPixel(cameraParams.getPreviewFormat());
                int bufferSize = previewSize.width * previewSize.height * (int) Math.ceil(bpp / 8.0);
                previewBuffer = new byte[bufferSize];
                camera.addCallbackBuffer(previewBuffer);
                // The buffer and callback are in place before startPreview so the first frames
                // have somewhere to land.
                camera.setPreviewCallbackWithBuffer(previewCallback);

                camera.startPreview();
                camera.autoFocus(null);
            } catch (Exception e) {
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
     * Latest averaged bpm; a value between 31 and 229 also lets the help text be hidden.
     */
    int heartRate;
    /**
     * Used for heart rate calculations.
     */
    HeartRateThread processingThread;
    LinearLayout chartLayout;
    MoPubView adView;
    RelativeLayout backgroundLayout;
    /**
     * Holds the last found peak from sample heart rate signal.
     */
    static double[] peakHistory = {0, 0, 0, 0, 0, 0};
    /**
     * Start time of the most recent HeartRateThread pass, used by the 25 ms throttle.
     */
    static long lastFrameTime;
    int chartPointCount = DISPLAY_WINDOW;


    /**
     * Ends a beat: hides the heart on the UI thread and pauses the tone. The heart's visibility is
     * what HeartRateThread reads to tell whether a beat is in progress.
     */
    private void stopBeatSound() {

        if (beatAudioTrack != null) {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        heartImage.setVisibility(View.INVISIBLE);
                    }
                });
                beatAudioTrack.pause();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Perform beep and move peak information.
     */
    private void startBeatSound() {
        // Showing the heart, starting the tone and shifting peakHistory are all skipped when no
        // track was created.
        if (beatAudioTrack != null) {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        heartImage.setVisibility(View.VISIBLE);
                    }
                });

                beatAudioTrack.play();
                // move peak history
                for (int i = 0; i < peakHistory.length - 1; i++) {
                    peakHistory[i] = peakHistory[i + 1];
                }
                peakHistory[peakHistory.length - 1] = 0;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns on the torch, then locks auto exposure and lowers exposure compensation to its
     * minimum, keeping the previous value in savedExposureComp for restoreExposure. Example: range
     * -2..2 with current 1 saves 1 and sets -2. When only the lock applies, savedExposureComp
     * becomes 0 so a later restore still unlocks exposure.
     */
    private void enableTorch() {
        try {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            // Auto-exposure lock needs API level 14.
            if (Build.VERSION.SDK_INT >= 14) {
                if (cameraParams.isAutoExposureLockSupported()) {
                    cameraParams.setAutoExposureLock(true);
                    savedExposureComp = 0;
                }
                if (cameraParams.getMaxExposureCompensation() > cameraParams.getMinExposureCompensation()) {
                    savedExposureComp = cameraParams.getExposureCompensation();
                    cameraParams.setExposureCompensation(cameraParams.getMinExposureCompensation());
                }
            }
            camera.setParameters(cameraParams);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the dataset and renderer with a fixed y range of minChartValue..maxChartValue and no
     * axes, labels, grid, legend, zoom or panning. Points prefilled at -4000 lie below that range.
     */
    private void initChart() {

        org.achartengine.model.XYSeries series = new org.achartengine.model.XYSeries("");

        // prefill data
        for (int i = 0; i < chartPointCount; ++i) {
            series.add(i, -4000f);
        }

        chartSeries = series;
        chartDataset = new org.achartengine.model.XYMultipleSeriesDataset();
        chartDataset.addSeries(chartSeries);

        seriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
        // A 2 dp line, converted to pixels with the screen density.
        seriesRenderer.setLineWidth(2 * this.getResources().getDisplayMetrics().density);
        seriesRenderer.setColor(Color.RED);

        chartRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        chartRenderer.addSeriesRenderer(seriesRenderer);
        chartRenderer.setYAxisMin(minChartValue);
        chartRenderer.setYAxisMax(maxChartValue);
        chartRenderer.setShowAxes(false);
        chartRenderer.setZoomEnabled(false);
        chartRenderer.setPanEnabled(false);
        chartRenderer.setShowGrid(false);
        chartRenderer.setShowLabels(false);
        chartRenderer.setShowLegend(false);

        chartView = org.achartengine.ChartFactory.getLineChartView(this, chartDataset, chartRenderer);
        chartLayout.addView(chartView);


    }

    /**
     * Bounds for both the chart's y axis and the clamping of plotted points.
     */
    int minChartValue = -1000;
    int maxChartValue = 1000;

    /**
     * Clears savedExposureComp first, so the flat-signal check in HeartRateThread triggers at most
     * one restore per enableTorch. It writes back a saved value above -1 and releases the exposure
     * lock.
     */
    private void restoreExposure() {
        int previousExposureComp = savedExposureComp;
        savedExposureComp = -1;
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                cameraParams = camera.getParameters();
                if (previousExposureComp > -1)
                    cameraParams.setExposureCompensation(previousExposureComp);
                if (cameraParams.isAutoExposureLockSupported()) {
                    cameraParams.setAutoExposureLock(false);
                }
                camera.setParameters(cameraParams);
            } catch (Exception e) {
            }
        }
    }


    private void showHelpDialog(boolean force) {
        // Flags only matter for unforced calls; a forced call always builds and shows the dialog.
        if ((helpDialogShown || helpDialogAllowed == false) && !force)
            return;


        LayoutInflater inflater = LayoutInflater.from(appContext);
        View dialogLayout = inflater.inflate(R.layout.alert_cardiograph, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setView(dialogLayout).setMessage(R.string.finger_on_camera)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        helpDialogAllowed = true;
                        dialog.cancel();
                    }
                });

        // Creating and showing the dialog is posted to the UI thread. While it is showing,
        // HeartRateThread stops the tone and skips all measuring.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helpDialog = builder.create();

                helpDialog.show();
                helpDialogShown = true;
                helpDialogAllowed = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View lookups here are repeated in onResume, which inflates the layout again.
        App.applyLanguage(this);
        setContentView(R.layout.cardiograph_activity_main);
        rateText = (TextView) findViewById(R.id.textViewRate);
        helpText = (TextView) findViewById(R.id.textViewHelp);
        chartLayout = (LinearLayout) findViewById(R.id.chart);
        heartImage = (ImageView) findViewById(R.id.imageHeart);

        appContext = this;

        initChart();

        chartValues = new float[chartPointCount];
        for (int i = 0; i < chartPointCount; i++)
            chartValues[i] = 0;

        // Created but not started, so the first onPreviewFrame sees a non-null, non-alive thread
        // and may start processing.
        processingThread = new HeartRateThread();
        App.showInterstitial(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cardiograph, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // adView is looked up in onResume.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_help:
                showHelpDialog(true);
                break;
            case R.id.menu_pro:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro"));
                startActivity(browserIntent);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops and releases the tone track and releases the camera. The buffered callback is cleared
     * before release so no frame reaches a released camera, and camera is nulled for the next
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (beatAudioTrack != null) {
                beatAudioTrack.stop();
                beatAudioTrack.release();
            }
        } catch (Exception e) {
        }
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is inflated again, so every view field is looked up anew and the chart
        // rebuilt; chartValues restart at minChartValue.
        setContentView(R.layout.cardiograph_activity_main);

        adView = (MoPubView) findViewById(R.id.adView);
        App.loadBanner(this, adView);

        rateText = (TextView) findViewById(R.id.textViewRate);
        helpText = (TextView) findViewById(R.id.textViewHelp);
        helpText.setVisibility(View.VISIBLE);
        chartLayout = (LinearLayout) findViewById(R.id.chart);
        heartImage = (ImageView) findViewById(R.id.imageHeart);
        backgroundLayout = (RelativeLayout) findViewById(R.id.relativeLayoutBackground);
        initChart();

        chartValues = new float[chartPointCount];
        for (int i = 0; i < chartPointCount; i++)
            chartValues[i] = minChartValue; // default to min value

        // An empty series replaces the one initChart put in the dataset; HeartRateThread rebuilds
        // both series and dataset on every pass.
        chartSeries = new org.achartengine.model.XYSeries("");

        // Forced on every resume; HeartRateThread skips measuring until the dialog is dismissed.
        showHelpDialog(true);

        try {

            prepareBeatSound();


            camera = CameraHelper.getCameraInstance(false);
            previewView = (SurfaceView) findViewById(R.id.preview);
            previewView.setVisibility(View.VISIBLE);
            previewHolder = previewView.getHolder();
            previewHolder.addCallback(surfaceCallback);
            // The torch and exposure settings are applied before surfaceChanged runs;
            // surfaceChanged then re-applies cameraParams with the preview size.
            enableTorch();

            // Init timings

            windowStartTime = System.currentTimeMillis();

            backgroundLayout.setVisibility(View.VISIBLE);
            backgroundLayout.bringToFront();
        } catch (Exception e) {
            // Any failure in sound, camera or view setup ends here, and only a toast is shown.
            Toast.makeText(this, R.string.error_support, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Tries each rate in sampleRates, highest first, with mono 16-bit PCM. It skips rates whose
     * minimum buffer size is an error or not positive, builds a static track holding one second
     * (sampleCount × 2 bytes) and returns the first one that initialized. sampleCount and
     * sampleRate are left at the rate of that track, which prepareBeatSound relies on. The result
     * is null when every rate fails.
     */
    public AudioTrack createBeatAudioTrack() {

        AudioTrack track = null;
        for (int i : sampleRates) {
            sampleCount = i * 1; // seconds
            sampleRate = i;

            for (short bitDepth : new short[]{AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_OUT_MONO}) {
                    try {
                        minBufferSize = AudioTrack.getMinBufferSize(i, channelConfig, bitDepth);

                        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE)
                            continue;

                        // Also rejects other negative error codes and zero.
                        if (minBufferSize <= 0)
                            continue;
                        // A track from an earlier rate that failed to initialize is released
                        // before the next attempt.
                        if (track != null) {
                            try {
                                track.release();
                                beatAudioTrack.release();
                            } catch (Exception e) {
                            }
                        }
                        track = new AudioTrack(streamType,
                                i, channelConfig,
                                bitDepth,
                                sampleCount * 2, // 2 bytes in 16bit format
                                AudioTrack.MODE_STATIC);


                        try {
                            if (track.getState() != AudioTrack.STATE_UNINITIALIZED)
                                return track;
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
        return null;
    }

    /**
     * Fills one second of a 2000 Hz sine at full 16-bit amplitude into a static track set to loop
     * forever at low volume. Loop start is the even index in the first tenth with the smallest
     * |sample|, and loop end the odd index in the last tenth with the smallest |sample|. The loop
     * therefore joins near zero amplitude. sampleMax, despite its name, tracks that smallest value
     * too. Nothing happens when no track could be created.
     */
    void prepareBeatSound() {

        beatAudioTrack = createBeatAudioTrack();

        if (beatAudioTrack != null) {
            double[] sample = new double[sampleCount];
            byte generatedSnd[] = new byte[2 * sampleCount]; // 16bit = 2 bytes

            double sampleMin = java.lang.Double.MAX_VALUE;
            int minLoopPoint = 0;
            double sampleMax = java.lang.Double.MAX_VALUE;
            int maxLoopPoint = sampleCount - 1;

            for (int i = 0; i < sampleCount; i++)
                {
                    // sin(2πi / (rate / 2000)) is a 2000 Hz tone; at 44100 Hz one cycle spans
                    // 22.05 samples.
                    sample[i] = Math.sin(2 * Math.PI * i / ((sampleRate / 2000.0)));
                    if (i < sampleCount / 10.0 && i % 2 == 0) {
                        if (Math.abs(sample[i]) < sampleMin) {
                            sampleMin = Math.abs(sample[i]);
                            minLoopPoint = i;
                        }
                    }

                    if (i > 9.0 * sampleCount / 10 && i % 2 == 1) {
                        if (Math.abs(sample[i]) < sampleMax) {
                            sampleMax = Math.abs(sample[i]);
                            maxLoopPoint = i;
                        }
                    }
                }


            // convert to 16 bit pcm sound array
            // assumes the sample buffer is normalised.
            int idx = 0;
            for (double dVal : sample) {
                // scale to maximum amplitude
                short val = (short) ((dVal * 32767));
                // in 16 bit wav PCM, first byte is the low order byte
                generatedSnd[idx++] = (byte) (val & 0x00ff);
                // High byte of the little-endian pair; for val = -1 both bytes are 0xFF.
                generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

            }

            // The buffer is generatedSnd.length bytes, e.g. 88200 at 44100 Hz. The probe track
            // from createBeatAudioTrack is released before it is replaced.
            beatAudioTrack.release();
            beatAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                    AudioTrack.MODE_STATIC);
            beatAudioTrack.write(generatedSnd, 0, generatedSnd.length);


            // For a static 16-bit mono track, loop points count samples, so these indices match
            // sample[]; a count of -1 repeats until pause or stop.
            beatAudioTrack.setLoopPoints(minLoopPoint, maxLoopPoint, -1);
            beatAudioTrack.setStereoVolume(0.02f, 0.02f);
        }
    }

    /**
     * One processing pass per accepted frame. It updates the beat state, peak history, rate window
     * and chart from the shared fields, and posts every view change to the UI thread.
     */
    private class HeartRateThread extends Thread {

        @Override
        public void run() {
            super.run();
            lastFrameTime = System.currentTimeMillis();
            // previewSize and previewBuffer come from surfaceChanged, which must have run before
            // any frame is accepted.
            int width = previewSize.width;
            int height = previewSize.height;

            // count frames for the window length calculation
            frameCounter++;
            // process picture to get AD signal
            double signal = FrameAnalyzer.getPixelAverage(previewBuffer, height, width);

            // While the help dialog is up, the pass only stops the tone and restores the help
            // text, returning before any signal, rate or chart update.
            if (helpDialog != null && helpDialog.isShowing()) {
                stopBeatSound();

                if (helpTextVisible == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            helpText.setVisibility(View.VISIBLE);

                        }
                    });
                    helpTextVisible = true;
                }

                return;
            }


            // hide record label
            if (helpTextVisible && heartRate > 30 && heartRate < 230) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        helpText.setVisibility(View.INVISIBLE);
                    }
                });
                helpTextVisible = false;
            }

            // move raw signal to include new data
            for (int i = 0; i < rawSignal.length - 1; i++) {
                rawSignal[i] = rawSignal[i + 1];
            }

            // add new value
            rawSignal[rawSignal.length - 1] = signal;

            // caluclate average in window
            int startPointCalc = (int) (rawSignal.length - 1 - (Math.round((sampleWindow / 2.0))));

            double sum = 0, n = 0;
            for (int i = startPointCalc; i < rawSignal.length; i++) {
                // Only positive values are averaged, so unfilled zero slots at start-up do not
                // pull the average down.
                if (rawSignal[i] > 0) {
                    sum += rawSignal[i];
                    n++;
                }
            }
            double average;
            if (n > 0)
                average = sum / n;
            else
                average = 0;

            // deviation of signal from average
            double ratio = signal - average;

            // Negated relative deviation scaled by 1000, so a frame darker than its recent average
            // gives a positive value: average 200 with signal 198 gives -2 × -5 = 10.
            ratio = ratio * ((-1 / average) * 1000); // amplify NOT normalized

            // calculate derivative


            for (int i = 0; i < derivativeSignal.length - 1; i++) {
                derivativeSignal[i] = derivativeSignal[i + 1];
            }

            derivativeSignal[derivativeSignal.length - 1] = ratio;

            // caluclate average in window
            startPointCalc = (int) (derivativeSignal.length - 1 - (Math.round((sampleWindow / 5.0))));

            n = 0;
            sum = 0;
            for (int i = startPointCalc; i < derivativeSignal.length; i++) {

                sum += derivativeSignal[i];
                n++;
            }

            double avgDerivative = 0;

            avgDerivative = sum / n;

            // A beat starts when the short-term mean turns positive, more than 200 ms after the
            // previous beat ended, and the heart is not already shown. While the mean stays
            // positive, the last peakHistory slot keeps the largest value seen.
            if (avgDerivative > 0) {
                long msPassed = System.currentTimeMillis() - lastBeatTime;

                if (msPassed > 200) {
                    if (heartImage.getVisibility() != View.VISIBLE) { // heart not pumping
                        beatsInWindow++;
                        startBeatSound();
                    }

                    // in case peak is visible punch it
                    if (avgDerivative > peakHistory[peakHistory.length - 1])
                        peakHistory[peakHistory.length - 1] = avgDerivative;
                }
            } else {
                // move peak history
                if (heartImage.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < peakHistory.length - 1; i++) {
                        peakHistory[i] = peakHistory[i + 1];
                    }
                    peakHistory[peakHistory.length - 1] = 0;
                    lastBeatTime = System.currentTimeMillis();

                    stopBeatSound();
                }
            }

            // calculate rate
            double deltaMS = System.currentTimeMillis() - windowStartTime;

            int rate;
            // At three seconds or more, beats per elapsed second × 60 gives this window's rate,
            // e.g. 4 beats in 3.2 s gives 75 bpm. It is pushed into bpmHistory and the shown rate
            // is the mean of the positive entries (0 when none).
            if (deltaMS >= 3 * 1000) {
                double secondsPassed = deltaMS / 1000;

                rate = (int) Math.round((beatsInWindow / secondsPassed) * 60);

                for (int i = 0; i < bpmHistory.length - 1; i++) {
                    bpmHistory[i] = bpmHistory[i + 1];
                }

                bpmHistory[bpmHistory.length - 1] = rate;
                rate = 0;
                int valid = 0;

                for (int i = 0; i < bpmHistory.length; i++) {
                    if (bpmHistory[i] > 0) {
                        rate += bpmHistory[i];
                        valid++;
                    }
                }
                if (rate > 0)
                    rate = rate / valid;
                heartRate = rate;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rateText.setText(String.valueOf(heartRate) + " bpm");
                    }
                });

                // recreate new window
                windowStartTime = System.currentTimeMillis();
                beatsInWindow = 0;
                frameCounter = 0;
            } else if (deltaMS > 1 * 1000) {
                double secondsPassed = deltaMS / 1000;
                sampleWindow = (int) (frameCounter / secondsPassed);
                if (sampleWindow > 100) sampleWindow = 100;
                if (sampleWindow < 5) sampleWindow = 5;
            }

            // draw graph (we use average peak value for normalization for scale)
            sum = 0;
            n = 0;
            // Only the five older slots feed the scale; the last slot is the beat still being
            // measured. With no positive peaks the scale is 1.
            for (int i = 0; i < peakHistory.length - 1; i++) {
                if (peakHistory[i] > 0) {
                    sum += peakHistory[i];
                    n++;
                }
            }
            // average maximum amplitude of signal, always > 0
            double avgMax;
            if (n > 0)
                avgMax = sum / n;
            else
                avgMax = 1;


            boolean flat = true;
            // After the shift, the signal counts as flat unless one of slots 31..48 has a
            // magnitude between 1 and 10000. A flat signal with exposure still lowered triggers
            // restoreExposure.
            for (int i = 0; i < chartPointCount - 1; i++) {
                chartValues[i] = chartValues[i + 1];
                if (i > chartPointCount - 20) {
                    if (Math.abs(chartValues[i]) > 1 && Math.abs(chartValues[i]) < 10000) {
                        flat = false;
                    }
                }
            }


            // Scaled so the average peak plots at 750, e.g. avgDerivative 20 with avgMax 40 plots
            // 375.
            chartValues[chartPointCount - 1] = (float) (Math.round(avgDerivative * 750 / avgMax));

            // need to restore?
            if (flat && savedExposureComp >= 0) {
                restoreExposure();
            }

            // draw graph
            chartSeries = new org.achartengine.model.XYSeries(""); // new series for new signal

            // Out-of-range points are drawn at the nearest bound, so the line stays within the
            // axis range.
            for (int i = 0; i < chartPointCount; i++) {

                if (chartValues[i] > maxChartValue)
                    chartSeries.add(i, maxChartValue);
                else if (chartValues[i] < minChartValue)
                    chartSeries.add(i, minChartValue);
                else
                    chartSeries.add(i, chartValues[i]);
            }


            chartDataset = new org.achartengine.model.XYMultipleSeriesDataset();
            chartDataset.addSeries(chartSeries);

            // replace the chart view on the UI thread
            try {
                // The chart view is rebuilt from scratch on the UI thread from the new dataset and
                // the shared renderer, replacing whatever chartLayout held.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartView = org.achartengine.ChartFactory.getLineChartView(appContext, chartDataset, chartRenderer);

                        chartLayout.removeAllViews();
                        chartLayout.addView(chartView);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

}
