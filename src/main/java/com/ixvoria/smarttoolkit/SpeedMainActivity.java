/*
 * Speedometer screen driven by GPS fixes. The location listener's onLocationChanged rounds each
 * speed into the display unit, tracks the maximum, adds trip and average distance, smooths a slope
 * percentage from altitude change and redraws a rolling speed chart. The reset buttons and the
 * unit toggle change the same fields that the listener reads on its next fix. unitFactor divides
 * speeds and distances; toggleUnits sets it and also saves a "units" preference, and onResume
 * reapplies it from app.imperialUnits. Updates are requested in onCreate and onResume and removed
 * in onPause, and setupChart must run before fixes arrive because the listener reuses its
 * renderer.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.text.DecimalFormat;

public class SpeedMainActivity extends Activity {

    //GUI components and location stuff
    LocationManager locationManager;
    /**
     * Created once in onCreate, registered for GPS fixes there and in onResume, and removed in
     * onPause.
     */
    LocationListener locationListener;
    App app;
    Button resetSpeedButton;
    Button resetDistanceButton;
    Button resetAverageButton;
    Button resetAllButton;
    SpeedGauge speedGauge;
    TextView speedText;
    TextView distanceText;
    TextView slopeText;
    TextView averageText;
    TextView speedUnitText;
    TextView distanceUnitText;
    TextView speedUnitText2;
    TextView waitingGpsText;
    LinearLayout chartLayout;
    org.achartengine.GraphicalView chartView;
    org.achartengine.model.XYMultipleSeriesDataset chartDataSet;
    org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer;
    org.achartengine.renderer.XYSeriesRenderer chartStyle;
    org.achartengine.model.XYSeries chartSeries;

    //Speed
    float[] speedHistory;
    /**
     * Number of speed samples kept for the chart; it sizes speedHistory and the chart's x range of
     * 0 to 99.
     */
    int historySize = 100;
    /**
     * Upper clamp for plotted values and the chart's fixed y-axis maximum, so a value of 300 is
     * drawn at 250.
     */
    int speedCap = 250;

    //Stopwatch stuff
    long lastResetTime = 0;
    Handler handler = new Handler();
    long stopwatchTime = 0;
    long pauseTime = 0;
    long splitTime = 0;

    //Distance stuff
    int currentSpeed = 0;
    /**
     * Highest rounded speed in display units since the last reset; it is shown in speedText and as
     * the gauge's secondary value.
     */
    int maxSpeed = 0;
    /**
     * Accumulated metres divided by unitFactor; because this is an int, each compound addition
     * truncates the fractional part of the new total.
     */
    int tripDistance = 0;
    int averageDistance = 0;
    /**
     * Stays null until the first fix, so distance and slope are skipped for that fix.
     */
    Location lastLocation = null;
    DecimalFormat distanceFormat = new DecimalFormat("#0.00");
    /**
     * Zero means the average has not started, so the next fix stamps the wall-clock time instead
     * of adding distance.
     */
    long averageStartTime = 0;
    /**
     * -1000 marks that no altitude is known yet; slope is skipped while it holds this value.
     */
    double lastAltitude = -1000;
    /**
     * Rolling window of slope percentages with the newest at the last index; between 1 and all 20
     * of them are averaged.
     */
    float[] slopeHistory = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};     //Array with 20 zero values
    /**
     * Divided by the speed in m/s plus one to choose how many recent slope samples to average.
     */
    float slopeSmoothing = 100;     //Higher is smoother

    //Units
    float unitFactor = 1f;

    //---------------------------------------------------------------
    //A method that displays a warning if the GPS is disabled.
    private void showGpsDisabledDialog() {
        // Cancelable dialog: the positive button opens the system location-source settings and the
        // negative one only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_disabled).setCancelable(true).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //---------------------------------------------------------------
    //A method for getting the distance between two locations. Returns the value in m
    private double distanceBetween(Location l1, Location l2) {
        // Haversine formula on a sphere of radius 6371 km, scaled to metres. For a 0.001 degree
        // latitude step, c is about 1.745e-5 rad and the result is about 111.19 m.
        double lat1 = l1.getLatitude(), lat2 = l2.getLatitude();        //set lat1 and lat2
        double lon1 = l1.getLongitude(), lon2 = l2.getLongitude();      //set lon1 and lon2

        double dLat = (lat2 - lat1) * (Math.PI / 180);
        double dLon = (lon2 - lon1) * (Math.PI / 180);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = 6371 * c * 1000;     //distance in m;
        // Distances above 1 m gain 0.5 m, so the 111.19 m example returns 111.69. A distance of 1
        // m or less, including zero for identical points, is returned unchanged.
        if (dist > 1D) dist = dist + 0.5D;
        return dist;
    }

    //---------------------------------------------------------------
    //Creates the speed chart

    private void setupChart() {

        //Create series
        chartSeries = new org.achartengine.model.XYSeries("");
        //Fill with placeholder values
        for (int i = 0; i < historySize; i++) {
            // Placeholders at -1000 lie below the y-axis minimum of 0 set further down, so they
            // fall outside the drawn range.
            chartSeries.add(i, -1000D);
        }
        //Create data set
        chartDataSet = new org.achartengine.model.XYMultipleSeriesDataset();
        chartDataSet.addSeries(chartSeries);

        //Style of graphics
        chartStyle = new org.achartengine.renderer.XYSeriesRenderer();

        //Thickness of line
        float lineThickness = getResources().getDisplayMetrics().density * 1.0f;
        // Line width scales with display density, so it is 3 px on a density-3 screen.
        chartStyle.setLineWidth(lineThickness);
        //Color of line in Android color format
        chartStyle.setColor(0xFFFF0000);

        //Create renderer
        chartRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        // This renderer is kept in a field and reused for every chart the location listener
        // rebuilds.
        chartRenderer.addSeriesRenderer(chartStyle);
        chartRenderer.setYAxisMin(0D);
        // The axis is fixed from 0 to speedCap; values are clamped to speedCap when the listener
        // refills the series.
        chartRenderer.setYAxisMax(speedCap);
        chartRenderer.setShowAxes(false);
        chartRenderer.setZoomEnabled(false);
        chartRenderer.setPanEnabled(false);
        chartRenderer.setShowGrid(false);
        chartRenderer.setShowLabels(false);
        chartRenderer.setShowLegend(false);

        //Finally, chart view
        chartView = org.achartengine.ChartFactory.getLineChartView(this, chartDataSet, chartRenderer);
        // Needs chartLayout to be set already, which is why onCreate looks it up before calling
        // this.
        chartLayout.addView(chartView);
    }

    //---------------------------------------------------------------
    //Unit toggle method
    public void toggleUnits() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sp.edit();
        if (!app.imperialUnits) {
            app.imperialUnits = true;
            speedGauge.setImperial(true);
            // Speeds and distances are divided by this factor, so 36 km/h becomes round(36 / 1.61)
            // = 22.
            unitFactor = 1.61f;
            speedUnitText.setText(" mph");
            speedUnitText2.setText(" mph");
            distanceUnitText.setText(" m");
            editor.putString("units", "I");
        } else {
            app.imperialUnits = false;
            speedGauge.setImperial(false);
            unitFactor = 1f;
            speedUnitText.setText(" km/h");
            speedUnitText2.setText(" km/h");
            distanceUnitText.setText(" km");
            editor.putString("units", "M");
        }
        // commit writes the preference synchronously before returning.
        editor.commit();
    }

    //---------------------------------------------------------------
    //On create method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixvoria.supertoolbox.R.layout.speed_activity_main);

        //Init app
        app = (App) getApplication();
        App.showInterstitial(this);

        //Init GUI components
        speedGauge = (SpeedGauge) findViewById(com.ixvoria.supertoolbox.R.id.meter2);
        // currentSpeed is still 0 here, so the gauge starts at zero before any fix arrives.
        speedGauge.setValue(currentSpeed);
        speedGauge.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Centres the view along its longer side by half the excess; for example, width
                // 400 and height 600 give a downward shift of 100.
                if (v.getWidth() < v.getHeight()) {
                    v.setTranslationY((v.getHeight() - v.getWidth()) / 2f);
                } else if (v.getWidth() > v.getHeight()) {
                    v.setTranslationX((v.getWidth() - v.getHeight()) / 2f);
                }
            }
        });
        speedText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeed);
        speedUnitText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit);
        distanceUnitText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistanceUnit);
        speedUnitText2 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit2);
        distanceText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistance);
        slopeText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSlope);
        averageText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewAverage);
        waitingGpsText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewWaitingGPS);
        chartLayout = (LinearLayout) findViewById(com.ixvoria.supertoolbox.R.id.chart);

        //Create chart
        setupChart();

        //Create speed history
        speedHistory = new float[historySize];
        // Uses the same -1000 placeholder as the chart, so empty slots plot below the axis until
        // 100 fixes have arrived.
        for (int i = 0; i < historySize; i++) speedHistory[i] = -1000f;


        //On click handlers for buttons
        resetSpeedButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetSpeed);
        // Each button's background alpha comes from the buttonAlpha integer resource.
        resetSpeedButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
        resetSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the maximum; the gauge's secondary value drops to 0 on the next fix.
                maxSpeed = 0;
                speedText.setText("0");
            }
        });
        resetDistanceButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetDistance);
        resetDistanceButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
        resetDistanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The distance text keeps its old value until the next fix redraws it.
                tripDistance = 0;
            }
        });
        resetAverageButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetAverage);
        resetAverageButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
        resetAverageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing the start time makes the next fix restart the average clock.
                averageStartTime = 0;
                averageDistance = 0;
            }
        });
        resetAllButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetAll);
        resetAllButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
        resetAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the trip, average and maximum counters and the timing fields at once. The
                // max text is reset here; the other readouts change on later fixes.
                lastResetTime = SystemClock.uptimeMillis();
                stopwatchTime = 0;
                pauseTime = 0;
                splitTime = 0;
                averageStartTime = 0;
                tripDistance = 0;
                averageDistance = 0;
                maxSpeed = 0;
                speedText.setText("0");
            }
        });

        //On click for speedGauge and units
        speedGauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUnits();
            }
        });
        // The gauge and all three unit labels share the same tap action.
        speedUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUnits();
            }
        });
        distanceUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUnits();
            }
        });
        speedUnitText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUnits();
            }
        });

        //init location manager and location listener
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The listener is built once; its onLocationChanged does all the per-fix work on the
        // shared fields.
        try {
            locationListener = new LocationListener() {
                // Order matters here: distance, slope and average read lastLocation and
                // lastAltitude before this fix replaces them.
                public void onLocationChanged(Location location) {

                    //Hide the "waiting" sign
                    waitingGpsText.setVisibility(View.GONE);

                    //Speed in the selected unit
                    int speed = (int) Math.round(((location.getSpeed() * 3.6) / unitFactor));
                    // The rounded speed above is m/s × 3.6 / unitFactor, so 10 m/s gives 36 in
                    // km/h or 22 in mph. The altitude read here feeds the slope on the next fix.
                    double altitude = location.getAltitude();

                    //find max speed
                    if (speed > maxSpeed) {
                        // The max text changes only when a new maximum is reached.
                        maxSpeed = speed;
                        speedText.setText(Integer.toString(maxSpeed));
                    }

                    //Update speed gauge
                    speedGauge.setValue(speed);
                    speedGauge.setSecondaryValue(maxSpeed);

                    //Update distance if possible
                    if (lastLocation != null) {
                        // Adds this step's metres divided by unitFactor. The text shows
                        // tripDistance / 1000 with two decimals and a dot separator, so 1234 shows
                        // as 1.23.
                        tripDistance += distanceBetween(lastLocation, location) / unitFactor;
                        distanceText.setText(distanceFormat.format(tripDistance / 1000D).replace(',', '.'));

                        //Update slope if altitude is available
                        if (lastAltitude != -1000) {

                            //Shift all values
                            for (int i = 1; i < slopeHistory.length; i++) {
                                // Drops the oldest value so that the newest slope, rise × 100 /
                                // distance, goes in the last slot; a 2 m rise over 100 m gives 2.
                                slopeHistory[i - 1] = slopeHistory[i];
                            }

                            //Add new value in % 
                            slopeHistory[slopeHistory.length - 1] = (float) (((altitude - lastAltitude) * 100f) / distanceBetween(lastLocation, location));

                            //Calculate average
                            //The number of averaged values grows at slower speeds
                            int average = ((int) (slopeSmoothing / (location.getSpeed() + 1))) + 1;
                            // The window is (int)(slopeSmoothing / (speed in m/s + 1)) + 1, capped
                            // at 20. At 9 m/s it is 11, at 4 m/s 21 is capped to 20, and standing
                            // still uses all 20.
                            if (average > slopeHistory.length) average = slopeHistory.length;
                            double avg = 0;
                            // Sums only the newest entries in the window, walking backwards from
                            // the end.
                            for (int i = slopeHistory.length - 1; i >= slopeHistory.length - average; i--) {
                                avg += slopeHistory[i];
                            }
                            avg = avg / average;

                            //Set text
                            if (avg > 100D || avg < -100D) avg = 0;     //(-100% - 100%)
                            // Averages beyond ±100% show as 0, and the shown value is rounded to a
                            // whole percent.
                            slopeText.setText(Long.toString(Math.round(avg)));
                        }
                    }

                    //Update average time and distance
                    if (averageStartTime == 0) {
                        // The first fix only stamps the start time, so the average text first
                        // appears on the second fix.
                        averageStartTime = System.currentTimeMillis();
                    } else {
                        averageDistance += distanceBetween(lastLocation, location) / unitFactor;
                        long averageTime = System.currentTimeMillis() - averageStartTime;
                        // Metres × 3600 / milliseconds gives the speed in the display unit, using
                        // long integer division; 500 m in 60000 ms gives 30.
                        averageText.setText(Integer.toString(Math.round(averageDistance * 3600L / averageTime)));
                    }

                    //Save last known location and altitude
                    lastLocation = location;
                    lastAltitude = altitude;

                    //Update speed chart
                    //Shift values
                    for (int i = 0; i < historySize - 1; i++) {
                        // Shifts the speed history left by one, dropping the oldest sample.
                        speedHistory[i] = speedHistory[i + 1];
                    }
                    //Add new value
                    speedHistory[historySize - 1] = speed * unitFactor;
                    //Create series
                    chartSeries = new org.achartengine.model.XYSeries("");
                    //Fill series with new data
                    for (int i = 0; i < historySize; i++) {
                        // Stored values are speed × unitFactor, so imperial readings are scaled
                        // back by 1.61 before plotting (22 plots as about 35.4). Anything at or
                        // above speedCap is drawn at speedCap.
                        if (speedHistory[i] < speedCap) {
                            chartSeries.add(i, speedHistory[i]);
                        } else {
                            chartSeries.add(i, speedCap);
                        }
                    }
                    //Create data set
                    chartDataSet = new org.achartengine.model.XYMultipleSeriesDataset();
                    chartDataSet.addSeries(chartSeries);
                    //finally update the chart view
                    try {
                        // A fresh chart view is built on each fix with the shared renderer and
                        // swapped in; any exception here is ignored.
                        chartLayout.removeAllViews();
                        chartView = org.achartengine.ChartFactory
                                .getLineChartView(getBaseContext(),
                                chartDataSet, chartRenderer);
                        chartLayout.addView(chartView);
                    } catch (Exception ex) {
                    }
                }
                // Status and provider changes are ignored, so turning GPS off while running
                // produces no message here.
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                public void onProviderEnabled(String provider) {
                }
                public void onProviderDisabled(String provider) {
                }
            };
        } catch (Exception ex) {
            // Shown if building the listener throws; locationListener then stays null.
            Toast.makeText(getBaseContext(), R.string.error_gps, Toast.LENGTH_LONG).show();
        }

        //Check if location provider is enabled
        if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            // This enabled check decides only whether onCreate requests updates; onResume requests
            // them either way.
            showGpsDisabledDialog();
        } else {
            try {
                // Minimums of 0 ms and 0 m ask for every fix the GPS provider delivers.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), R.string.error_gps, Toast.LENGTH_LONG).show();
            }
        }

    }

    //---------------------------------------------------------------
    //On create options menu (this is launched upon 'menu')
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.ixvoria.supertoolbox.R.menu.main, menu);
        return true;
    }

    //---------------------------------------------------------------
    //On options item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Settings opens SpeedPrefsActivity and the pro item opens a store listing through
        // ACTION_VIEW; both still return the superclass result.
        switch (item.getItemId()) {
            case com.ixvoria.supertoolbox.R.id.menu_settings:
                intent = new Intent(this, SpeedPrefsActivity.class);
                startActivity(intent);
                break;
            case com.ixvoria.supertoolbox.R.id.menu_pro:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.speedometerpro"));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    //---------------------------------------------------------------

    //Override onPause method
    @Override
    protected void onPause() {
        //Unregister locationListener
        locationManager.removeUpdates(locationListener);


        // Removing updates here stops fixes, and with them the per-fix counters, while the
        // activity is paused.
        super.onPause();
    }

    //---------------------------------------------------------------
    //Override onResume method
    @Override
    protected void onResume() {
        // Reapplies units from app.imperialUnits, the same state toggleUnits sets, so the gauge,
        // labels and unitFactor match it each time the activity resumes.
        super.onResume();

        //Apply units
        if (app.imperialUnits) {
            speedGauge.setImperial(true);
            unitFactor = 1.61f;
            speedUnitText.setText(" mph");
            speedUnitText2.setText(" mph");
            distanceUnitText.setText(" m");
        } else {
            speedGauge.setImperial(false);
            unitFactor = 1f;
            speedUnitText.setText(" km/h");
            speedUnitText2.setText(" km/h");
            distanceUnitText.setText(" km");
        }

        //Toggle smoothing
        speedGauge.setSmooth(app.smoothing);

        //Locate me!
        try {
            // Re-registers the listener that onPause removed and shows the waiting text until the
            // next fix hides it; any exception is ignored.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            //Show "waiting for GPS signal" before the 1st reading
            waitingGpsText.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }
}
