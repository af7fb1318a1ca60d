/*
 * Runs a GPS speedometer with a stopwatch, trip distance and average speed, plus two timed
 * benchmarks: braking from one speed down to another, and a drag run that ends at a target
 * distance, speed or time. onCreate looks up the views, wires the buttons and registers a GPS
 * listener. Each fix goes through onLocationChanged, which updates the gauge and totals and
 * advances each running test. Three self-reposting Handler runnables repaint the elapsed times,
 * and the listener reads their totals and corrects them by interpolating between the last two
 * fixes. Finished runs leave speed and distance series on the App object for the chart screens,
 * and onPause/onResume save the inputs and switch units.
 */
package com.ixvoria.smarttoolkit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.text.DecimalFormat;

import org.achartengine.model.XYSeries;

/**
 * Implements the tab listener so the action bar tabs created at the end of onCreate can swap the
 * drag and brake layouts in onTabSelected.
 */
public class DragMainActivity extends Activity implements ActionBar.TabListener {
	
	/**
	 * Text inputs for the test limits; onResume fills them from preferences and onPause writes
	 * them back under matching keys.
	 */
	EditText brakeFromInput;
	EditText brakeToInput;
	EditText accelerateFromInput;
	EditText accelerateToInput;
	EditText accelerateDistanceInput;
	EditText accelerateTimeInput;
		
	TextView stopwatchText;
	TextView brakingTimeText;
	TextView dragingTimeText;
	TextView speedBraking;
	TextView speedDraging;
	TextView distanceBraking;
	TextView distanceDraging;
	TextView brakingInstructions;
	TextView dragingInstructions;
	
	/**
	 * Chooses the drag mode; its listener maps positions 0, 1 and 2 to benchmarkMode and shows the
	 * matching parameter row.
	 */
	Spinner benchmarkSpinner;

	Button startStopButton;
	Button startBrakingTestButton;
	Button startStopDragButton;
	Button startStopDragSpeedButton;
	Button startStopDragTimeButton;
	Button resetStopwatchButton;
	Button resetSpeedButton;
	Button resetDistanceButton;
	Button resetAverageButton;
	Button resetAllButton;
	Button brakingChartButton;
	Button dragingChartButton;

	RelativeLayout brakeLayout;
	RelativeLayout dragLayout;
	LinearLayout distanceParameters;
	LinearLayout speedParameters;
	LinearLayout timeParameters;
	RelativeLayout freestyleLayout;
	RelativeLayout layoutImage;
		
	SpeedGauge speedGauge;
	TextView speedText;
	TextView distanceText;
	TextView averageText;
	TextView speedUnit;
	TextView distanceUnit;
	TextView speedUnit2;
	TextView speedUnit3;
	TextView speedUnit4;
	TextView speedUnit13;
	TextView speedUnit14;
	TextView distanceUnit5;
	TextView distanceUnit13;
	TextView distanceUnit15;
		
	/**
	 * Each of the three timers keeps the same quartet: start is the uptime of the latest
	 * (re)start, elapsed is the time since then, accumulated sums earlier runs, and total =
	 * accumulated + elapsed is what gets displayed and read by the listener.
	 */
	long stopwatchStart = 0, brakingStart = 0, dragStart = 0;
	Handler stopwatchHandler = new Handler(), brakingHandler = new Handler(), dragHandler = new Handler();
	long stopwatchElapsed = 0, brakingElapsed = 0, dragElapsed = 0;
	long stopwatchAccumulated = 0, brakingAccumulated = 0, dragAccumulated = 0;
	long stopwatchTotal = 0, brakingTotal = 0, dragTotal = 0;
	/**
	 * Distances are whole metres, already divided by speedFactor; speed values are km/h, or mph
	 * after that division.
	 */
	int speed = 0, previousSpeed = 0, maxSpeed = 0, distance = 0, averageDistance = 0, brakingDistance = 0, dragDistance = 0;
	boolean stopwatchRunning = false, brakingRunning = false, dragRunning = false;
	
	/**
	 * Stays null until the first fix, and distanceBetween returns 0 for null, so the first reading
	 * adds no distance.
	 */
	Location lastLocation = null;
	/**
	 * Both formats use the default locale separator, which is why every formatted result has ','
	 * replaced with '.'.
	 */
	DecimalFormat distanceFormat = new DecimalFormat("#0.00");
	DecimalFormat brakingDistanceFormat = new DecimalFormat("#0.000");
	long averageStart = 0;
	/**
	 * Divides both speed and distance readings: 1 for metric, 1.61 for imperial, as set in
	 * onResume.
	 */
	float speedFactor = 1;
	
	/**
	 * benchmarkMode is 0 for distance, 1 for speed range and 2 for time; limits not used by the
	 * chosen mode are set to Integer.MAX_VALUE so they can never end a run.
	 */
	int benchmarkMode = 0, brakeFromSpeed = 0, brakeToSpeed = 0, dragFromSpeed = 0, dragToSpeed = 0, dragTargetTime = 0, dragTargetDistance = 0;
	/**
	 * A started flag means the run is armed (past its start speed condition); a phase flag means
	 * its timer is running. Both are cleared when a run finishes or is stopped.
	 */
	boolean brakingStarted = false, dragStarted = false, brakingPhase = false, dragPhase = false;
	
