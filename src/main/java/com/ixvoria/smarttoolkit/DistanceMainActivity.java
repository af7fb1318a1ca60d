/*
 * Estimates the distance to a point on the ground, and then the height of an object, from the
 * phone's tilt and the camera's known height above the ground, shown over a live camera preview.
 * Accelerometer events feed onSensorChanged, which averages a tilt angle over five samples and,
 * depending on calibrationStep, updates baseDistance or objectHeight. The OK button advances that
 * step, reset returns it to 0, and startCalibration moves it to 10 so that the next OK stores an
 * angle offset. The camera and sensor listener are acquired in onResume and released in onPause,
 * which also persists the camera height and offset. Lengths are kept in metres and turned into
 * feet only for display and input.
 */
package com.ixvoria.smarttoolkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.text.DecimalFormat;

public class DistanceMainActivity extends Activity implements SensorEventListener {

	FrameLayout cameraPreviewLayout;
	private CameraPreview cameraPreview;
	private Camera camera;
	int orientation = 0;
	
	TextView instructionsView;
	TextView heightView;
	TextView distanceView;
	TextView heightUnitView;
	EditText heightEditText;
	Button okButton;
	Button resetButton;
	Button heightOKButton;
	
	private SensorManager sensorManager;
	private Sensor sensor; 
	
	App app;
	double objectHeight = 0.0;
	double baseDistance = 0.0;
	/**
	 * Camera height above the ground, in metres; the height button only accepts values from 0.3 to
	 * 3.0.
	 */
	double cameraHeight = 1.5;
	// 0: measuring distance, 1: measuring height, 2: done, 10: calibrating, 11: calibrated
	int calibrationStep = 0;
	DecimalFormat distanceFormat = new DecimalFormat("#0.0");
	/**
	 * The five latest angle samples, oldest first; they start at zero, so the first readings are
	 * pulled toward 0.
	 */
	float[] pitchHistory = new float[5];
	double currentAngle = 0;
	/**
	 * Radians subtracted from the averaged angle before the distance and height maths.
	 */
	double calibrationOffset = 0;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if(android.os.Build.VERSION.SDK_INT >= 
				android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}  
		
		super.onCreate(savedInstanceState);	
		App.applyLanguage(this);
		setContentView(R.layout.distance_activity_main);
		
		for (int ii = 0; ii < pitchHistory.length; ii++) {
			pitchHistory[ii] = 0;
		}
		
		// Interstitial Ad
		app = ((App) getApplication());
		App.showInterstitial(this);
		
		heightView = (TextView) findViewById(R.id.textViewHeight);
		heightUnitView = (TextView) findViewById(R.id.textViewCameraHeightUnit);
		distanceView = (TextView) findViewById(R.id.textViewDistance);
		instructionsView = (TextView) findViewById(R.id.textViewInstructions);
		heightEditText = (EditText) findViewById(R.id.editTextCameraHeight);
		
