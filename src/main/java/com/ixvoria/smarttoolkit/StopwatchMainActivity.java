/*
 * Implements a stopwatch that can also count down from an entered minutes/seconds/milliseconds
 * value and that records laps in a list. The ticker recomputes the current time from system uptime
 * and writes it into the three digital views. The start/stop button posts or removes the ticker
 * and folds each run's elapsed time into accumulated. While running, the reset button records a
 * lap on a background thread; otherwise it calls reset, which rebuilds the lap cursor and adapter.
 * The countdown checkbox and the OK button both change the timing setup and then call reset.
 * Countdown values are saved on pause and restored into the inputs on resume.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class StopwatchMainActivity extends Activity {

	ListView lapList;
	/**
	 * Rows of the lap table are held in memory; reset swaps in a new cursor, so the adapter must
	 * be rebuilt along with it.
	 */
	MatrixCursor lapCursor;
	SimpleCursorAdapter lapAdapter;
	Vibrator vibrator;
	SharedPreferences prefs;

	// Advertisement
	MoPubView adView;

	// Input panels
	LinearLayout countdownLayout;
	CheckBox countdownCheckBox;

	// Display
	DigitalTextView minutesView;
	DigitalTextView secondsView;
	DigitalTextView millisecondsView;
	EditText minutesInput;
	EditText secondsInput;
	EditText millisecondsInput;

	// Buttons
	Button okButton;
	Button startStopButton;
	Button resetButton;

	// Time base
	long startTime = 0;
	/**
	 * The handler is created while the activity is constructed, so it is bound to the main looper
	 * and the ticker can update views directly.
	 */
	Handler handler = new Handler();

	// Timing state and flags
	long elapsed = 0;
	/**
	 * accumulated holds the milliseconds from earlier start/stop runs, while elapsed covers only
	 * the run in progress; their sum feeds current.
	 */
	long accumulated = 0;
	long current = 0;
	boolean running = false;
	boolean countdown = false;

	int countdownMinutes = 0;
	int countdownSeconds = 0;
	int countdownMilliseconds = 0;
	int displayMinutes = 0;
	int displaySeconds = 0;
	int displayMilliseconds = 0;

	// Laps
	int lapMinutes = 0;
	int lapSeconds = 0;
	int lapMilliseconds = 0;
	/**
	 * previousTime is the value current had at the last lap; it starts at 0, or at the countdown
	 * total in countdown mode.
	 */
	long previousTime = 0;
	long lapTime = 0;
	int lapCount = 0;
	/**
	 * Cursor adapters need the "_id" column, and each column maps to the view id at the same index
	 * in viewIds.
	 */
	String[] columns = { "_id", "2", "3", "4", "5", "6", "7" };
	int[] viewIds = { R.id.textViewLap, R.id.textViewLapMinutes,
			R.id.textViewLapSeconds, R.id.textViewLapMiliseconds,
			R.id.textViewLapMinutesTotal, R.id.textViewLapSecondsTotal,
			R.id.textViewLapMilisecondsTotal };

	/**
	 * Each start records one lap, measured from the previous lap, and adds a row built from the
	 * lap time and the last displayed total.
	 */
	class LapThread extends Thread {

		@Override
		public void run() {
			super.run();
			lapCount++;

			// Math.abs keeps laps positive in countdown mode, where current falls. Example:
			// current 125430 and previousTime 60000 give 65430 ms, which is 1 min, 65 % 60 = 5 s
			// and 430 ms.
			lapTime = Math.abs(current - previousTime);
			previousTime = current;

			lapMinutes = (int) (lapTime / (1000 * 60));
			lapSeconds = (int) (lapTime / 1000);
			lapSeconds = lapSeconds % 60;
			lapMilliseconds = (int) (lapTime % 1000);

			runOnUiThread(new Runnable() {
				public void run() {
					lapCursor
							.addRow(new Object[] {
									Integer.toString(lapCount),
									Integer.toString(lapMinutes),
									String.format("%02d", lapSeconds),
									String.format("%03d", lapMilliseconds),
									Integer.toString(displayMinutes),
									String.format("%02d", displaySeconds),
									String.format("%03d", displayMilliseconds) });
					startManagingCursor(lapCursor);
					lapAdapter.notifyDataSetChanged();

				}
			});

		}

	}

	/**
	 * Runs on the handler's thread. current is accumulated + elapsed since the last start. In
	 * countdown mode it is the time left instead. The ticker posts itself again every 1 ms until
	 * current goes negative or the screen is destroyed.
	 */
	private Runnable ticker = new Runnable() {
		public void run() {

			// Calculate elapsed, current time
			elapsed = SystemClock.uptimeMillis() - startTime;
			current = accumulated + elapsed;
			if (countdown) {
				// Example: a countdown of 1 min 30 s 0 ms is 90000; with 12345 ms run, current is
				// 77655.
				current = countdownMinutes * 60 * 1000 + countdownSeconds
						* 1000 + countdownMilliseconds - current;
			}
			// Only a countdown can go below zero, because uptime never decreases. The ticker then
			// vibrates for 2 s, shows zeros and is not posted again.
			if (current < 0) {
				vibrator.vibrate(2000);
				handler.removeCallbacks(ticker);
				startStopButton.setText(R.string.start);
				resetButton.setText(R.string.reset);
				running = false;
				minutesView.setText("0");
				secondsView.setText(String.format("%02d", 0));
				millisecondsView.setText(String.format("%03d", 0));
			} else {

				// Extract minutes and seconds
				displaySeconds = (int) (current / 1000);
				displayMinutes = displaySeconds / 60;
				displaySeconds = displaySeconds % 60;
				displayMilliseconds = (int) (current % 1000);

				// Update views
				minutesView.setText(Integer.toString(displayMinutes));
				secondsView.setText(String.format("%02d", displaySeconds));
				millisecondsView.setText(String.format("%03d",
						displayMilliseconds));

				// Update UI every 1 ms
				handler.postDelayed(this, 1);
			}
		}
	};

	/**
	 * Clears all timing and lap state, starts a new empty lap table, and shows either zero or the
	 * countdown start value.
	 */
	public void reset() {
		startTime = SystemClock.uptimeMillis();
		elapsed = 0;
		accumulated = 0;
		current = 0;
		lapCount = 0;
		// In countdown mode the first lap is measured from the starting value, because current
		// counts down from it.
		previousTime = countdown ? countdownMinutes * 60 * 1000
				+ countdownSeconds * 1000 + countdownMilliseconds : 0;
		// The old cursor is closed and a new cursor and adapter are bound, which empties the list.
		lapCursor.close();
		lapCursor = new MatrixCursor(columns);
		lapAdapter = new SimpleCursorAdapter(this, R.layout.row_laps,
				lapCursor, columns, viewIds, 0);
		lapList.setAdapter(lapAdapter);
		if (countdown) {
			minutesView.setText(Integer.toString(countdownMinutes));
			secondsView.setText(String.format("%02d", countdownSeconds));
			millisecondsView
					.setText(String.format("%03d", countdownMilliseconds));
		} else {
			minutesView.setText(Integer.toString(0));
			secondsView.setText(String.format("%02d", 0));
			millisecondsView.setText(String.format("%03d", 0));
		}
		resetButton.setText(R.string.reset);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(R.layout.stopwatch_activity_main);

		// Initialize preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Create vibrator
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Load banner
		adView = (MoPubView) findViewById(R.id.adView);
		App.loadBanner(this, adView);

		// Load interstitial
		App.showInterstitial(this);

		// Input panels
		countdownLayout = (LinearLayout) findViewById(R.id.layoutCountdown);

		// Lap table
		lapList = (ListView) findViewById(R.id.listViewLaps);
		lapCursor = new MatrixCursor(columns);
		lapAdapter = new SimpleCursorAdapter(this, R.layout.row_laps,
				lapCursor, columns, viewIds, 0);
		lapList.setAdapter(lapAdapter);

		// Display
		minutesView = (DigitalTextView) findViewById(R.id.textViewMinutes);
		secondsView = (DigitalTextView) findViewById(R.id.textViewSeconds);
		millisecondsView = (DigitalTextView) findViewById(R.id.textViewMiliseconds);
		minutesInput = (EditText) findViewById(R.id.editTextMinutes);
		secondsInput = (EditText) findViewById(R.id.editTextSeconds);
		millisecondsInput = (EditText) findViewById(R.id.editTextMiliseconds);

		// Countdown checkbox
		countdownCheckBox = (CheckBox) findViewById(R.id.checkBoxCountdown);
		countdownCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							countdownLayout.setVisibility(View.VISIBLE);
							countdown = true;
						} else {
							countdownLayout.setVisibility(View.GONE);
							countdown = false;
						}
						// Any mode switch stops the ticker; reset then zeroes accumulated and the
						// laps.
						accumulated = accumulated + elapsed;
						handler.removeCallbacks(ticker);
						startStopButton.setText(R.string.start);
						running = false;
						reset();
					}
				});

		// OK button
		okButton = (Button) findViewById(R.id.buttonOK);
		okButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// If parsing fails partway, values already parsed keep their new numbers and the
				// rest keep their old ones; reset still runs afterwards.
				try {
					// Read from input panel
					countdownMinutes = Integer.parseInt(minutesInput.getText()
							.toString());
					countdownSeconds = Integer.parseInt(secondsInput.getText()
							.toString());
					countdownMilliseconds = Integer
							.parseInt(millisecondsInput.getText().toString());
				} catch (Exception e) {
					Toast.makeText(getBaseContext(),
							R.string.wrong_input,
							Toast.LENGTH_LONG).show();
				}

				// Reset, adjust display
				reset();
				// Written in both modes; in stopwatch mode this overwrites the zeros that reset
				// just set.
				minutesView.setText(Integer.toString(countdownMinutes));
				secondsView.setText(String.format("%02d", countdownSeconds));
				millisecondsView
						.setText(String.format("%03d", countdownMilliseconds));
			}
		});

		startStopButton = (Button) findViewById(R.id.buttonStartStop);
		startStopButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));

		startStopButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Stopping adds the elapsed time as of the last tick to accumulated. Starting
				// takes a new startTime so the next run adds on from there, then posts the ticker
				// at once.
				if (running) {

					// Calculate time base
					accumulated = accumulated + elapsed;

					// Remove from queue
					handler.removeCallbacks(ticker);

					// Update buttons
					startStopButton.setText(R.string.start);
					resetButton.setText(R.string.reset);

					running = false;
				} else {

					// New time base
					startTime = SystemClock.uptimeMillis();

					// Execute after 0 ms
					handler.postDelayed(ticker, 0);

					// Update buttons
					startStopButton.setText(R.string.stop);
					resetButton.setText(R.string.lap);

					running = true;
				}
			}
		});

		resetButton = (Button) findViewById(R.id.buttonReset);
		resetButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// While running, this button is labelled as lap and records one; when stopped, it
				// resets.
				if (running) {
					new LapThread().start();
				} else {
					reset();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pro_only, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// The ticker is removed so it doesn't keep reposting itself after the views are gone.
		handler.removeCallbacks(ticker);
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_pro:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro")));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Save preferences
		SharedPreferences.Editor prefsEdit = prefs.edit();
		// Only the countdown setting is kept; onResume reads the same keys with 0 as the default.
		prefsEdit.putInt("stopwatchMinutes", countdownMinutes);
		prefsEdit.putInt("stopwatchSeconds", countdownSeconds);
		prefsEdit.putInt("stopwatchMilliseconds", countdownMilliseconds);
		prefsEdit.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read preferences
		countdownMinutes = prefs.getInt("stopwatchMinutes", 0);
		countdownSeconds = prefs.getInt("stopwatchSeconds", 0);
		countdownMilliseconds = prefs.getInt("stopwatchMilliseconds", 0);

		// These values fill the inputs only; the display shows them after OK or a reset in
		// countdown mode.
		minutesInput.setText(Integer.toString(countdownMinutes));
		secondsInput.setText(String.format("%02d", countdownSeconds));
		millisecondsInput.setText(String.format("%03d", countdownMilliseconds));
	}
}