	LocationManager locationManager;
	LocationListener locationListener;
	
	App app;
	android.content.SharedPreferences preferences;
	
	// measure time since last reading
	long currentTime = 0, previousTime = 0, timeDelta = 0;
	
	/**
	 * Reposts itself at once, so it repaints as fast as the main looper allows until its callbacks
	 * are removed.
	 */
	private Runnable stopwatchTask = new Runnable() {

		@Override
		public void run() {
			stopwatchElapsed = SystemClock.uptimeMillis() - stopwatchStart;
			stopwatchTotal = stopwatchAccumulated + stopwatchElapsed;
			// Formats as m:ss:mmm, e.g. total 75042 ms gives seconds 75, so minutes 1, seconds 15,
			// ms 42, shown as "1:15:042".
			int seconds = (int) (stopwatchTotal / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;
			int milliseconds = (int) (stopwatchTotal % 1000);
			stopwatchText.setText(minutes + ":" + String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));
			stopwatchHandler.postDelayed(this, 0);			
		}
		
	};
	
	private Runnable brakingTask = new Runnable() {

		@Override
		public void run() {
			brakingElapsed = SystemClock.uptimeMillis() - brakingStart;
			brakingTotal = brakingAccumulated + brakingElapsed;
			// Shows only the seconds within the current minute, e.g. 65300 ms reads "05:300".
			int seconds = (int) (brakingTotal / 1000) % 60;
			int milliseconds = (int) (brakingTotal % 1000);
			brakingTimeText.setText(String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));
			brakingHandler.postDelayed(this, 0);			
		}
		
	};
	
	private Runnable dragTask = new Runnable() {

		@Override
		public void run() {
			dragElapsed = SystemClock.uptimeMillis() - dragStart;
			dragTotal = dragAccumulated + dragElapsed;
			int seconds = (int) (dragTotal / 1000) % 60;
			int milliseconds = (int) (dragTotal % 1000);
			dragingTimeText.setText(String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));
			dragHandler.postDelayed(this, 0);			
		}
		
	};
	
	/**
	 * Offers to open the system location settings when GPS is off; declining only closes the
	 * dialog, and nothing here rechecks the provider afterwards.
	 */
	private void showGpsDialog() {
		
		// ask to enable GPS and open GPS settings if user decides to do so
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_disabled)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
		
	}
		
	/** Calculates the distance in meters between two points, latitude/longitude. */
	private double distanceBetween(Location start, Location end) {
		
		// Null checks let callers pass lastLocation before the first fix and get 0.
		if (start == null || end == null) return 0;
				
		double lat1 = start.getLatitude();
		double lat2 = end.getLatitude();
		double lon1 = start.getLongitude();
		double lon2 = end.getLongitude();

		// Haversine formula on a 6371 km sphere, returned in metres. For example, a 0.001 degree
		// latitude step gives c ≈ 1.745e-5 rad and d ≈ 111.2 m, then 111.7 m after the half-metre
		// added below.
		double dLat = (lat2 - lat1) * (Math.PI / 180.0);
		double dLon = (lon2 - lon1) * (Math.PI / 180.0);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
				Math.cos(lat1 * Math.PI / 180.0) * Math.cos(lat2 * Math.PI / 180.0) *
				Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = 6371 * c * 1000;
		
		// add half a meter to distances over one meter
		if (d > 1) d += 0.5;
		
		return d;
		
	}
	
	/**
	 * The order matters: the content view must be set before any findViewById, and the listener
	 * bodies use fields assigned throughout this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(com.ixvoria.supertoolbox.R.layout.drag_activity_main);
		
		// set up a translucent background
		layoutImage = (RelativeLayout) findViewById(com.ixvoria.supertoolbox.R.id.layoutImage);
		// Alpha 25 out of 255 leaves the background image at about a tenth of full opacity.
		layoutImage.getBackground().setAlpha(25);  // 0 - 255
		
		// start resolving the control variables
		dragLayout = (RelativeLayout) findViewById(com.ixvoria.supertoolbox.R.id.drag);
		freestyleLayout = (RelativeLayout) findViewById(com.ixvoria.supertoolbox.R.id.freestyle);
		brakeLayout = (RelativeLayout) findViewById(com.ixvoria.supertoolbox.R.id.brake);
		distanceParameters = (LinearLayout) findViewById(com.ixvoria.supertoolbox.R.id.linearLayoutDragParametersDistance);
		speedParameters = (LinearLayout) findViewById(com.ixvoria.supertoolbox.R.id.linearLayoutDragParametersSpeed);
		timeParameters = (LinearLayout) findViewById(com.ixvoria.supertoolbox.R.id.linearLayoutDragParametersTime);								
		
		// restore preferences
		app = (App) getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
		
		// speedGauge starts at the field speed, which stays 0 because the location listener uses a
		// local speed variable instead.
		speedGauge = (SpeedGauge) findViewById(com.ixvoria.supertoolbox.R.id.meter2);
		speedGauge.setValue(speed);
		speedText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeed);
		speedUnit = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit);
		speedUnit3 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit3);
		speedUnit4 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit4);
		speedUnit13 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit13);
		speedUnit14 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit14);
		distanceUnit = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistanceUnit);
		distanceUnit13 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistanceUnit13);
		distanceUnit5 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistanceUnit5);
		distanceUnit15 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistanceUnit15);

		speedUnit2 = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedUnit2);
		distanceText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistance);
		averageText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewAverage);
		stopwatchText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.chronometer1);
		brakingTimeText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewTimeBraking);
		dragingTimeText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewTimeDraging);
		brakeFromInput = (EditText) findViewById(com.ixvoria.supertoolbox.R.id.editTextBrakeFrom);
		brakeToInput = (EditText) findViewById(com.ixvoria.supertoolbox.R.id.editTextBrakeTo);
		accelerateFromInput = (EditText) findViewById(com.ixvoria.supertoolbox.R.id.editTextAccelerateFrom);
		accelerateToInput = (EditText) findViewById(com.ixvoria.supertoolbox.R.id.editTextAccelerateTo);
		accelerateDistanceInput = (EditText) findViewById(com.ixvoria.supertoolbox.R.id.editTextAccelerateOnDistance);
		accelerateTimeInput = (EditText) findViewById(com.ixvoria.supertoolbox.R.id.editTextAccelerateOnTime);
		brakingInstructions = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewBrakingInstructions);
		dragingInstructions = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDragingInstructions);
		speedBraking = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedBraking);
		speedDraging = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewSpeedDraging);
		distanceBraking = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistanceBraking);
		distanceDraging = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewDistanceDraging);
		
		benchmarkSpinner = (Spinner) findViewById(com.ixvoria.supertoolbox.R.id.spinnerBenckmark);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.drag_modes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		benchmarkSpinner.setAdapter(adapter);
		// This callback updates the drag buttons looked up further down in onCreate, so it must
		// not run before those assignments.
		benchmarkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				
				// stop measuring
				dragAccumulated += dragElapsed;
				dragHandler.removeCallbacks(dragTask);
				startStopDragButton.setText(com.ixvoria.supertoolbox.R.string.start);
				startStopDragSpeedButton.setText(com.ixvoria.supertoolbox.R.string.start);
				startStopDragTimeButton.setText(com.ixvoria.supertoolbox.R.string.start);
				dragingInstructions.setText("");
				dragRunning = false;
				dragStarted = false;
				
				// Compares item ids, not positions, against the first three entries; a position
				// beyond 2 leaves benchmarkMode unchanged.
				if (benchmarkSpinner.getSelectedItemId() == parent.getItemIdAtPosition(0)) {
					distanceParameters.setVisibility(View.VISIBLE);
					speedParameters.setVisibility(View.INVISIBLE);
					timeParameters.setVisibility(View.INVISIBLE);
					benchmarkMode = 0;
				} else if (benchmarkSpinner.getSelectedItemId() == parent.getItemIdAtPosition(1)) {
					distanceParameters.setVisibility(View.INVISIBLE);
					speedParameters.setVisibility(View.VISIBLE);
					timeParameters.setVisibility(View.INVISIBLE);
					benchmarkMode = 1;
				} else if (benchmarkSpinner.getSelectedItemId() == parent.getItemIdAtPosition(2)) {
					distanceParameters.setVisibility(View.INVISIBLE);
					speedParameters.setVisibility(View.INVISIBLE);
					timeParameters.setVisibility(View.VISIBLE);
					benchmarkMode = 2;
				}				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		brakingChartButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonDisplayBrakingChart);
		brakingChartButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		brakingChartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				startActivity(new Intent(getBaseContext(), DragBrakingChart.class));									
			}
			
		});
		
		dragingChartButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonDisplayDragingChart);
		dragingChartButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		dragingChartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				startActivity(new Intent(getBaseContext(), DragDragingChart.class));									
			}
			
		});
			
		startStopButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonStartStop);
		startStopButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		startStopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				// Toggles on stopwatchRunning. Stopping banks elapsed into accumulated, and
				// starting takes a fresh start time, so pauses are not counted.
				if (stopwatchRunning) {
					// stop measuring
					stopwatchAccumulated += stopwatchElapsed;
					stopwatchHandler.removeCallbacks(stopwatchTask);
					startStopButton.setText(com.ixvoria.supertoolbox.R.string.start);
					stopwatchRunning = false;
				} else {
					// start measuring					
					stopwatchStart = SystemClock.uptimeMillis();
					stopwatchHandler.postDelayed(stopwatchTask, 0);
					startStopButton.setText(com.ixvoria.supertoolbox.R.string.stop);
					stopwatchRunning = true;
				}							
			}
			
		});
		
		startBrakingTestButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonStartBrakingTest);
		startBrakingTestButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		startBrakingTestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				if (brakingRunning) {
					// stop measuring
					brakingAccumulated += brakingElapsed;
					brakingHandler.removeCallbacks(brakingTask);
					startBrakingTestButton.setText(com.ixvoria.supertoolbox.R.string.start);
					brakingInstructions.setText("");
					brakingRunning = false;
					brakingStarted = false;
				} else {
					// start measuring
					// initialize charts
					app.brakingSpeedSeries = new XYSeries(getString(com.ixvoria.supertoolbox.R.string.speed));
					app.brakingDistanceSeries = new XYSeries(getString(R.string.distance));					
					
					brakingStart = SystemClock.uptimeMillis();
					brakingElapsed = 0;
					brakingAccumulated = 0;
					brakingTotal = 0;
					brakingTimeText.setText("00:000");
					brakingDistance = 0;
					distanceBraking.setText("0.000");
					brakingChartButton.setVisibility(View.GONE);
					brakingInstructions.setText(R.string.get_ready);
					brakingInstructions.setVisibility(View.VISIBLE);
					
					try {
						// A parse failure shows a toast and leaves the speed fields at their last
						// values, and the check below then uses those values. Both limits are
						// raised to app.threshold, e.g. "0" becomes the threshold.
						brakeFromSpeed = Integer.parseInt(brakeFromInput.getText().toString());
						brakeToSpeed = Integer.parseInt(brakeToInput.getText().toString());
						if (brakeFromSpeed < app.threshold) brakeFromSpeed = app.threshold;
						if (brakeToSpeed < app.threshold) brakeToSpeed = app.threshold;
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), R.string.wrong_input, Toast.LENGTH_LONG).show();					
					}
					
					// A braking run needs from above to, e.g. 100 and 5 is accepted. Only then are
					// the button and flag switched, so the timer waits for the listener to arm it.
					if (brakeFromSpeed > brakeToSpeed) {
						startBrakingTestButton.setText(com.ixvoria.supertoolbox.R.string.stop);
						brakingRunning = true;
					} else {
						Toast.makeText(getBaseContext(), R.string.wrong_input, Toast.LENGTH_LONG).show();					
					}
					
				}							
			}
			
		});	
		
		// Shared by the three drag start/stop buttons, one per mode row, so all three labels are
		// always set together.
		View.OnClickListener dragTestClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				if (dragRunning) {
					// stop measuring
					dragAccumulated += dragElapsed;
					dragHandler.removeCallbacks(dragTask);
					startStopDragButton.setText(com.ixvoria.supertoolbox.R.string.start);
					startStopDragSpeedButton.setText(com.ixvoria.supertoolbox.R.string.start);
					startStopDragTimeButton.setText(com.ixvoria.supertoolbox.R.string.start);
					dragingInstructions.setText("");
					dragRunning = false;
					dragStarted = false;
				} else {
					// start measuring
					// initialize charts
					app.dragSpeedSeries = new XYSeries(getString(com.ixvoria.supertoolbox.R.string.speed));
					app.dragDistanceSeries = new XYSeries(getString(R.string.distance));
					
					dragStart = SystemClock.uptimeMillis();
					dragElapsed = 0;
					dragAccumulated = 0;
					dragTotal = 0;
					dragingTimeText.setText("00:000");
					dragDistance = 0;
					distanceDraging.setText("0.000");
					dragingChartButton.setVisibility(View.GONE);
					dragingInstructions.setText(R.string.get_ready);
					dragingInstructions.setVisibility(View.VISIBLE);					
					
					try {
						if (benchmarkMode == 0) {
							// The distance input is in km and converted to whole metres, e.g.
							// "0.5" becomes 500.
							dragTargetDistance = (int) Math.round(1000 * Double.parseDouble(accelerateDistanceInput.getText().toString()));
							dragTargetTime = Integer.MAX_VALUE;
							dragFromSpeed = 0;
							dragToSpeed = Integer.MAX_VALUE;
						} else if (benchmarkMode == 1) {
							dragFromSpeed = Integer.parseInt(accelerateFromInput.getText().toString());
							dragToSpeed = Integer.parseInt(accelerateToInput.getText().toString());
							dragTargetDistance = Integer.MAX_VALUE;
							dragTargetTime = Integer.MAX_VALUE;
						} else if (benchmarkMode == 2) {
							// The time target is in whole seconds and is compared against
							// dragTotal / 1000 in the listener.
							dragTargetTime = Integer.parseInt(accelerateTimeInput.getText().toString());
							dragTargetDistance = Integer.MAX_VALUE;
							dragFromSpeed = 0;
							dragToSpeed = Integer.MAX_VALUE;
						}
						
						// Raising the start speed to the threshold means even a "0" start arms
						// only at or below the threshold, since arming needs speed <=
						// dragFromSpeed.
						if (dragFromSpeed < app.threshold) dragFromSpeed = app.threshold;
						if (dragToSpeed < app.threshold) dragToSpeed = app.threshold;
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), R.string.wrong_input, Toast.LENGTH_LONG).show();					
					}
					
					// Only speed mode needs a range check; distance and time modes always start
					// once the fields are reset.
					if (benchmarkMode == 1 &&
							dragFromSpeed >= dragToSpeed) {
						Toast.makeText(getBaseContext(), R.string.wrong_input, Toast.LENGTH_LONG).show();					
					} else {
						startStopDragButton.setText(com.ixvoria.supertoolbox.R.string.stop);
						startStopDragSpeedButton.setText(com.ixvoria.supertoolbox.R.string.stop);
						startStopDragTimeButton.setText(com.ixvoria.supertoolbox.R.string.stop);
						dragRunning = true;
					}
					
				}				
				
			}
			
		};
		
		startStopDragButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonStartStopDragTest);
		startStopDragButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		startStopDragButton.setOnClickListener(dragTestClickListener);
		
		startStopDragSpeedButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonStartStopDragTestSpeed);
		startStopDragSpeedButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		startStopDragSpeedButton.setOnClickListener(dragTestClickListener);
		
		startStopDragTimeButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonStartStopDragTestTime);
		startStopDragTimeButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		startStopDragTimeButton.setOnClickListener(dragTestClickListener);
		
		resetStopwatchButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetStopwatch);
		resetStopwatchButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		resetStopwatchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				// Resets the stopwatch without stopping it: a running task measures from this new
				// start, and a stopped one shows zero.
				stopwatchStart = SystemClock.uptimeMillis();
				stopwatchElapsed = 0;
				stopwatchAccumulated = 0;
				stopwatchTotal = 0;
				stopwatchText.setText("0:00:000");
			}
			
		});
				
		resetSpeedButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetSpeed);
		resetSpeedButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		resetSpeedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {					
				// speedText shows the maximum speed, not the current one, so clearing maxSpeed
				// lets the next reading set it again.
				maxSpeed = 0;
				speedText.setText("0");
			}

		});
														
		resetDistanceButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetDistance);
		resetDistanceButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		resetDistanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {					
				// The distance label keeps its old value until the next fix refreshes it.
				distance = 0;
			}

		});
																	
		resetAverageButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetAverage);
		resetAverageButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		resetAverageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {					
				// averageStart 0 tells the listener to restart the averaging window on the next
				// fix.
				averageStart = 0;
				averageDistance = 0;
			}

		});	
		
		resetAllButton = (Button) findViewById(com.ixvoria.supertoolbox.R.id.buttonResetAll);
		resetAllButton.getBackground().setAlpha(getResources().getInteger(com.ixvoria.supertoolbox.R.integer.buttonAlpha));
		resetAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				stopwatchStart = SystemClock.uptimeMillis();
				stopwatchElapsed = 0;
				stopwatchAccumulated = 0;
				stopwatchTotal = 0;
				stopwatchText.setText("0:00:000");
				averageStart = 0;
				distance = 0;
				averageDistance = 0;
				maxSpeed = 0;
				speedText.setText("0");
			}

		});	
		
		// location listener
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Only prompts; the listener is registered below either way, and updates start once the
		// provider is enabled.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGpsDialog();
		}
		
		locationListener = new LocationListener() {
        	
        	public void onLocationChanged(Location location) {
        		// GPS speed in m/s times 3.6 gives km/h, then speedFactor scales it, e.g. 25 m/s
        		// gives 90 km/h, or round(90 / 1.61) = 56 in imperial.
        		int speed = (int) Math.round(location.getSpeed() * 3.6 / speedFactor);
        		
        		// speedText is only rewritten when a new maximum is reached.
        		if (speed > maxSpeed) {
        			maxSpeed = speed;
    				speedText.setText(Integer.toString(speed));
        		}
        		
        		// save the time when this reading was taken
				currentTime = System.currentTimeMillis();
				
				// calculate how much time passed since the last reading
				timeDelta = currentTime - previousTime;

				// calculate speed delta
				int speedDelta = speed - previousSpeed;
        		        		
        		// The gauge shows the current speed as its main value and the maximum as its
        		// secondary one.
        		speedGauge.setValue(speed);
        		speedGauge.setSecondaryValue(maxSpeed);
        		
        		// update the distance
    			if (lastLocation != null) {
    				// The compound assignment stores the sum back into an int, so the trip
    				// distance stays in whole metres.
    				distance += distanceBetween(lastLocation, location) / speedFactor;
    				distanceText.setText(distanceFormat.format(distance / 1000D).replace(',', '.'));
    			}

        		// update the average speed
    			if (averageStart == 0) {
    				// The first fix after a reset only opens the averaging window; later fixes add
    				// their segment.
    				averageStart = System.currentTimeMillis();
    			} else {
    				averageDistance += distanceBetween(lastLocation, location) / speedFactor;
    				// Metres divided by milliseconds times 3600 gives km/h, e.g. 1000 m over 60000
    				// ms gives 60.
    				averageText.setText(Integer.toString(Math.round(averageDistance * 3600L / (System.currentTimeMillis() - averageStart))));			
    			}
    			
    			// braking test
    			speedBraking.setText(Integer.toString(speed));
    			// Braking run: a reading at or above brakeFromSpeed (re)arms the run and zeroes
    			// it, so timing begins from the last fix above that speed. Below it, an unarmed
    			// run asks the driver to speed up, an armed run above brakeToSpeed is braking, and
    			// one at or below brakeToSpeed finishes.
    			if (brakingRunning) {
    				if (speed < brakeFromSpeed) {
    					if (!brakingStarted) {
    						brakingInstructions.setText(getString(com.ixvoria.supertoolbox.R.string.speed_up_to) + " " + Integer.toString(brakeFromSpeed));
    					} else if (speed <= brakeToSpeed) {
    						// finish the braking test
    						brakingAccumulated += brakingElapsed;
    						brakingHandler.removeCallbacks(brakingTask);
    						brakingPhase = false;
    						brakingInstructions.setVisibility(View.GONE);
    						brakingChartButton.setVisibility(View.VISIBLE);
    						brakingStarted = false;
    						brakingRunning = false;
    						startBrakingTestButton.setText(com.ixvoria.supertoolbox.R.string.start);
    						// calculate the final readings, as they may have changed between the readings
    						brakingDistance += (1 + (brakeToSpeed - speed) / (float) speedDelta) * distanceBetween(lastLocation, location) / speedFactor;
    						distanceBraking.setText(brakingDistanceFormat.format(brakingDistance / 1000D).replace(',', '.'));
    						brakingTotal += Math.round((float) (brakeToSpeed - speed) * timeDelta / (float) speedDelta);
							int seconds = (int) (brakingTotal / 1000 % 60);
							int milliseconds = (int) (brakingTotal % 1000);
							brakingTimeText.setText(String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));
							// The final point is recorded at exactly brakeToSpeed, matching the
							// interpolated time.
							speedBraking.setText(Integer.toString(brakeToSpeed));
							app.brakingSpeedSeries.add((float) brakingTotal / 1000D, brakeToSpeed);
							app.brakingDistanceSeries.add((float) brakingTotal / 1000D, (float) brakingDistance / 1000D);
    					} else {
        					if (!brakingPhase) {
        						// The first braking fix starts the timer. If speed fell across
        						// brakeFromSpeed, the start is moved back to the estimated
        						// crossing. E.g. 62 then 58 with from 60 and timeDelta 1000: 2 *
        						// 1000 / -4 = -500, so the start is 500 ms earlier.
        						brakingStart = SystemClock.uptimeMillis();
        						brakingHandler.postDelayed(brakingTask, 0);
        						// don't include initial reading
        						if (speedDelta < 0) {
        							brakingStart += Math.round((float) (brakeFromSpeed - speed) * timeDelta / (float) speedDelta);
    								// don't include the distance prior to starting the timer as well, adjust using the fraction of time
        							brakingDistance += -1 * (1 + (brakeFromSpeed - speed) / (float) speedDelta) * distanceBetween(lastLocation, location) / speedFactor;
        						}
    							brakingPhase = true;
    						}
    						brakingInstructions.setText(getString(R.string.brake) + "!!!");
    						// update data
    						brakingDistance += distanceBetween(lastLocation, location) / speedFactor;
    						distanceBraking.setText(brakingDistanceFormat.format(brakingDistance / 1000D).replace(',', '.'));
    						// Chart points use brakingTotal as last drawn by brakingTask, in
    						// seconds.
    						app.brakingSpeedSeries.add((float) brakingTotal / 1000D, speed);
    						app.brakingDistanceSeries.add((float) brakingTotal / 1000D, (float) brakingDistance / 1000D);
    					}
    				} else {
    					// Staying above the start speed resets the timer, distance and series on
    					// every fix, so the run measures only the final descent.
    					brakingInstructions.setText(getString(com.ixvoria.supertoolbox.R.string.start_braking));
    					brakingStarted = true;
    					brakingPhase = false;
    					brakingHandler.removeCallbacks(brakingTask);
    					brakingStart = SystemClock.uptimeMillis();
    					brakingElapsed = 0;
    					brakingAccumulated = 0;
    					brakingTotal = 0;
    					brakingTimeText.setText("00:000");
    					brakingDistance = 0;
    					distanceBraking.setText("0.000");
    					app.brakingSpeedSeries = new XYSeries(getString(com.ixvoria.supertoolbox.R.string.speed));
    					app.brakingDistanceSeries = new XYSeries(getString(R.string.distance));
    				}
    			}
    			
    			// drag test
    			speedDraging.setText(Integer.toString(speed));
         		// Drag run, mirroring braking: at or below dragFromSpeed the run is (re)armed and
         		// zeroed. Above it, an unarmed run asks the driver to slow down, an armed run
         		// accelerates, and it finishes on reaching the target speed, the target distance
         		// including this segment, or the target time.
         		if (dragRunning) {
    				if (speed > dragFromSpeed) {
    					if (!dragStarted) {
    						dragingInstructions.setText(getString(com.ixvoria.supertoolbox.R.string.slow_down_to) + " " + Integer.toString(dragFromSpeed));
    					} else if (speed >= dragToSpeed ||
    							dragDistance + distanceBetween(lastLocation, location) / speedFactor >= dragTargetDistance ||
    							(float) dragTotal / 1000.0 >= dragTargetTime) {
    						// finish the drag test
    						startStopDragButton.setText(com.ixvoria.supertoolbox.R.string.start);
    						startStopDragSpeedButton.setText(com.ixvoria.supertoolbox.R.string.start);
    						startStopDragTimeButton.setText(com.ixvoria.supertoolbox.R.string.start);
    						dragPhase = false;
    						dragStarted = false;
        					dragingInstructions.setVisibility(View.GONE);
    						dragingChartButton.setVisibility(View.VISIBLE);
    						dragRunning = false;
    						// calculate the final readings, as they may have changed between the readings
    						if (benchmarkMode == 0) {
    							dragAccumulated += dragElapsed;
    							dragHandler.removeCallbacks(dragTask);
    							dragTotal -= Math.round((float) (dragDistance + distanceBetween(lastLocation, location) / speedFactor - dragTargetDistance) * timeDelta / (float) distanceBetween(lastLocation, location));
    							int seconds = (int) (dragTotal / 1000 % 60);
    							int milliseconds = (int) (dragTotal % 1000);
    							speed -= Math.round((float) (dragDistance + distanceBetween(lastLocation, location) / speedFactor - dragTargetDistance) * speedDelta / (float) distanceBetween(lastLocation, location));
    							// The distance is pinned to the target since the time and speed
    							// were already scaled back to it.
    							dragDistance = dragTargetDistance;
    							distanceDraging.setText(brakingDistanceFormat.format(dragDistance / 1000D).replace(',', '.'));
    							dragingTimeText.setText(String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));
    							speedDraging.setText(Integer.toString(speed));
    							app.dragSpeedSeries.add((float) dragTotal / 1000D, speed);
    							app.dragDistanceSeries.add((float) dragTotal / 1000D, (float) dragDistance / 1000D);
    						} else if (benchmarkMode == 1) {
    							dragAccumulated += dragElapsed;
    							dragHandler.removeCallbacks(dragTask);
    							// Speed mode keeps the part of the segment before the target. E.g.
    							// 56 then 64 with target 60: (64 - 60) / 8 = 0.5, so half the
    							// segment is added and 4 * 1000 / 8 = 500 ms is removed.
    							dragDistance += (1 - (speed - dragToSpeed) / (float) speedDelta) * distanceBetween(lastLocation, location) / speedFactor;
    							dragTotal -= Math.round((float) (speed - dragToSpeed) * timeDelta / (float) speedDelta);
    							int seconds = (int) (dragTotal / 1000 % 60);
    							int milliseconds = (int) (dragTotal % 1000);
    							speed = dragToSpeed;
    							distanceDraging.setText(brakingDistanceFormat.format(dragDistance / 1000D).replace(',', '.'));
    							dragingTimeText.setText(String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));
    							speedDraging.setText(Integer.toString(speed));
    							app.dragSpeedSeries.add((float) dragTotal / 1000D, speed);
    							app.dragDistanceSeries.add((float) dragTotal / 1000D, (float) dragDistance / 1000D);
    						} else if (benchmarkMode == 2) {
    							dragAccumulated += dragElapsed;
    							dragHandler.removeCallbacks(dragTask);
    							// Time mode: the overshoot past the target, as a share of
    							// timeDelta, is cut from both distance and speed. E.g. dragTotal
    							// 10300 ms, target 10 s, timeDelta 1000: 0.3 over, so 70% of the
    							// segment is added and speed drops by 0.3 * speedDelta.
    							dragDistance += (1 - (float) (dragTotal - dragTargetTime * 1000) / timeDelta) * distanceBetween(lastLocation, location) / speedFactor;
    							speed -= Math.round((float) (dragTotal - dragTargetTime * 1000) / timeDelta * speedDelta);
    							dragTotal = dragTargetTime * 1000;
    							int seconds = (int) (dragTotal / 1000 % 60);
    							int milliseconds = (int) (dragTotal % 1000);
    							distanceDraging.setText(brakingDistanceFormat.format(dragDistance / 1000D).replace(',', '.'));
    							dragingTimeText.setText(String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));
    							speedDraging.setText(Integer.toString(speed));
    							app.dragSpeedSeries.add((float) dragTotal / 1000D, speed);
    							app.dragDistanceSeries.add((float) dragTotal / 1000D, (float) dragDistance / 1000D);
    						}    				
    					} else {
        					if (!dragPhase) {
        						dragStart = SystemClock.uptimeMillis();
        						dragHandler.postDelayed(dragTask, 0);
        						// don't include initial reading
        						if (speedDelta > 0) {
        							// The first accelerating fix backdates the start to the
        							// estimated crossing of dragFromSpeed. E.g. 3 then 7 with from
        							// 5: (7 - 5) * 1000 / 4 = 500 ms earlier.
        							dragStart -= Math.round((float) (speed - dragFromSpeed) * timeDelta / (float) speedDelta);
    								// adjust to not include the distance prior to starting the timer as well, using the fraction of time
        							dragDistance += -1 * (1 - (speed - dragFromSpeed) / (float) speedDelta) * distanceBetween(lastLocation, location) / speedFactor;
        						}
    							dragPhase = true;
    						}
    						dragingInstructions.setText(getString(R.string.accelerate) + "!!!");
    						// update data
    						dragDistance += distanceBetween(lastLocation, location) / speedFactor;
    						distanceDraging.setText(brakingDistanceFormat.format(dragDistance / 1000D).replace(',', '.'));
    						// Points are stamped with dragTotal as last drawn by dragTask.
    						app.dragSpeedSeries.add((float) dragTotal / 1000D, speed);
    						app.dragDistanceSeries.add((float) dragTotal / 1000D, (float) dragDistance / 1000D);
    					}
    				} else {
    					// Staying at or below the start speed keeps the run zeroed, so timing
    					// begins with the last fix before the car pulls away.
    					dragingInstructions.setText(getString(com.ixvoria.supertoolbox.R.string.start_accelerating));
    					dragStarted = true;
    					dragPhase = false;
    					dragHandler.removeCallbacks(dragTask);
    					dragStart = SystemClock.uptimeMillis();
    					dragElapsed = 0;
    					dragAccumulated = 0;
    					dragTotal = 0;
    					dragingTimeText.setText("00:000");
    					dragDistance = 0;
    					distanceDraging.setText("0.000");
    					app.dragSpeedSeries = new XYSeries(getString(com.ixvoria.supertoolbox.R.string.speed));
    					app.dragDistanceSeries = new XYSeries(getString(R.string.distance));
    				}
    			}
    			
    			// These must be updated last, because every branch above interpolates from the
    			// previous fix. In a finished drag run, previousSpeed takes the interpolated
    			// speed.
    			lastLocation = location;
				previousSpeed = speed;
				previousTime = currentTime;
			}
			
			@SuppressWarnings("unused")
			public void onProviderDisabled(String provider) {}

			@SuppressWarnings("unused")
			public void onProviderEnabled(String provider) {}

			@SuppressWarnings("unused")
			public void onStatusChanged(String provider, int status, Bundle extras) {}
        	
        };        
        try {
			// Zero minimum time and distance ask for every GPS fix. A failure here is swallowed,
			// leaving the screen without readings until onResume requests updates again.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} catch (Exception e) {}
		
		// Tab 0 is drag and tab 1 is brake, the positions onTabSelected relies on.
		ActionBar actionBar = getActionBar();
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.drag).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.brake).setTabListener(this));
			
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.ixvoria.supertoolbox.R.menu.main, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        // Both cases fall through to the superclass call, whose result is returned even for
	        // items handled here.
	        case com.ixvoria.supertoolbox.R.id.menu_settings:
	        	startActivity(new Intent(this, DragPrefsActivity.class));
	            break;
	        case com.ixvoria.supertoolbox.R.id.menu_pro:
            	// redirect to Google Play for Pro
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_PRO_APP_ID"));
            	startActivity(intent);
	        	break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override  
    protected void onPause()  
    {
    	// Updates stop while paused and onResume requests them again; the three timers keep
    	// posting meanwhile.
    	locationManager.removeUpdates(locationListener);
        super.onPause();
        
        android.content.SharedPreferences.Editor ed = preferences.edit();
        ed.putString("dragBrakeFrom", brakeFromInput.getText().toString());
        ed.putString("dragBrakeTo", brakeToInput.getText().toString());
        ed.putString("dragAccelerateFrom", accelerateFromInput.getText().toString());
        ed.putString("dragAccelerateTo", accelerateToInput.getText().toString());
        ed.putString("dragDistance", accelerateDistanceInput.getText().toString());
        ed.putString("dragTime", accelerateTimeInput.getText().toString());
        // commit writes synchronously, so the inputs are stored before the activity can be killed
        // after pausing.
        ed.commit();
    }
    
    @Override
    protected void onResume() {
        super.onResume(); 
        
        // The defaults apply only while nothing is saved: 60 to 0 for braking, 0 to 60 for drag
        // speed, 0.5 km and 10 s.
        brakeFromInput.setText(preferences.getString("dragBrakeFrom", "60"));
        brakeToInput.setText(preferences.getString("dragBrakeTo", "0"));
        accelerateFromInput.setText(preferences.getString("dragAccelerateFrom", "0"));
        accelerateToInput.setText(preferences.getString("dragAccelerateTo", "60"));
        accelerateDistanceInput.setText(preferences.getString("dragDistance", "0.5"));
        accelerateTimeInput.setText(preferences.getString("dragTime", "10"));
      
        // The units take effect from the next fix, since speedFactor is applied as readings arrive
        // and earlier totals are not rescaled.
        if (app.imperialUnits) {
        	speedGauge.setImperial(true);
			speedFactor = 1.61f;
			speedUnit.setText(" mph");
			speedUnit3.setText(" mph");
			speedUnit4.setText(" mph");
			speedUnit13.setText(" mph");
			speedUnit14.setText(" mph");
			speedUnit2.setText(" mph");
			distanceUnit.setText(" m");
			distanceUnit13.setText(" m");
			distanceUnit5.setText(" m");
			distanceUnit15.setText(" m");
       } else {
        	speedGauge.setImperial(false);
			speedFactor = 1;
			speedUnit.setText(" km/h");
			speedUnit3.setText(" km/h");
			speedUnit4.setText(" km/h");
			speedUnit13.setText(" km/h");
			speedUnit14.setText(" km/h");
			speedUnit2.setText(" km/h");
			distanceUnit.setText(" km");
			distanceUnit13.setText(" km");
			distanceUnit5.setText(" km");
			distanceUnit15.setText(" km");
        }
        speedGauge.setSmooth(app.smoothing);

        // resume location updates
        try {
			// Uses the same listener as onCreate; the platform replaces an earlier request for the
			// same listener rather than adding a second one.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} catch (Exception e) {}
		        
    }

    @Override
    protected void onDestroy() {
    	// The timers repost themselves, so they run on while paused and end only here.
    	stopwatchHandler.removeCallbacks(stopwatchTask);
    	// Stopping the handlers before super ensures no repaint is posted against this activity
    	// after it is destroyed.
    	brakingHandler.removeCallbacks(brakingTask);
    	dragHandler.removeCallbacks(dragTask);
        super.onDestroy();
    }


	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		// Each case shows one layout and hides the other two, so the freestyle layout stays hidden
		// under both tabs.
		switch (tab.getPosition()) {
        case 0:
        	dragLayout.setVisibility(View.VISIBLE);
        	freestyleLayout.setVisibility(View.GONE);
        	brakeLayout.setVisibility(View.GONE);
        	
            break;
        case 1:
        	brakeLayout.setVisibility(View.VISIBLE);
        	dragLayout.setVisibility(View.GONE);
        	freestyleLayout.setVisibility(View.GONE);
            break;
		}
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}
    
}
