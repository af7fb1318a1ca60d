/*
 * Shows the strength of the magnetic field in µT as text and as a scrolling 100-point chart. It
 * vibrates and lights an icon while the strength lies outside 25..65. The sensor listener stores a
 * copy of each reading, and samplingStarter, posted every 50 ms while resumed, starts a
 * FieldReaderThread once the previous one has finished. Each thread computes the vector length,
 * toggles vibration on band crossings, shifts the history and builds a new series, handing all
 * view changes to the UI thread. onPause stops vibration, polling and the listener.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class MagneticFieldMainActivity extends Activity implements SensorEventListener {

    private SensorManager sensorManager;
    TextView valueText;
    LinearLayout chartLayout;
    ImageView metalIcon;
    /**
     * Latest three-axis reading; null until the first event, which holds back sampling.
     */
    float[] magneticValues;
    /**
     * Oldest value first; -1000 placeholders sit below the 0 axis minimum and stay out of view.
     */
    float[] history;
    /**
     * Created in onCreate but never started there, so the isAlive check lets the first tick start
     * a real reading.
     */
    FieldReaderThread samplingThread;


    org.achartengine.GraphicalView chartView;
    org.achartengine.model.XYMultipleSeriesDataset chartData;
    org.achartengine.renderer.XYMultipleSeriesRenderer chartOptions;
    org.achartengine.renderer.XYSeriesRenderer chartStyle;
    org.achartengine.model.XYSeries chartSeries;
    int historySize = 100; //How many chart points to show
    /**
     * Values at or above it plot at 200, e.g. 250 µT draws at the top.
     */
    int chartMax = 200; //Max value for the chart Y-ax
    MoPubView adView;
    Handler handler = new Handler();
    Context context;
    Vibrator vibrator;
    /**
     * True while the repeating vibration runs. Vibrate and cancel are therefore called only when a
     * reading crosses the band edge, not on every reading.
     */
    boolean vibrating = false;
    /**
     * Keeps the calibration dialog from reappearing on each resume until its OK button clears it.
     */
    boolean calibrationShown = false;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The clone gives each event its own array, so the worker's single reference holds three
        // components from the same event.
        this.magneticValues = event.values.clone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.applyLanguage(this);

        setContentView(R.layout.magnetic_field_activity_main);

        this.adView = (MoPubView) findViewById(R.id.adView);
        App.loadBanner(this, this.adView);
        App.showInterstitial(this);

        this.valueText = (TextView) findViewById(R.id.textViewField);
        this.chartLayout = (LinearLayout) findViewById(R.id.chart);
        this.metalIcon = (ImageView) findViewById(R.id.imageViewMetal);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        setupChart();
        this.history = new float[this.historySize];
        for (int i = 0; i < this.historySize; i++) {
            this.history[i] = -1000; //Show invisible points if no real data is available
        }
        this.context = this;
        this.samplingThread = new FieldReaderThread();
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
        // The vibration pattern repeats until cancelled, so it is stopped when leaving the screen;
        // clearing the flag lets the next reading outside the band start it again after onResume.
        if(vibrating) {
            vibrator.cancel();
            vibrating = false;
        }
        handler.removeCallbacks(samplingStarter);
        this.sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon starts dimmed, matching vibrating being false after onPause.
        this.metalIcon.setAlpha(0.1f);
        Sensor fieldSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (!this.sensorManager.registerListener(this, fieldSensor, SensorManager.SENSOR_DELAY_UI)) {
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
        } else {
            // Pressing OK resets the flag, so the dialog shows again on the next resume.
            // Dismissing it another way leaves the flag set, and it is not shown again.
            if(!this.calibrationShown) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View calibrationDialogView = inflater.inflate(R.layout.alert_compass_calibrate, null);
                AlertDialog.Builder calibrationBuilder = new AlertDialog.Builder(this);
                calibrationBuilder.setView(calibrationDialogView);
                calibrationBuilder.setMessage(R.string.calibrate_compass)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                calibrationShown = false;
                            }
                        });
                AlertDialog calibrationAlert = calibrationBuilder.create();
                calibrationAlert.show();
                this.calibrationShown = true;
            }
            // Polling starts only when registration succeeded.
            handler.postDelayed(samplingStarter, 0);
        }
    }

    private Runnable samplingStarter = new Runnable() {
        @Override
        public void run() {
            // Start a new reading only when the previous one has finished
            if (samplingThread != null && !samplingThread.isAlive()) {
                // The worker reads all three axes, so no thread starts before the first reading.
                if(magneticValues!=null){
                    samplingThread = new FieldReaderThread();
                    samplingThread.start();
                }
            }
            // The tick repeats every 50 ms, but a reading starts only after the previous thread
            // ends, so slow threads lower the rate.
            handler.postDelayed(this, 50);
        }
    };

    private void setupChart() {
        //Initial values
        this.chartSeries = new org.achartengine.model.XYSeries("");
        for (int i = 0; i < this.historySize; i++) {
            this.chartSeries.add(i, -1000.0);
        }
        this.chartData = new org.achartengine.model.XYMultipleSeriesDataset();
        this.chartData.addSeries(this.chartSeries);

        //Creating and adding empty chart to its placeholder in the UI
        this.chartStyle = new org.achartengine.renderer.XYSeriesRenderer();
        this.chartStyle.setLineWidth(2 * getResources().getDisplayMetrics().density);
        this.chartStyle.setColor(Color.RED);
        this.chartOptions = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        this.chartOptions.addSeriesRenderer(this.chartStyle);
        this.chartOptions.setYAxisMin(0.0);
        this.chartOptions.setYAxisMax(this.chartMax);
        this.chartOptions.setShowAxes(false);
        this.chartOptions.setZoomEnabled(false);
        this.chartOptions.setPanEnabled(false);
        this.chartOptions.setShowGrid(false);
        this.chartOptions.setShowLabels(false);
        this.chartOptions.setShowLegend(false);
        this.chartView = org.achartengine.ChartFactory.getLineChartView(this, this.chartData, this.chartOptions);
        this.chartLayout.addView(this.chartView);
    }

    /**
     * One-shot worker that turns the current reading into vibration, icon, text and chart updates.
     */
    private class FieldReaderThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Taking one reference avoids mixing components from two events if a new array arrives
            // mid-way.
            float[] values = magneticValues;
            // Vector length, e.g. (20, 30, 30) gives sqrt(2200) ≈ 46.9, rounded to 47.
            int rawValue = (int) Math.round(Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]));

            // The band is inclusive, so 24 or 66 starts vibration while 25 and 65 do not.
            if (rawValue >= 25 && rawValue <= 65) {
                if(vibrating){
                    vibrator.cancel();
                    vibrating=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            metalIcon.setAlpha(0.1f);
                        }
                    });
                }
            }else{
                if(!vibrating){
                    // Waits 0 ms, vibrates 900 ms, pauses 100 ms, and repeats from index 0 until
                    // cancelled.
                    vibrator.vibrate(new long[]{0,900,100}, 0);
                    vibrating=true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            metalIcon.setAlpha(1.0f);
                        }
                    });
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the rounded magnitude, e.g. "47 uT".
                    valueText.setText(Integer.toString(rawValue) + " uT");
                }
            });

            //Shift history
            for (int i = 0; i < historySize - 1; i++) {
                // Drops the oldest value so the newest goes at the end.
                history[i] = history[i + 1];
            }
            history[historySize - 1] = rawValue;
            //Apply history to chart
            chartSeries = new org.achartengine.model.XYSeries("");
            // A fresh series from the whole history, clamped at chartMax.
            for (int i = 0; i < historySize; i++) {
                if(history[i]<chartMax){
                    chartSeries.add(i,history[i]);
                }else{
                    chartSeries.add(i,chartMax);
                }

            }
            chartData = new org.achartengine.model.XYMultipleSeriesDataset();
            chartData.addSeries(chartSeries);

            //Replace the chart view with a fresh one on the UI thread
            try {
                // Views may only be touched on the UI thread. The runnable reads the chartData
                // field when it runs, not when it is posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartView = org.achartengine.ChartFactory.getLineChartView(context, chartData, chartOptions);
                        chartLayout.removeAllViews();
                        chartLayout.addView(chartView);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }
}
