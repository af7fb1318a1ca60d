/*
 * Shows ambient temperature, relative humidity and pressure from device sensors, and falls back to
 * the battery temperature broadcast when no temperature sensor exists. Listeners and the battery
 * receiver are registered in onResume and removed in onPause. Temperature readings from either
 * source are stored in temperature and drawn by refreshTemperature in the current unit. Tapping
 * the temperature toggles the app-wide Fahrenheit flag, saves it to preferences and redraws. A
 * dialog warns when any of the three sensor types is missing.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class ThermometerMainActivity extends Activity implements
		SensorEventListener {

	// Advertisement
	MoPubView adView;
	/**
	 * Non-null only between onResume and onPause, and then only when no temperature sensor was
	 * found.
	 */
	private BatteryReceiver batteryReceiver;

	// Views
	TextView temperatureView;
	TextView unitView;
	LinearLayout temperatureLayout;
	TextView humidityView;
	TextView pressureView;
	App app;
	/**
	 * Values of -1000 or less mean no reading yet, and refreshTemperature then shows "/".
	 */
	double temperature = -1000;
	private SensorManager sensorManager;
	private Sensor temperatureSensor;
	private Sensor humiditySensor;
	private Sensor pressureSensor;

	private class BatteryReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The battery reports tenths of a degree Celsius, so 312 becomes 31.2. The default of
			// -10001 becomes -1000.1, which falls under the sentinel and shows "/".
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
					-10001) / 10f;
			refreshTemperature();
		}
	}

	private void refreshTemperature() {
		if (temperature > -1000) {
			// 9 / 5.0 keeps the division in floating point; for example, 25 °C gives 1.8 * 25 + 32
			// = 77 °F.
			double temp = app.fahrenheit ? 9 / 5.0 * temperature + 32
					: temperature;
			temperatureView.setText(Integer.toString((int) Math.round(temp)));
		} else {
			temperatureView.setText("/");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(R.layout.thermometer_activity_main);

		app = ((App) getApplication());

		// Ad
		adView = (MoPubView) findViewById(R.id.adView);
		App.loadBanner(this, adView);

		// Load interstitial
		App.showInterstitial(this);

		// Views
		temperatureView = (TextView) findViewById(R.id.textViewTemperature);
		unitView = (TextView) findViewById(R.id.textViewTemperatureUnit);
		humidityView = (TextView) findViewById(R.id.textViewHumidity);
		pressureView = (TextView) findViewById(R.id.textViewPressure);
		temperatureLayout = (LinearLayout) findViewById(R.id.linearLayoutTemperature);
		temperatureLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext()).edit();
				// The flag is flipped before refreshTemperature so the redraw uses the new unit,
				// and the choice is then saved as "C" or "F".
				if (app.fahrenheit) {
					app.fahrenheit = false;
					unitView.setText("°C");
					refreshTemperature();
					editor.putString("temperature_units", "C");
				} else {
					app.fahrenheit = true;
					unitView.setText("°F");
					refreshTemperature();
					editor.putString("temperature_units", "F");
				}
				editor.commit();
			}
		});

		// Create sensor manager
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		temperatureSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		humiditySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		// The warning appears if any one of the three sensors is missing, even though readings
		// from the others are still shown.
		if ((temperatureSensor == null)
				|| (humiditySensor == null)
				|| (pressureSensor == null)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_sensors)
					.setCancelable(true)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		// Without an ambient sensor, the older TYPE_TEMPERATURE sensor is tried; if that is also
		// null, onResume uses the battery receiver.
		if (temperatureSensor == null) {
			temperatureSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_pro:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro"));
			startActivity(intent);
			break;
		case R.id.menu_settings:
			intent = new Intent(this, TemperaturePrefsActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		// Clearing the reference keeps a later pause from unregistering the same receiver twice.
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception thrown while registering is caught and ignored, so the unit label and the
		// temperature display are still updated below.
		try {
			// Use temperature sensor, if available
			if (temperatureSensor != null) {
				sensorManager.registerListener(this, temperatureSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				// Else use battery manager
				batteryReceiver = new BatteryReceiver();
				registerReceiver(batteryReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			}
			if (humiditySensor != null) {
				sensorManager.registerListener(this, humiditySensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			if (pressureSensor != null) {
				sensorManager.registerListener(this, pressureSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}

		// Set units
		unitView.setText(app.fahrenheit ? "°F" : "°C");

		// Refresh temperature
		refreshTemperature();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		// Both temperature sensor types are accepted, because either may have been chosen in
		// onCreate. Humidity and pressure are rounded to whole numbers.
		if ((event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE)
				|| (event.sensor.getType() == Sensor.TYPE_TEMPERATURE)) {
			temperature = event.values[0];
			refreshTemperature();
		} else if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
			humidityView.setText(Integer.toString(Math.round(event.values[0])));
		} else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
			pressureView.setText(Integer.toString(Math.round(event.values[0])));
		}
	}
}
