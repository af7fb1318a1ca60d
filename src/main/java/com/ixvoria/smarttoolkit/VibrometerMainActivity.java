/*
 * Measures vibration from the accelerometer: onSensorChanged stores a copy of the latest reading,
 * and a main-thread Runnable repeating every 50 ms starts a new SampleThread whenever the previous
 * one has finished and a reading exists. Each sample thread takes the acceleration magnitude,
 * compares it with a moving average of the last five magnitudes, turns the gap into a logarithmic
 * level and adds it to a scrolling history. That history is rebuilt into a new line chart on the
 * UI thread, and the number on screen is refreshed at most about every 150 ms. onResume starts the
 * sensor and the polling loop, and onPause stops both.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import java.text.DecimalFormat;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class VibrometerMainActivity extends Activity implements SensorEventListener {

    TextView valueView;
    LinearLayout chartContainer;

    private SensorManager sensorManager;

    /**
     * Stays null until the first sensor event, which keeps updateTask from starting a sample
     * thread before there is data.
     */
    float [] sensorValues;
    /**
     * Each sample shifts this by two and appends the level and then its negation, so the chart
     * draws a trace that is mirrored above and below zero.
     */
    float [] levelHistory;
    /**
     * Seeded with 9.8, close to gravity, so the first averages match a device at rest instead of
     * zero.
     */
    float [] magnitudeHistory;

    // Chart
    GraphicalView chartView;
    XYMultipleSeriesDataset seriesSet;
    XYMultipleSeriesRenderer chartRenderer;
    XYSeriesRenderer lineStyle;
    XYSeries dataSeries;

    SampleThread sampler;
    Context context;
    // Advertising
    MoPubView adView;

    int pointCount = 100;
    int magnitudeWindow = 5;
    /**
     * Levels outside these bounds are clamped when the chart series is built, matching the fixed Y
     * axis range.
     */
    int maxDisplayValue = 10;   // Chart limits
    int minDisplayValue = -10;  // Chart limits

    private void setupChart() {

        // Initial data, all zero
        dataSeries = new XYSeries("");
        // pointCount zero points give the first chart its full width before any sample arrives.
        for(int i=0;i<pointCount;i++)
            dataSeries.add(i, 0);

        // Chart data set container
        seriesSet = new XYMultipleSeriesDataset();
        seriesSet.addSeries(dataSeries);

        // Renderer
        lineStyle = new XYSeriesRenderer();
        float density = getResources().getDisplayMetrics().density;
        // Multiplying by density gives a line about 2 density-independent pixels wide on any
        // screen.
        lineStyle.setLineWidth(2 * density);
        lineStyle.setColor( Color.RED );

        chartRenderer = new XYMultipleSeriesRenderer();
        chartRenderer.addSeriesRenderer(lineStyle);

        // Limits for y.
        chartRenderer.setYAxisMin(minDisplayValue);
        chartRenderer.setYAxisMax(maxDisplayValue);

        chartRenderer.setShowAxes(false);
        chartRenderer.setZoomEnabled(false);
        chartRenderer.setPanEnabled(false);

        // Hide grid, labels and legend.
        chartRenderer.setShowGrid(false);
        chartRenderer.setShowLabels(false);
        chartRenderer.setShowLegend(false);

        // Link the view object.
        chartView = ChartFactory.getLineChartView(this,
                seriesSet,
                chartRenderer);

        chartContainer.addView(chartView);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrometer_activity_main);

        // Banner
        adView = (MoPubView) findViewById(R.id.adView);
        App.loadBanner(this, adView);

        App.showInterstitial(this);

        // Get graphical objects
        valueView =  (TextView) findViewById(R.id.textViewField);
        chartContainer = (LinearLayout) findViewById(R.id.chart);

        // Draw my chart
        setupChart();

        // Worker
        int i;
        levelHistory = new float [pointCount];
        for(i=0; i<pointCount; i++)
            levelHistory[i] = 0;

        magnitudeHistory = new float [magnitudeWindow];
        for(i=0; i<magnitudeWindow; i++)
            magnitudeHistory[i] = 9.8f;

        // Kept for the chart factory call inside a nested Runnable, where this would mean the
        // Runnable.
        context = this;
        // Created but not started; updateTask starts a new thread when this one is not alive and a
        // reading exists.
        sampler = new SampleThread();

        // Link to sensor.
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pro_only, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open the pro version on Google Play.
        if (item.getItemId() == R.id.menu_pro)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_PRO_APP_ID")));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the loop and the sensor here pairs with onResume starting them, so neither runs
        // while the activity is paused.
        handler.removeCallbacks(updateTask);
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        // A delay of 0 runs the first tick at once; after that the task posts itself again every
        // 50 ms.
        handler.postDelayed(updateTask, 0);
    }

    DecimalFormat formatter = new DecimalFormat("#0.0");

    Handler handler = new Handler();
    float currentLevel = 0;
    /**
     * Starting at 0 makes the first tick update the text right away.
     */
    Long lastUpdateTime = 0L;

    private Runnable updateTask = new Runnable() {
        public void run() {
            // Only one sample thread runs at a time, so samples are taken no faster than the 50 ms
            // tick or the thread's own run time, whichever is slower.
            if (sampler != null && ! sampler.isAlive() &&  sensorValues != null){
                sampler = new SampleThread();
                sampler.start();
            }

            if (System.currentTimeMillis() - lastUpdateTime > 150) { // Refresh every x ms
                lastUpdateTime = System.currentTimeMillis();
                valueView.setText(formatter.format(currentLevel));
            }

            // Set checking period ms
            handler.postDelayed(this, 50);
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A copy, so the stored array is separate from the event's own array.
        sensorValues = event.values.clone();
    }

    private class SampleThread extends Thread {

        @Override
        public void run() {
            super.run();
            float average = 0;
            // One local reference means all three components come from the same reading even if
            // onSensorChanged replaces the field mid-run.
            float[] values = sensorValues;
            double magnitude = Math.sqrt(values[0]*values[0] + values[1]*values[1]+ values[2]*values[2]);

            // Store magnitude history.
            // First to previous position.
            for(int i=0; i<magnitudeWindow-1; i++) {
                magnitudeHistory[i] = magnitudeHistory[i+1];
                average += magnitudeHistory[i];
            }

            // In last position add new data.
            magnitudeHistory[magnitudeWindow-1] = (float) magnitude;
            // Example: four kept values of 9.8 and a new 10.3 give (39.2 + 10.3) / 5 = 9.9.
            average = (average + magnitudeHistory[magnitudeWindow-1]) /  magnitudeWindow;  // One more for last position added.

            // This equals 4 * log10(|magnitude - average|) + 6: a gap of 0.4 gives about 4.4, and
            // a gap of 0.01 gives -2, which becomes 0; no gap gives log10(0), negative infinity,
            // which is also set to 0.
            double level = Math.log10(Math.pow(magnitude-average, 4)/0.000001);
            level = (level <0) ? 0 : level;


            currentLevel = (float) level;

            // Shifting by two keeps the level and its negation paired, so the trace scrolls left
            // one pair per sample.
            for(int i=0; i<pointCount-2; i++)
                levelHistory[i] = levelHistory[i+2];

            levelHistory[pointCount-2] = currentLevel;
            levelHistory[pointCount-1] = (float) (-1 * level);

            // Prepare data to paint, clamped to the chart limits.
            dataSeries = new XYSeries("");
            for(int i=0;i<pointCount;i++)
            {
                if (levelHistory[i] > maxDisplayValue)
                    dataSeries.add(i, maxDisplayValue);
                else if (levelHistory[i] < minDisplayValue)
                    dataSeries.add(i, minDisplayValue);
                else
                    dataSeries.add(i, levelHistory[i]);
            }

            // Chart data set container
            seriesSet = new XYMultipleSeriesDataset();
            seriesSet.addSeries(dataSeries);


            // Do redraw the chart
            try {
                // Views may only be changed on the UI thread, so the new chart view replaces the
                // old one there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Link the view object.
                        chartView = ChartFactory.getLineChartView(context,
                                seriesSet,
                                chartRenderer);

                        // Remove all views.
                        chartContainer.removeAllViews();
                        chartContainer.addView(chartView);
                    }
                });
            }
            catch (Exception e)
            {

            }
        }
    }
}