		okButton = (Button)findViewById(R.id.buttonOK);
		okButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Step 0 → 1 freezes baseDistance and starts height tracking; 1 → 2 freezes
				// objectHeight and stops the preview; 10 → 11 stores the offset and disables the
				// button until reset or a new calibration. Any other step does nothing.
				if (calibrationStep == 0) {
					calibrationStep = 1;
					instructionsView.setText(R.string.distance_instructions_2);
				} else if (calibrationStep == 1) {
					calibrationStep = 2;
					instructionsView.setText(R.string.measurement_done);
					try {
						camera.stopPreview();
					} catch (Exception e) {;}
				} else if (calibrationStep == 10) {
					// Shifts the offset so the current reading maps to π/4, where baseDistance =
					// cameraHeight·tan(π/4) equals cameraHeight. Example: a reading of 0.9 rad
					// gives an offset of about 0.115.
					calibrationOffset = currentAngle - (Math.PI / 4);					
					calibrationStep = 11;					
					instructionsView.setText(R.string.measurement_done);
					okButton.setClickable(false);
					okButton.setTextColor(Color.GRAY);
				}
			}
		});
		
		
		resetButton = (Button)findViewById(R.id.buttonReset);
		resetButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Reset keeps the calibration offset and camera height; it only restarts the
				// measurement and the preview.
				calibrationStep = 0;
				baseDistance = 0;
				objectHeight = 0;
				instructionsView.setText(R.string.distance_instructions_1);
				okButton.setClickable(true);
				okButton.setTextColor(Color.WHITE);
				heightView.setText(app.imperialUnits ? "0.0 ft" : "0.0 m");
				try {
					camera.startPreview();
				} catch (Exception e) {;}
			}
		});
		
		heightOKButton = (Button)findViewById(R.id.buttonHeightOK);
		heightOKButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		heightOKButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A parse failure falls back to the default height, and imperial input is
				// converted to metres before the range check.
				double tmpCamHeight;
				try {
					tmpCamHeight = Double.parseDouble(heightEditText.getText().toString());
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), 
							R.string.wrong_camera_height, Toast.LENGTH_LONG).show();
					if (app.imperialUnits) {
						heightEditText.setText(
								distanceFormat.format(4.92).replace(',', '.'));
					} else {
						heightEditText.setText(
								distanceFormat.format(1.5).replace(',', '.'));
					}
					// Example: a failed parse in imperial mode gives 4.92, divided by 3.28 to 1.5
					// m, which passes the range check and is stored.
					tmpCamHeight = app.imperialUnits ? 4.92 : 1.5;
				}
				if (app.imperialUnits) {
					tmpCamHeight /= 3.28;
				}
				// An out-of-range value, such as 5 m or 12 ft (about 3.66 m), resets the field but
				// keeps the previous cameraHeight.
				if (!(tmpCamHeight >= 0.3 && tmpCamHeight <= 3.0)) {
					Toast.makeText(getBaseContext(), 
							R.string.wrong_camera_height, Toast.LENGTH_LONG).show();
					if (app.imperialUnits) {
						heightEditText.setText(
								distanceFormat.format(4.92).replace(',', '.'));
					} else {
						heightEditText.setText(
								distanceFormat.format(1.5).replace(',', '.'));
					}
				} else {
					cameraHeight = tmpCamHeight;
				}
			}
		});
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);		
		
		// The help dialog appears on every creation; its positive button starts calibration.
		showHelpDialog();
	}

	void startCalibration() {
		calibrationStep = 10;
		okButton.setClickable(true);
		okButton.setTextColor(Color.WHITE);		
		// The instruction text quotes the height exactly as shown in the field and its unit label.
		String actualCamHeight = heightEditText.getText().toString()
				+ " " + heightUnitView.getText().toString();
		instructionsView.setText(
				getString(R.string.calibration_instructions_1) 
				+ " " + actualCamHeight 
				+ " " + getString(R.string.calibration_instructions_2) 
				+ " " + actualCamHeight
				+ " " + getString(R.string.calibration_instructions_3));
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Get the persisted data
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());		
		// getFloat throws if a key holds another type; the current field values then stay.
		try {
			cameraHeight = preferences.getFloat("cameraHeight", 1.5f);
			calibrationOffset = preferences.getFloat("thirdCorrection", 0);
		} catch (Exception e) {
			;
		}
		
		try {
			// A new camera and preview are created on each resume and torn down in onPause. Any
			// failure here shows an error dialog, and the sensor listener below is still
			// registered.
			camera = CameraHelper.getCameraInstance(false);
			cameraPreview = new CameraPreview(this, camera, 
					CameraHelper.getCameraId(), orientation);
			cameraPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);
			cameraPreviewLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
						// Tapping the preview requests a single focus pass; errors are ignored.
						camera.autoFocus(null);
					} catch (Exception e) {;}
				}
			});
			cameraPreviewLayout.addView(cameraPreview);	
			setContinuousFocus();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_support)
			.setCancelable(true)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		// Toggle between metric and imperial
		if (app.imperialUnits) {
			heightEditText.setText(
					distanceFormat.format(cameraHeight * 3.28).replace(',', '.'));
			heightUnitView.setText("ft");
		} else {
			heightEditText.setText(
					distanceFormat.format(cameraHeight).replace(',', '.'));
			heightUnitView.setText("m");
		}
		
		// Register again this listener
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		
		super.onResume();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		// Stops sensor updates while paused; onResume registers the listener again.
		sensorManager.unregisterListener(this);
    	
		if (camera != null) {
	    	camera.stopPreview();
	    	camera.release();
	        camera = null;
	        // Removing the preview keeps the next onResume from stacking a second one.
	        cameraPreviewLayout.removeAllViews();
		}
	    
		// Persisted data
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor prefEditor = preferences.edit();
		// Stored as floats to match the getFloat reads in onResume.
		prefEditor.putFloat("cameraHeight", (float) cameraHeight);
		prefEditor.putFloat("thirdCorrection", (float) calibrationOffset);
		prefEditor.putString("units", app.imperialUnits ? "I" : "M");
		prefEditor.commit();
		
		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { 
			// Gravity components of x, y and z acceleration
			float gx = event.values[0];
			float gy = event.values[1];
			float gz = event.values[2];	
			
			// Derive the z component from gravity when it reads zero
			if (gz == 0) {
				// If z reads exactly 0, it is rebuilt as sqrt(|9.8² − gx² − gy²|); the abs keeps
				// the root real when the other two axes together exceed 9.8.
				gz = (float) Math.sqrt(
					Math.abs(Math.pow(9.8, 2) 
						- Math.pow(gx, 2) - Math.pow(gy, 2)));
			}
				
			// Exchange phone axis when landscape mode
			if (getDisplayOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				// When the display's natural orientation is landscape, the axes are turned a
				// quarter turn: new x = old y, new y = −old x.
				float gyGlob = gx * -1;
				float gxGlob = gy;
				gx = gxGlob;
				gy = gyGlob;
			}
			
			// Calculate the angles
			double pitch, roll, phi;						
			pitch = Math.atan(gx / 
					Math.sqrt(Math.pow(gy, 2) + Math.pow(gz, 2)));
			roll = Math.atan(gy / 
					Math.sqrt(Math.pow(gx, 2) + Math.pow(gz, 2)));
			// phi is the angle of the z axis above the horizontal plane: lying flat face up gives
			// π/2, standing upright gives 0.
			phi = Math.atan(gz / 
					Math.sqrt(Math.pow(gx, 2) + Math.pow(gy, 2)));
			
			float sum = 0;
			
			// Lowpass Filter
			for (int ii = 0; ii < pitchHistory.length - 1; ii++) {
				pitchHistory[ii] = pitchHistory[ii + 1];
				sum += pitchHistory[ii];
			}
			pitchHistory[pitchHistory.length - 1] = (float)phi;
			double avg = (float) (sum + phi) / pitchHistory.length;
			currentAngle = avg;
			
			// Calculate distance from the camera to the object (baseDistance)
			pitch = avg - calibrationOffset;			
			// Until the 1st click
			if (calibrationStep == 0 && 
					pitch > 0.0 && pitch < (Math.PI / 2) && roll > 0) {
				// Ground distance is h·tan(π/2 − pitch) = h / tan(pitch), computed only for 0 <
				// pitch < π/2 and positive roll. Example: h 1.5 m and pitch π/4 give 1.5 m; pitch
				// π/6 gives about 2.6 m.
				baseDistance = cameraHeight * Math.tan((Math.PI / 2) - pitch);	
			} 
			// Until the 2nd click (Calculate object height (objectHeight))
			else if (calibrationStep == 1 && roll > 0) {
				// Example: baseDistance 3 m, camera 1.5 m. pitch −π/4 gives 3·1 + 1.5 = 4.5 m;
				// pitch π/8 gives −3·0.414 + 1.5 ≈ 0.26 m.
				objectHeight = baseDistance * Math.tan(Math.abs(pitch));	// Flip negative angles
				if (pitch > 0) {
					objectHeight *= -1.00;	// Change sign to calculate negative heights
				}
				objectHeight += cameraHeight;
			}
		}
		
		// Refresh the screen
		if (app.imperialUnits) {
			// Runs for every event, even outside steps 0 and 1, redrawing the frozen values; 3.28
			// converts metres to feet.
			distanceView.setText(
					distanceFormat.format(baseDistance * 3.28).replace(',', '.') + " ft");
			heightView.setText(
					distanceFormat.format(objectHeight * 3.28).replace(',', '.') + " ft");
		} else {
			distanceView.setText(
					distanceFormat.format(baseDistance).replace(',', '.') + " m");
			heightView.setText(
					distanceFormat.format(objectHeight).replace(',', '.') + " m");
		}
	}
	
	public int getDisplayOrientation() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Configuration config = getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();
		// Rotation 0 or 2 with a landscape configuration, or 1 or 3 with a portrait one, means the
		// display's natural orientation is landscape, which is the case reported as LANDSCAPE.
		if (((rotation == 0 || rotation == 2) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE) || 
			((rotation == 1 || rotation == 3) && 
				config.orientation == Configuration.ORIENTATION_PORTRAIT))
		{
			return Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.distance_speed, menu);
    	return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
		   case R.id.menu_settings:
			   intent = new Intent(this,PrefsActivity.class);
			   startActivity(intent);
			   break;
		   case R.id.menu_calibrate:
			   startCalibration();
			   break;
		   case R.id.menu_reset_calibration:
			   // Clears only the offset; the step and the current measurement are untouched.
			   calibrationOffset = 0;
			   break;
		   case R.id.menu_help:
			   showHelpDialog();
			   break;
		   case R.id.menu_pro:
			   intent = new Intent(Intent.ACTION_VIEW, 
					   Uri.parse("https://play.google.com/store/apps/details?id=com.example.proapp"));
			   startActivity(intent);
			   break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	void showHelpDialog() {
		View viewContent = LayoutInflater.from(this).inflate(R.layout.alert_distance, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(viewContent)
		.setMessage(R.string.distance_help)
		.setCancelable(true)
		.setPositiveButton(R.string.calibrate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startCalibration();
				dialog.cancel();
			}
		})
		.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setContinuousFocus() {
    	try {
	    	Camera.Parameters parameters = camera.getParameters();
	        // Continuous-picture focus is preferred on API 14 and up, continuous-video otherwise;
	        // if neither is supported, the parameters are written back unchanged. Any camera error
	        // is ignored.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
	        	parameters.getSupportedFocusModes().contains(
	        		Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
	            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	        } else if (parameters.getSupportedFocusModes().contains(
	        		Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
	        	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	        }
	        camera.setParameters(parameters);
    	} catch (Exception e) {;}
    }
}
