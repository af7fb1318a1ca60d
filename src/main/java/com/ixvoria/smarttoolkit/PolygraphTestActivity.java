/*
 * Runs a six-question session that reads two signals at once: camera preview frames, lit by the
 * torch, give heart beats and a running bpm, and microphone audio gives a windowed FFT spectrum
 * and a sound level. Each preview frame starts a FrameProcessingThread when the previous one has
 * finished; it turns frame brightness into a pulse curve, detects beats, keeps averageBpm and
 * per-question bpm means, and redraws the chart. AudioCaptureThread loops over microphone reads;
 * when a buffer is 12 dB louder than the running average during a question, it starts the 15 s
 * countdown and collects a normalised spectrum for that question. countdownTask on uiHandler calls
 * nextQuestion when time runs out; after the last question, nextQuestion releases the devices and
 * combines bpm means and spectra into a score clamped to 10–90. Most state is held in static
 * fields shared by the UI thread and both worker threads: onResume builds the views before
 * starting the camera and audio thread, and onPause stops them.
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
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

public class PolygraphTestActivity extends Activity {

    /**
     * Sliding window of the last 100 buffer sound levels in dB, newest last; onCreate fills it
     * with averageLevel (50) so the running average starts at 50 instead of being pulled toward 0.
     */
    double[] volumeHistory = new double[100];
    /**
     * Tried in this order by createAudioRecord; the first rate whose test read succeeds is kept.
     */
    int[] sampleRates = {8000, 11025, 16000, 22050, 44100};
    /**
     * Set by createAudioRecord to the format of the configuration it returns; the capture loop
     * then reads into pcmBytes instead of pcmShorts.
     */
    boolean use8Bit = false;
    int recordState = AudioRecord.RECORDSTATE_STOPPED;

    private SurfaceView previewSurface = null;
    private SurfaceHolder previewHolder = null;
    private Camera camera = null;
    Camera.Size previewSize;

    private boolean helpTextVisible = true;
    Long lastFrameTime = 0L;

    Activity hostActivity;
    App app;

    static AudioRecord recorder;
    int lastRecordState;
    int minBufferSize;
    static double soundLevel;
    static double averageLevel = 50;


    /**
     * Samples per microphone read and complex points per FFT; spectra keep the first bufferSize /
     * 2 = 512 bins.
     */
    static int bufferSize = 1024;

    int samplesRead;

    static AudioCaptureThread captureThread;
    static boolean isRecording;

    /**
     * Chart values of chartLength points, newest last; primary holds the pulse curve and secondary
     * the sound level.
     */
    static float[] primaryChartValues;
    static float[] secondaryChartValues;
    static int chartLength = 50;
    /**
     * Values outside chartMinValue..chartMaxValue are clipped to this range before plotting.
     */
    static int chartMinValue = -1000;
    static int chartMaxValue = 1000;

    static org.achartengine.GraphicalView chartView;
    static org.achartengine.model.XYMultipleSeriesDataset chartDataSet;
    static org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer;
    static org.achartengine.renderer.XYSeriesRenderer primarySeriesStyle;
    static org.achartengine.model.XYSeries primarySeries;
    static org.achartengine.renderer.XYSeriesRenderer secondarySeriesStyle;
    static org.achartengine.model.XYSeries secondarySeries;

    /**
     * The one preview callback buffer, sized in surfaceChanged; it is handed back to the camera
     * after every frame.
     */
    static byte[] previewBuffer;

    static String ownQuestion;

    private Runnable countdownTask;
    static Context appContext;
    static AlertDialog alertDialog;

    static String[] seriesNames = new String[]{
            "Line",
            "Line"
    };

    LinearLayout chartContainer;
    LinearLayout container;
    /**
     * Recent positive pulse peaks, newest last; the last slot grows while the curve is positive,
     * and a new slot opens each time it drops to zero or below.
     */
    static double[] peakHistory = new double[]{0,0,0,0,0,0};
    FrameProcessingThread processingThread;
    /**
     * Last 100 per-frame brightness averages, newest last.
     */
    private static final double[] signalHistory = new double[100];
    /**
     * Last 50 inverted, normalised brightness deviations, newest last; smoothed to find beats.
     */
    private static final double[] derivativeHistory = new double[50];

    /**
     * Together these limit showStartDialog to one dialog at a time unless it is forced; the OK
     * button sets canShowDialog again.
     */
    static boolean dialogShown = false;
    static boolean canShowDialog = true;

    /**
     * frameCount counts frames since the last beat; on each beat it becomes framesPerBeat (clamped
     * 5..100), which sets the averaging window widths.
     */
    static int frameCount = 0;
    static int framesPerBeat = 15;
    static boolean isMeasuring = false;

    static Handler uiHandler = new Handler();
    /**
     * Time already elapsed when pauseMeasurement ran, so that resumeMeasurement can shift the
     * start times forward by the length of the pause.
     */
    static long elapsedBeforePause = 0;
    static long countdownBeforePause = 0;

    static long measurementStartTime = 0;
    /**
     * -1 means the countdown has not begun timing; the first run of countdownTask stamps the
     * current time.
     */
    static long countdownStartTime = -1;

    //countdown in millis
    static long countdownMillis = 15000;

    /**
     * While true, the audio trigger cannot start a countdown; it starts true so the first resume
     * runs an initial countdown that leads to question 0, and nextQuestion clears it.
     */
    static boolean countingDown = true;
    /**
     * Spectra are collected only while true; it is set by the loud buffer that starts a countdown
     * and cleared by the first quieter buffer.
     */
    static boolean isCapturing = false;
    /**
     * Whether the pulse curve's current positive stretch has already produced a beat; cleared when
     * the curve drops to zero or below.
     */
    static boolean isSignalActive = true;
    LinearLayout countdownLayout;

    TextView questionText;
    TextView countdownText;
    TextView answerHintText;
    TextView lieProbabilityText;
    TextView helpText;
    Button abortButton;

    static int questionCount = 6;
    /**
     * -1 before the first question; reaches questionCount after the last, which marks the session
     * as finished.
     */
    static int questionIndex = -1;

    static int beatHistorySize = 10;
    /**
     * Holds the bpm values of accepted beats, newest last; averageBpm is their mean, -1
     * until the first one.
     */
    static float[] bpmHistory = new float[beatHistorySize];
    static long lastBeatTime = 0;
    static float averageBpm = -1f;
    static float bpmSum = 0f;
    static int bpmCount = 0;

    /**
     * Mean bpm of accepted beats during each question; onCreate seeds each entry with 0.5.
     */
    static float[] questionAverages = new float[questionCount];
    /**
     * Running sum and count of accepted bpm for the current question only; nextQuestion resets
     * them.
     */
    static float valueSum = 0;
    static float valueCount = 0;

    /**
     * Per-bin running sum and count while capturing; questionSpectra keeps each question's
     * resulting mean normalised spectrum.
     */
    static float[] spectrumSum = new float[bufferSize / 2];
    static float[] spectrumCount = new float[bufferSize / 2];
    static float[][] questionSpectra = new float[questionCount][bufferSize / 2];
    static int lieScore = 50;

    /**
     * The FFT array holds bufferSize interleaved real/imaginary pairs, hence twice bufferSize
     * doubles.
     */
    int fftSize = bufferSize * 2;
    edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D fft = new edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D(bufferSize);
    double[] timeSamples = new double[fftSize];
    double[] windowedSamples = new double[fftSize];
    double[] magnitudesDb = new double[bufferSize / 2];
    short[] pcmShorts = new short[bufferSize];
    byte[] pcmBytes = new byte[bufferSize];

    /**
     * -1 means nothing to restore; 0 or more means setupCameraParameters changed exposure and
     * restoreExposure should undo it.
     */
    int savedExposure = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static fields keep their values between instances of the activity, so every one the
        // session depends on is reset below.
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.polygraph_test_activity);
        hostActivity = this;
        appContext = this;

        primaryChartValues = new float[chartLength];
        secondaryChartValues = new float[chartLength];
        for(int i = 0; i < chartLength; i++){
            primaryChartValues[i] = 0;
            secondaryChartValues[i] = 0;
        }

        for(int i = 0; i < volumeHistory.length; i++){
            volumeHistory[i] = averageLevel;
        }

        for(int i = 0; i < questionCount; i++){
            questionAverages[i] = 0.5f;
        }
        ownQuestion = (app = (App)getApplication()).ownQuestion;

        // Created but not started, so on the first frame previewCallback sees a non-null thread
        // that is not alive and starts a fresh one.
        processingThread = new FrameProcessingThread();

        isMeasuring = false;
        elapsedBeforePause = 0;
        countdownBeforePause = 0;
        measurementStartTime = 0;
        countdownStartTime = -1;
        countdownMillis = 15000;

        countingDown = true;

        isSignalActive = true;

        questionIndex = -1;

        lastBeatTime = 0;
        averageBpm = -1f;
        bpmSum = 0f;
        bpmCount = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.pro_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Opens the menu item's target with ACTION_VIEW, then still passes the item to the
        // superclass.
        switch (item.getItemId()){
            case R.id.menu_pro:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro"));
                startActivity(browserIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        // pauseMeasurement runs first so the elapsed times are saved and the countdown callback is
        // removed before the devices go away.
        super.onPause();

        pauseMeasurement();

        // Clearing isRecording ends the capture loop, and the interrupt wakes it from its sleep
        // between reads.
        if(captureThread != null){
            isRecording = false;
            captureThread.interrupt();
            captureThread = null;
        }

        // Stop and release may throw if the recorder was never started or was already released;
        // such failures are ignored.
        if(recorder != null){
            try{
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e){

            }
        }

        // The preview callback is removed before release so no frame reaches previewCallback after
        // the camera is gone.
        if(camera != null){
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Once every question has been answered, nothing is rebuilt, so the result screen stays as
        // it is.
        if(questionIndex < questionCount) {
            // The layout is inflated again on each resume, so all view fields and the chart are
            // bound to the new views.
            setContentView(R.layout.polygraph_test_activity);
            this.chartContainer = (LinearLayout) findViewById(R.id.chart);
            this.container = (LinearLayout) findViewById(R.id.container);
            this.countdownLayout = (LinearLayout) findViewById(R.id.layoutCountdown);
            this.questionText = (TextView) findViewById(R.id.textViewQuestion);
            this.answerHintText = (TextView) findViewById(R.id.textViewAnswerHint);
            this.countdownText = (TextView) findViewById(R.id.textViewCountdown);
            this.lieProbabilityText = (TextView) findViewById(R.id.textViewLieProbability);
            this.helpText = (TextView) findViewById(R.id.textViewHelp);

            helpText.setVisibility(View.VISIBLE);

            abortButton = (Button) findViewById(R.id.buttonAbort);
            abortButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
            abortButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });

            initChart();

            // Forced, so the dialog appears on every resume even if one was shown before.
            showStartDialog(true);

            // When opening or setting up the camera throws, the error is ignored and
            // resumeMeasurement is skipped; the views and audio thread below still start.
            try {
                camera = CameraHelper.getCameraInstance(false);
                previewSurface = (SurfaceView) findViewById(R.id.preview);
                previewSurface.setVisibility(View.VISIBLE);
                previewHolder = previewSurface.getHolder();
                // surfaceCallback sets the preview size, buffer and callback once the surface
                // reports its size.
                previewHolder.addCallback(surfaceCallback);

                setupCameraParameters();

                resumeMeasurement();
            } catch (Exception e) {
            }

            container.setVisibility(View.VISIBLE);
            container.bringToFront();

            // Set before start so the capture loop's condition holds from its first check.
            isRecording = true;
            captureThread = new AudioCaptureThread();
            captureThread.start();
        }
    }

    private void setupCameraParameters(){
        try {
            cameraParams = camera.getParameters();
            // The torch is applied on its own first, so it stays on even if the exposure calls
            // below throw.
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);

            // Auto-exposure lock and exposure compensation calls are only made on API 14 and
            // above.
            if(Build.VERSION.SDK_INT >= 14) {
                if (cameraParams.isAutoExposureLockSupported()) {
                    cameraParams.setAutoExposureLock(true);
                    // 0 marks that the lock must be released later, even when compensation cannot
                    // be changed; if it can, the line below overwrites this with the current
                    // compensation.
                    savedExposure = 0;
                }
                //remember the current compensation and switch to the minimum
                if (cameraParams.getMaxExposureCompensation() > cameraParams.getMinExposureCompensation()) {
                    savedExposure = cameraParams.getExposureCompensation();
                    cameraParams.setExposureCompensation(cameraParams.getMinExposureCompensation());
                }
            }
            camera.setParameters(cameraParams);
        } catch (Exception e){

        }
    }

    private void initChart(){
        primarySeries = new org.achartengine.model.XYSeries("");
        secondarySeries = new org.achartengine.model.XYSeries("");
        for (int i = 0; i < chartLength; i++) {
            // Both series start at -4000, below the axis minimum of -1000, so nothing shows until
            // real values arrive.
            primarySeries.add(i, (double) -4000);
            secondarySeries.add(i, (double) -4000);
        }

        chartDataSet = new org.achartengine.model.XYMultipleSeriesDataset();
        // Series and renderers are paired by index, so both are added in the same order: secondary
        // first, primary second.
        chartDataSet.addSeries(secondarySeries);
        chartDataSet.addSeries(primarySeries);

        primarySeriesStyle = new org.achartengine.renderer.XYSeriesRenderer();
        primarySeriesStyle.setLineWidth(2*getResources().getDisplayMetrics().density);
        primarySeriesStyle.setColor(Color.RED);

        secondarySeriesStyle = new org.achartengine.renderer.XYSeriesRenderer();
        secondarySeriesStyle.setLineWidth(1.5f*getResources().getDisplayMetrics().density);
        secondarySeriesStyle.setColor(Color.YELLOW);

        chartRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        chartRenderer.addSeriesRenderer(secondarySeriesStyle);
        chartRenderer.addSeriesRenderer(primarySeriesStyle);
        chartRenderer.setYAxisMin(chartMinValue);
        chartRenderer.setYAxisMax(chartMaxValue);
        chartRenderer.setShowAxes(false);
        chartRenderer.setZoomEnabled(false);
        chartRenderer.setPanEnabled(false);
        chartRenderer.setShowGrid(false);
        chartRenderer.setShowLabels(false);
        chartRenderer.setShowLegend(false);

        // seriesNames gives the chart type for each of the two series in the combined chart.
        chartView = org.achartengine.ChartFactory.getCombinedXYChartView(this, chartDataSet, chartRenderer, seriesNames);

        chartContainer.addView(chartView);
    }

    private void restoreExposure(){
        // savedExposure is cleared before the camera calls, so the chart-flat check in
        // FrameProcessingThread triggers this at most once per setup, even if the calls fail.
        int exposureToRestore = savedExposure;
        savedExposure = -1;
        if(Build.VERSION.SDK_INT >= 14) {
            try {
                cameraParams = camera.getParameters();
                // A saved value of 0 from the lock-only case sets compensation to 0.
                if(exposureToRestore > -1) {
                    cameraParams.setExposureCompensation(exposureToRestore);
                }
                if (cameraParams.isAutoExposureLockSupported()) {
                    cameraParams.setAutoExposureLock(false);
                }
                camera.setParameters(cameraParams);
            } catch (Exception e) {

            }
        }
    }

    static void showStartDialog(boolean force){
        // && binds tighter than ||: returns when the session is finished, or when not forced and a
        // dialog is already showing or blocked.
        if(questionIndex >= questionCount || (dialogShown || !canShowDialog) && !force){
            return;
        }
        // Inflated with appContext, which onCreate sets to the activity, since an AlertDialog
        // needs an activity context.
        View alertLayout = LayoutInflater.from(appContext).inflate(R.layout.alert_cardiograph, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
        alert.setView(alertLayout)
                .setMessage(R.string.finger_on_camera)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the dialog lets FrameProcessingThread see it as closed and
                        // resume measurement.
                        canShowDialog = true;
                        dialog.cancel();
                    }
                });

        alertDialog = alert.create();
        alertDialog.show();
        dialogShown = true;
        canShowDialog = false;
    }

    /**
     * Tries sample rates in ascending order, 16-bit before 8-bit PCM, mono, with buffers 1, 2, 4
     * and 8 times the minimum, and returns the first record whose test read gives no error. It
     * returns null when none works.
     */
    public AudioRecord createAudioRecord(){

        short[] buffer = new short[bufferSize];
        for(int i = 0; i < bufferSize; i++){
            buffer[i] = 0;
        }
        AudioRecord newAudioRecord = null;
        for(int sampleRate : sampleRates) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                    use8Bit = false;
                } else {
                    use8Bit = true;
                }
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO}) {
                    for (int bufferMultiple : new int[]{1, 2, 4, 8}) {
                        try {
                            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                            // The minimum is raised to at least 2048 bytes (bufferSize 16-bit
                            // samples); for example a reported 640 becomes 2048, so the check
                            // below only rejects ERROR_BAD_VALUE.
                            if (minBufferSize != AudioRecord.ERROR_BAD_VALUE && minBufferSize < bufferSize * 2) {
                                minBufferSize = bufferSize * 2;
                            }
                            if (minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize < bufferSize * 2) {
                                continue;
                            }
                            // The candidate from the previous attempt is released before a new one
                            // is made; failures while releasing are ignored.
                            if (newAudioRecord != null) {
                                try {
                                    newAudioRecord.release();
                                    recorder.release();
                                } catch (Exception e) {

                                }
                            }
                            newAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                    sampleRate,
                                    channelConfig,
                                    audioFormat,
                                    minBufferSize*bufferMultiple);
                            try {
                                // The test read is of bufferSize samples; the record is stopped
                                // again and returned stopped, so the caller must call
                                // startRecording.
                                newAudioRecord.startRecording();
                                int recValue = newAudioRecord.read(buffer, 0, bufferSize);
                                newAudioRecord.stop();
                                if (recValue == AudioRecord.ERROR_INVALID_OPERATION || recValue == AudioRecord.ERROR_BAD_VALUE) {
                                    continue;
                                }
                                return newAudioRecord;
                            } catch (Exception e) {
                                continue;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void nextQuestion(){

        // Clearing countingDown lets the next loud audio buffer start this question's countdown.
        questionIndex++;
        countingDown = false;

        // Resetting the bpm sum and count makes questionAverages hold the mean for this question
        // alone.
        valueSum = 0;
        valueCount = 0;

        // Questions 0 to 4 use fixed strings; question 5 uses the text stored in the App.
        switch(questionIndex){
            case 0:
                questionText.setText(R.string.question_1);
                break;
            case 1:
                questionText.setText(R.string.question_2);
                break;
            case 2:
                questionText.setText(R.string.question_3);
                break;
            case 3:
                questionText.setText(R.string.question_4);
                break;
            case 4:
                questionText.setText(R.string.question_5);
                break;
            case 5:
                questionText.setText(ownQuestion);
                break;
            default:
                break;
        }

        // More questions remain: show the question and answer hint, and set countdownStartTime to
        // -1 so countdownTask starts timing again when the countdown restarts.
        if(questionIndex < questionCount){
            countdownLayout.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
            answerHintText.setVisibility(View.VISIBLE);
            countdownText.setText("15 s");
            countdownMillis = 15;
            countdownStartTime = -1;
            return;
        }

        // Session over: the same teardown as onPause, then the score is computed.
        pauseMeasurement();

        if(captureThread != null){
            isRecording = false;
            captureThread.interrupt();
            captureThread = null;
        }

        if(recorder != null){
            try{
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e){

            }
        }

        if(camera != null){
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }

        answerHintText.setVisibility(View.VISIBLE);

        float[] spectrumSumNeg = new float[bufferSize / 2];
        float[] spectrumSumPos = new float[bufferSize / 2];
        for (int i = 0; i < bufferSize / 2; i++) {
            spectrumSumNeg[i] = 0.0f;
            spectrumSumPos[i] = 0.0f;
        }

        float averageQuestionsPos = 0;
        float averageQuestionsNeg = 0;

        // Questions 0, 2 and 4 form the "neg" group and 1 and 3 the "pos" group; question 5 is
        // placed relative to both groups.
        for(int j = 0; j < questionCount; j++){
            if(j == 0 || j == 2 || j == 4){
                averageQuestionsNeg += questionAverages[j];
                for (int i = 0; i < bufferSize / 2; i++) {
                    spectrumSumNeg[i] += questionSpectra[j][i];
                }
            }else if(j == 1 || j == 3){
                averageQuestionsPos += questionAverages[j];
                for (int i = 0; i < bufferSize / 2; i++) {
                    spectrumSumPos[i] += questionSpectra[j][i];
                }
            }
        }

        // Divided by the sizes of the groups, 3 and 2, to get mean bpm and mean spectra.
        averageQuestionsNeg /= 3f;
        averageQuestionsPos /= 2f;
        for (int i = 0; i < bufferSize / 2; i++) {
            spectrumSumNeg[i] /= 3f;
            spectrumSumPos[i] /= 2f;
        }

        // Fixed default unless the pos bpm mean exceeds the neg mean by more than 2. Otherwise it
        // is the own question's position between them, for example neg 70, pos 80, own 75 gives
        // 0.5.
        float bpmRatio = 0.71428573f;
        if(averageQuestionsPos - averageQuestionsNeg > 2) {
            bpmRatio = (questionAverages[questionCount-1] - averageQuestionsNeg) / (averageQuestionsPos - averageQuestionsNeg);
        }
        float ratio = 0;
        int matches = 0;
        // Uses only bins where both pos questions are strictly above, or strictly below, all three
        // neg questions; in each, the own question's position between the group means is averaged
        // over those bins.
        for (int i = 0; i < bufferSize / 2; i++) {
            if ((questionSpectra[0][i] < questionSpectra[1][i] && questionSpectra[2][i] < questionSpectra[1][i] && questionSpectra[4][i] < questionSpectra[1][i] &&
                    questionSpectra[0][i] < questionSpectra[3][i] && questionSpectra[2][i] < questionSpectra[3][i] && questionSpectra[4][i] < questionSpectra[3][i])
                    ||
                    (questionSpectra[0][i] > questionSpectra[1][i] && questionSpectra[2][i] > questionSpectra[1][i] && questionSpectra[4][i] > questionSpectra[1][i] &&
                            questionSpectra[0][i] > questionSpectra[3][i] && questionSpectra[2][i] > questionSpectra[3][i] && questionSpectra[4][i] > questionSpectra[3][i]))

            {
                ratio += (questionSpectra[questionCount-1][i] - spectrumSumNeg[i]) / (spectrumSumPos[i] - spectrumSumNeg[i]);
                matches++;
            }
        }
        if(matches > 0) {
            ratio /= matches;
        }

        // Both ratios are clamped to 0..2 so a single extreme value cannot push the score outside
        // the range below.
        if(bpmRatio < 0){
            bpmRatio = 0;
        }else if(bpmRatio > 2){
            bpmRatio = 2;
        }

        if(ratio < 0){
            ratio = 0;
        }else if(ratio > 2){
            ratio = 2;
        }

        // Bpm weighs twice the spectrum. For example, ratio 0.5 and bpmRatio 0.5 give (0.5 + 1) /
        // 3 = 0.5, so lieScore = round(70 * 0.5) = 35, which is then clamped to 10..90.
        ratio += 2*bpmRatio;
        ratio /= 3;

        lieScore = Math.round(70*ratio);

        if(lieScore < 10){
            lieScore = 10;
        }else if(lieScore > 90){
            lieScore = 90;
        }

        // Below 30 shows green, 30 to 69 yellow, and 70 or more red.
        if(lieScore < 30){
            lieProbabilityText.setTextColor(Color.GREEN);
        }else if(lieScore < 70){
            lieProbabilityText.setTextColor(Color.YELLOW);
        }else{
            lieProbabilityText.setTextColor(Color.RED);
        }

        lieProbabilityText.setText(appContext.getString(R.string.lie_probability) + " " + Integer.toString(lieScore) + " %");
        chartContainer.setVisibility(View.GONE);
        countdownLayout.setVisibility(View.GONE);
        isMeasuring = false;
        lieProbabilityText.setVisibility(View.VISIBLE);
    }

    public void pauseMeasurement(){
        isMeasuring = false;
        // When countdownStartTime is -1, countdownBeforePause is meaningless, but
        // resumeMeasurement ignores it in that case.
        elapsedBeforePause = System.currentTimeMillis() - measurementStartTime;
        countdownBeforePause = System.currentTimeMillis() - countdownStartTime;
        uiHandler.removeCallbacks(countdownTask);
    }

    public void resumeMeasurement(){
        isMeasuring = true;
        // Moves the start forward by the paused time. For example, started at 1000, paused at 4000
        // (elapsed 3000) and resumed at 10000, the start becomes 7000 and elapsed time continues
        // from 3000.
        measurementStartTime = System.currentTimeMillis() - elapsedBeforePause;
        if(countdownStartTime > -1) {
            countdownStartTime = System.currentTimeMillis() - countdownBeforePause;
        }
        measurementStartTime = System.currentTimeMillis() - elapsedBeforePause;
        // Only a countdown already in progress is restarted; countdownTask keeps the shifted
        // countdownStartTime and computes the remaining time from it.
        if(countingDown && countdownMillis > 0){
            startCountdown();
        }
    }

    Camera.Parameters cameraParams;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)

        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            int width = 0;
            int height = 0;
            try {
                // The preview must be stopped before its size can be changed.
                camera.stopPreview();

                previewSize = CameraHelper.chooseOptimalPreviewSize(cameraParams);
                if(previewSize != null){
                    cameraParams.setPreviewSize(previewSize.width, previewSize.height);}

                camera.setParameters(cameraParams);
                camera.setPreviewDisplay(previewHolder);

                int bitsPerPixel = ImageFormat.getBitsPerPixel(cameraParams.getPreviewFormat());
                width = previewSize.width;
                height = previewSize.height;
                int yuvPreviewSize = (width * height);

                // Bytes per pixel are rounded up. For example, a 12-bit format gives ceil(1.5) =
                // 2, so the buffer is 2 * width * height bytes, more than a frame needs.
                double bytesPerPixel = bitsPerPixel / 8d;
                previewBuffer = new byte[yuvPreviewSize * (int) Math.ceil(bytesPerPixel)];

                // Only this one buffer is registered, so frames keep arriving only as long as
                // previewCallback hands it back each time.
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(previewCallback);
                camera.startPreview();

                camera.autoFocus(null);

            } catch (Exception e) {}
        }

        public void surfaceCreated(SurfaceHolder arg0) {}

        public void surfaceDestroyed(SurfaceHolder arg0) {}

    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera cam){

           // A new analysis thread starts only when the last one has finished and more than 25 ms
           // have passed since it began; other frames are dropped. The buffer is returned in both
           // branches.
           if (processingThread !=null && !processingThread.isAlive()&& System.currentTimeMillis()-lastFrameTime>25) {
                processingThread = new FrameProcessingThread();
                processingThread.start();
                camera.addCallbackBuffer(previewBuffer);
            }else{
                camera.addCallbackBuffer(previewBuffer);
            }
        }
    };

    public void startCountdown() {
        // Hides the answer hint and posts countdownTask at once; the task keeps itself going every
        // 100 ms.
        answerHintText.setVisibility(View.GONE);
        countdownLayout.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(countdownTask, 0);
    }

    {
        // Instance initializer, run before the constructor body, so countdownTask exists before
        // any lifecycle method posts or removes it.
        countdownTask = new Runnable() {
            @Override
            public void run() {

                // The first run only stamps the start time; later runs compute the time left out
                // of 15000 ms.
                if(countdownStartTime == -1){
                    countdownStartTime = System.currentTimeMillis();
                }else{
                    countdownMillis = 15000 - (System.currentTimeMillis() - countdownStartTime);
                    // At 200 ms or less the question advances and the task stops reposting itself.
                    // Otherwise the seconds shown are rounded up, for example 14100 ms shows "15
                    // s".
                    if(countdownMillis <= 200){
                        nextQuestion();
                        return;
                    }else {
                        countdownText.setText(Integer.toString((int) Math.ceil(countdownMillis / 1000.0)) + " s");
                    }
                }
                uiHandler.postDelayed(this, 100);
            }
        };
    }

    private class AudioCaptureThread extends Thread{

        @Override
        public void run() {
            super.run();

            float levelSum;

            // Clears both read buffers so a short or failed first read does not carry over stale
            // samples.
            for (int i = 0; i < pcmShorts.length; i++) {
                pcmShorts[i] = 0;
                pcmBytes[i] = 0;
            }

            // onPause and the last question stop, release and clear recorder from the UI thread
            // while this loop runs, so the loop keeps its own reference.
            AudioRecord record = recorder = createAudioRecord();

            // When no configuration worked, recorder is null, so the call throws, the toast
            // reports the error, and the loop below never runs because record is null.
            try {
                recorder.startRecording();
                samplesRead = recorder.read(pcmShorts, 0, bufferSize);
            }catch(Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(),
                                getString(R.string.error_recorder),
                                Toast.LENGTH_LONG ).show();
                    }
                });
            }

            long stageEndTime = 0;
            long stageStartTime = 0;

            while (isRecording && record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

                lastRecordState = recordState;

                // keep at least 20 ms between the start of consecutive reads
                if (stageEndTime - stageStartTime < 20) {
                    try {
                        // For example, if the previous read and analysis took 5 ms, this sleeps 15
                        // ms.
                        Thread.sleep(20 - stageEndTime + stageStartTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                stageStartTime = System.currentTimeMillis();

                if (!use8Bit) {
                    samplesRead = record.read(pcmShorts, 0, bufferSize);
                } else {
                    samplesRead = record.read(pcmBytes, 0, bufferSize);
                }
                // Each sample is scaled to about -1..1 (16-bit 16384 becomes 0.5, 8-bit divides by
                // 128), multiplied by a Hann window, and stored as the real part with the
                // imaginary part set to 0.
                for (int inSample = 0, outSample = 0; outSample < fftSize && inSample < samplesRead; inSample++, outSample += 2) {
                    if (!use8Bit) {
                        windowedSamples[outSample] = ((double) pcmShorts[inSample]) / 32768.0;
                    } else {
                        windowedSamples[outSample] = ((double) pcmBytes[inSample]) / 128.0;
                    }
                    windowedSamples[outSample] = windowedSamples[outSample] * 0.5 * (1.0 - Math.cos((2.0 * Math.PI * inSample) / (bufferSize - 1)));
                    windowedSamples[outSample + 1] = 0.0f;
                }
                // After a short read, the rest of the array is zero-padded; a negative read result
                // is treated as zero samples.
                if (samplesRead >= 0) {
                    for (int i = 2 * samplesRead; i < fftSize; i++) {
                        windowedSamples[i] = 0.0;
                    }
                } else {
                    samplesRead = 0;
                }
                // complexForward transforms in place, so it gets a copy and windowedSamples is not
                // overwritten.
                for (int i = 0; i < fftSize; i++) {
                    timeSamples[i] = windowedSamples[i];
                }
                fft.complexForward(timeSamples);

                soundLevel = 0.0;

                // The first 512 bins become dB relative to 0.03. soundLevel sums their linear
                // magnitudes and converts the total back to dB; for example, a total of 3.0 gives
                // 20 * log10(100) = 40 dB.
                for (int i = 0, j = 0; j < bufferSize; j += 2, i++) {
                    magnitudesDb[i] = Math.log10(Math.sqrt(Math.pow(timeSamples[j], 2.0) + Math.pow(timeSamples[j + 1], 2.0)) / 0.03) * 20.0;
                    soundLevel += Math.pow(10.0, magnitudesDb[i] / 20.0) * 0.03;
                }
                soundLevel = Math.log10(soundLevel / 0.03) * 20.0;

                levelSum = 0;
                // Shifts the window left while summing it, then adds the new level; averageLevel
                // is the mean of all 100 entries.
                for (int i = 0; i < volumeHistory.length - 1; i++) {
                    volumeHistory[i] = volumeHistory[i + 1];
                    levelSum += volumeHistory[i];
                }
                volumeHistory[volumeHistory.length - 1] = soundLevel;
                levelSum += volumeHistory[volumeHistory.length - 1];
                averageLevel = levelSum / volumeHistory.length;

                // Counts as loud only 12 dB above the running average, for example above 62 when
                // the average is 50, and only while measuring during a question.
                if(isMeasuring && questionIndex > -1 && questionIndex < questionCount && soundLevel > averageLevel + 12){
                    //louder than the running average: start the countdown
                    if(!countingDown) {
                        countingDown = true;
                        isCapturing = true;

                        for (int i = 0; i < bufferSize / 2; i++) {
                            spectrumSum[i] = 0.0f;
                            spectrumCount[i] = 0.0f;
                        }

                        runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                startCountdown();
                            }
                        });
                    }
                    if(isCapturing) {
                        for (int i = 0; i < bufferSize / 2; i++) {
                            // Each bin is divided by the buffer's overall level so that spectra
                            // compare shape rather than loudness; questionSpectra is updated to
                            // the running mean after every buffer.
                            spectrumSum[i] += magnitudesDb[i] / soundLevel;
                            spectrumCount[i] += 1.0f;
                            questionSpectra[questionIndex][i] = spectrumSum[i] / spectrumCount[i];
                        }
                    }
                }else{
                    // Because isCapturing is set only where a countdown starts, one quiet buffer
                    // ends collection for the rest of the question.
                    isCapturing = false;
                }

                stageEndTime = System.currentTimeMillis();
            }

            // Releases the recorder here only if the UI thread has not already stopped and cleared
            // it.
            if(recorder != null){
                try{
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                } catch (Exception e){

                }
            }
        }
    }

    private class FrameProcessingThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Stamped at start so previewCallback's 25 ms gap is measured between the starts of
            // analyses.
            lastFrameTime = System.currentTimeMillis();

            if(questionIndex >= questionCount) return;

            int imageWidth = previewSize.width;
            int imageHeight = previewSize.height;

            frameCount++;
            // Works on a copy of the shared preview buffer, since the camera may fill it with the
            // next frame during analysis.
            double photoPixelAverage = FrameAnalyzer.getPixelAverage(previewBuffer.clone(), imageHeight, imageWidth);

            // Measurement is paused while the start dialog shows and resumed on the first frame
            // after it closes; resuming may start the countdown, which changes views, so it runs
            // on the UI thread.
            if(alertDialog != null && alertDialog.isShowing()){
                if(isMeasuring) {
                    pauseMeasurement();
                }
                if(!helpTextVisible) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            helpText.setVisibility(View.VISIBLE);
                        }
                    });
                    helpTextVisible = true;
                }
                return;
            }else{
                if(!isMeasuring){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isMeasuring) {
                                resumeMeasurement();
                            }
                        }
                    });
                }
            }

            // The help text is hidden once the average bpm is plausible, between 30 and 230.
            if(helpTextVisible && averageBpm > 30 && averageBpm < 230){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        helpText.setVisibility(View.INVISIBLE);
                    }
                });
                helpTextVisible = false;
            }

            for (int i = 0; i < signalHistory.length - 1; i++) {
                signalHistory[i] = signalHistory[i + 1];
            }
            signalHistory[signalHistory.length - 1] = photoPixelAverage;

            double referenceWindowSum=0;
            double referenceWindowCount=0;
            // Averages the newest round(framesPerBeat / 2) + 1 brightness values, skipping zeros
            // from an unfilled history. For example, framesPerBeat 15 gives round(7.5) = 8, so
            // indices 91 to 99 are used.
            for(int i = signalHistory.length-1-(int)Math.round(framesPerBeat/2.0); i < signalHistory.length; i++){
                if(signalHistory[i] > 0) {
                    referenceWindowSum += signalHistory[i];
                    referenceWindowCount++;
                }
            }
            double referenceIntensity = 0;
            if(referenceWindowCount > 0){
                referenceIntensity = referenceWindowSum/referenceWindowCount;
            }
            // Deviation from that mean, scaled by -250 / mean so that darker frames give positive
            // values. For example, a mean of 200 and a newest value of 198 give -2 * -1.25 = 2.5.
            double inverseDerivative = (photoPixelAverage-referenceIntensity)*(-1/referenceIntensity*250);

            for (int i = 0; i < derivativeHistory.length - 1; i++) {
                derivativeHistory[i] = derivativeHistory[i + 1];
            }
            derivativeHistory[derivativeHistory.length - 1] = inverseDerivative;

            referenceWindowSum=0;
            referenceWindowCount=0;
            // Smooths over the newest round(framesPerBeat / 5) + 1 values; for example, 15 gives
            // 3, so 4 values are averaged.
            for(int i = derivativeHistory.length-1-(int)Math.round(framesPerBeat/5.0); i < derivativeHistory.length; i++){

                referenceWindowSum += derivativeHistory[i];
                referenceWindowCount++;

            }
            double passedDerivative = referenceWindowSum/referenceWindowCount;

            // While the curve rises, the last peak slot follows it; the first sample that does not
            // exceed the peak, in a stretch that has not yet produced a beat, counts as one beat.
            if(passedDerivative > 0){
                if(passedDerivative > peakHistory[peakHistory.length-1]){
                    peakHistory[peakHistory.length-1] = (float)passedDerivative;
                }else if(!isSignalActive){
                    isSignalActive = true;
                    long currentBeatTime = System.currentTimeMillis();
                    double beatInterval = (currentBeatTime - lastBeatTime)/1000.0;
                    //frames per beat from the number of frames since the last beat
                    framesPerBeat = frameCount;

                    if(framesPerBeat > 100){
                        framesPerBeat = 100;
                    }
                    if(framesPerBeat < 5){
                        framesPerBeat = 5;
                    }
                    frameCount = 0;

                    // For example, a 0.8 s interval gives 75 bpm. With an average of 70, only
                    // values between 42 and 115.5 are accepted below.
                    float currentBpm = (float)(60.0/beatInterval);

                    //only accept bpm values close to the current average
                    if(averageBpm != -1
                            && currentBpm > averageBpm*0.6
                            && currentBpm < averageBpm*1.65){

                        for(int i = 0; i < beatHistorySize-1; i++){
                            bpmHistory[i] = bpmHistory[i+1];
                        }
                        bpmHistory[beatHistorySize-1] = currentBpm;

                        // bpmCount grows up to 10, and the mean covers only the filled newest
                        // entries of bpmHistory.
                        if(bpmCount < beatHistorySize){
                            bpmCount++;
                        }

                        //summation of valid bpm and averaging them
                        bpmSum = 0f;
                        for(int i = beatHistorySize - bpmCount; i < beatHistorySize; i++){
                            bpmSum += bpmHistory[i];
                        }
                        averageBpm = bpmSum/bpmCount;
                        // Accepted beats also feed the current question's mean; before the first
                        // question they are not counted.
                        if(questionIndex >= 0) {
                            valueSum += currentBpm;
                            valueCount += 1;
                            questionAverages[questionIndex] = valueSum / valueCount;
                        }
                    }else if(averageBpm == -1 && //no average yet
                            lastBeatTime > measurementStartTime &&
                            beatInterval > 0.5 && beatInterval < 1.5){ //previous beat must belong to this measurement
                        // The first average comes from one interval of 0.5–1.5 s (40–120 bpm), and
                        // only if the previous beat fell after measurementStartTime.
                        averageBpm = currentBpm;
                    }
                    //update time to the last heartbeat
                    lastBeatTime = currentBeatTime;
                }
                if(passedDerivative > peakHistory[peakHistory.length-1]){
                    peakHistory[peakHistory.length-1] = passedDerivative;
                }
            }else if(isSignalActive) {
                for (int i = 0; i < peakHistory.length - 1; i++) {
                    peakHistory[i] = peakHistory[i + 1];
                }
                peakHistory[peakHistory.length-1] = 0;
                isSignalActive = false;
            }

            double peakHigh = 0;
            double derivativePeakCount = 0;

            // Mean of the positive earlier peaks, leaving out the slot still growing; it is 1 when
            // there are none, so the division below is never by zero.
            for (int i = 0; i < peakHistory.length - 1; i++) {
                if(peakHistory[i] > 0) {
                    peakHigh += peakHistory[i];
                    derivativePeakCount++;
                }
            }
            if(derivativePeakCount > 0) {
                peakHigh /= derivativePeakCount;
            }else{
                peakHigh = 1;
            }

            boolean chartFlat = true;

            // chartFlat stays true only when none of the 18 newest shifted values (i from 31 to 48)
            // has a magnitude between 1 and 10000. In that case the exposure saved by
            // setupCameraParameters is handed back.
            for (int i = 0; i < chartLength - 1; i++) {

                primaryChartValues[i] = primaryChartValues[i + 1];
                secondaryChartValues[i] = secondaryChartValues[i + 1];
                if(i > chartLength-20 && (Math.abs(primaryChartValues[i]) > 1 && Math.abs(primaryChartValues[i]) < 10000)){
                    chartFlat = false;
                }

            }

            // The pulse is scaled so that an average peak plots at 750; for example, 2.5 over a
            // peakHigh of 5 gives 375. Sound at the average level plots at -1000 + 50 * 10 = -500,
            // and 12 dB louder plots at 100.
            primaryChartValues[chartLength - 1] = Math.round(750*passedDerivative / peakHigh);
            secondaryChartValues[chartLength - 1] = Math.round((double)chartMinValue + 50*((soundLevel - averageLevel) + 10));
            if(chartFlat && savedExposure >= 0){
                restoreExposure();
            }

            secondarySeries.clear();
            primarySeries.clear();
            // Values are clipped into the axis range so that none fall outside the plot.
            for (int i = 0; i < chartLength; i++) {

                if(primaryChartValues[i] > chartMaxValue){
                    primarySeries.add(i, (double)chartMaxValue);
                }else if(primaryChartValues[i] < chartMinValue){
                    primarySeries.add(i, (double)chartMinValue);
                }else{
                    primarySeries.add(i, (double)primaryChartValues[i]);
                }

                if(secondaryChartValues[i] > chartMaxValue){
                    secondarySeries.add(i, (double)chartMaxValue);
                }else if(secondaryChartValues[i] < chartMinValue){
                    secondarySeries.add(i, (double)chartMinValue);
                }else{
                    secondarySeries.add(i, (double)secondaryChartValues[i]);
                }
            }

            // The dataset is rebuilt in the same order as the renderers so each series keeps its
            // color.
            chartDataSet.clear();
            chartDataSet.addSeries(secondarySeries);
            chartDataSet.addSeries(primarySeries);
            try{
                // The chart view is replaced on the UI thread, since views may only be changed
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartContainer.removeAllViews();
                        chartView = org.achartengine.ChartFactory.getCombinedXYChartView(appContext, chartDataSet, chartRenderer, seriesNames);
                        chartContainer.addView(chartView);
                    }
                });
            } catch(Exception e){
                return;
            }
        }
    }
}
