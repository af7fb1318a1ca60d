/*
 * Turns the device into a speed gun: it estimates the ground distance to the point the camera is
 * aimed at from the accelerometer tilt and the camera height, and its compass bearing from the
 * magnetic or orientation sensor. onSensorChanged keeps distance, pitch and azimuth current. A
 * press of the main button records a start distance and bearing, and measureTask then polls every
 * 500 ms. It finds the straight-line distance the target has moved between the two sightings by
 * the law of cosines and divides it by the elapsed time. The state field drives the buttons;
 * calibration offsets pitch so that aiming at a point one camera height away reads 45°, and
 * height, calibration and rotation are saved in onPause and reloaded in onResume.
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.text.DecimalFormat;

public class SpeedGunMainActivity extends Activity implements SensorEventListener { 
	TextView speedText;
	TextView cameraHeightUnitText;
	TextView distanceText;
	TextView instructionsText;
	Button buttonCalibrate;
	Button buttonHeightOk;
	Button buttonReset;
	FrameLayout cameraContainer;
	EditText cameraHeightInput;
	
	private Camera camera;
	private CameraPreview cameraPreview;
	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	private Sensor magneticSensor;
	private Sensor orientationSensor;
	
	App app;
	
	/**
	 * Raw sensor buffers for the rotation-matrix path, which only KitKat and later use; gravity
	 * and geomagnetic are filled by separate events, so each keeps the last reading of its sensor.
	 */
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] rotationMatrix = new float[9];
	float[] orientationAngles = new float[3];
	
	/**
	 * Display rotation read from preferences and passed to the camera preview.
	 */
	int rotationSetting = 0;
	/**
	 * Current ground distance in metres to the aimed point, updated only while the tilt is within
	 * the usable range.
	 */
	double distance = 0;
	double cameraHeight = 1.5;
	/**
	 * Bearing in degrees, 0 to 360.
	 */
	double azimuth = 0;
	double initialDistance = 0;
	double initialAzimuth = 0;
	int state = 0;  // 0=ready 1=measuring 2=measured 10=set-up 11=calibrated
	DecimalFormat distanceFormat = new DecimalFormat("#0.0"); 
	/**
	 * Start of the running measurement, in milliseconds.
	 */
	long startTime = 0;
	/**
	 * Created on the UI thread, so measureTask runs there and may touch the views.
	 */
	Handler handler = new Handler();
	/**
	 * Last five pitch samples; pitch is their mean.
	 */
	float[] tiltHistory = new float[5];  // try to smooth the signal
	/**
	 * Smoothed tilt in radians: 0 with the camera level, π/2 with it pointing straight down.
	 */
	double pitch = 0;
	double angleCorrection = 0;  // in radians
	/**
	 * Stops the compass prompt being shown on every resume of this instance; it is not saved, so a
	 * new instance shows it again.
	 */
	boolean compassPromptShown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(R.layout.speed_gun_activity_main);
		
		for(int i=0;i<tiltHistory.length;i++) {
			tiltHistory[i] = 0;
		}
		
		app = (App)getApplication();
		App.showInterstitial(this);
		
		// set-up views
		
		speedText = (TextView) findViewById(R.id.textViewSpeed);
		cameraHeightUnitText = (TextView) findViewById(R.id.textViewCameraHeightUnit);
		distanceText = (TextView) findViewById(R.id.textViewDistance);
		instructionsText = (TextView) findViewById(R.id.textViewInstructions);
		cameraHeightInput = (EditText) findViewById(R.id.editTextCameraHeight);
		
		buttonCalibrate = (Button) findViewById(R.id.buttonOK);
		buttonCalibrate.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		buttonCalibrate.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Ready state starts a measurement: the current distance and bearing become the
		    	// reference, the task is posted at once, and the button is greyed out so a second
		    	// press cannot restart the reference.
		    	if(state==0) {
		    		state = 1;
			    	instructionsText.setText(R.string.speed_instructions_2);
			    	initialAzimuth = azimuth;
			    	initialDistance = distance;
			    	startTime = System.currentTimeMillis();
			    	handler.postDelayed(measureTask,0);
			    	buttonCalibrate.setClickable(false);
					buttonCalibrate.setTextColor(Color.GRAY);
		    	}
		    	
		    	// In calibration the user aims at a point one camera height away, where the true
		    	// pitch is π/4. The difference is stored as the correction. For example, a reading
		    	// of 0.85 rad gives a correction of about 0.065 rad.
		    	if(state==10) {
		    		angleCorrection  = pitch - Math.PI/4;
		    		state = 11;
		    		instructionsText.setText(R.string.measurement_done);
		    		buttonCalibrate.setClickable(false);
		    		buttonCalibrate.setTextColor(Color.GRAY);
		    	}
		    }
		});
		
		buttonReset = (Button) findViewById(R.id.buttonReset);
		buttonReset.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		buttonReset.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Returns to ready from any state, including mid-calibration, and ends a running
		    	// measurement. The preview is restarted because a finished measurement stops it.
		    	state = 0;
		    	handler.removeCallbacks(measureTask);
		    	buttonCalibrate.setClickable(true);
		    	buttonCalibrate.setTextColor(Color.WHITE);
		    	distance = 0;
		    	instructionsText.setText(R.string.speed_instructions_1);
		    	if(app.imperialUnits) {
		    		speedText.setText("0 mph");
		    		distanceText.setText("0 ft");
		    	} else {
		    		speedText.setText("0 km/h");
		    		distanceText.setText("0 m");
		    	}
		    	try {
			    	camera.startPreview();
		    	} catch (Exception ex) {
		    	}
		    }
		});
		
		buttonHeightOk = (Button) findViewById(R.id.buttonHeightOK);
		buttonHeightOk.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		buttonHeightOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				double newHeight;
				try {
					// DecimalFormat writes the locale's decimal separator, which is why the field
					// text is always written with '.' so that parseDouble can read it back.
					newHeight = Double.parseDouble(cameraHeightInput.getText().toString());
				} catch (Exception ex) {
					Toast.makeText(getBaseContext(), R.string.wrong_camera_height, Toast.LENGTH_LONG).show();
					if(app.imperialUnits) {
						cameraHeightInput.setText( distanceFormat.format(4.92).replace(',', '.') );
					} else {
						cameraHeightInput.setText( distanceFormat.format(1.5).replace(',', '.') );
					}
					// After a parse failure the default is used. In imperial mode 4.92 ft becomes
					// 1.5 m below.
					newHeight = app.imperialUnits ? 4.92 : 1.5;
				}
				
				if(app.imperialUnits) {
					// cameraHeight is always kept in metres, using 3.28 ft per metre.
					newHeight = newHeight / 3.28;
				}
				
				// Only 0.3 to 30 m is accepted. Outside it the old cameraHeight stays, but the
				// field is reset to the default text.
				if(newHeight>=0.3 && newHeight<=30) {  // sanity check
					cameraHeight = newHeight;
				} else {
					Toast.makeText(getBaseContext(), R.string.wrong_camera_height, Toast.LENGTH_LONG).show();
					if(app.imperialUnits) {
						cameraHeightInput.setText( distanceFormat.format(4.92).replace(',', '.') );
					} else {
						cameraHeightInput.setText( distanceFormat.format(1.5).replace(',', '.') );
					}
				}
			}
		});
		
		// The accelerometer gives tilt. The magnetic sensor (KitKat and later) or the orientation
		// sensor (older) gives bearing. Registration happens in onResume.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		showHelpDialog();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.distance_speed, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Enters calibration mode; the correction itself is taken on the next press of the main
		// button.
		case R.id.menu_calibrate:
			calibrate();
			break;
		// Clears the offset without changing state; onPause saves the cleared value.
		case R.id.menu_reset_calibration:
			angleCorrection = 0;
			break;
		case R.id.menu_help:
			showHelpDialog();
			break;
		case R.id.menu_settings:
			intent = new Intent(this, PrefsActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_pro:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro"));
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Switches to state 10 and re-enables the main button even if a result is showing. The
	 * instructions quote the height field and its unit twice so the user knows how far away to
	 * aim.
	 */
	void calibrate() {
		state = 10;
		buttonCalibrate.setClickable(true);
    	buttonCalibrate.setTextColor(Color.WHITE);
    	String dims = cameraHeightInput.getText().toString() + " " + cameraHeightUnitText.getText().toString();
	    instructionsText.setText(
    		getString(R.string.calibration_instructions_1) + " " +
	    	dims + " " +
	    	getString(R.string.calibration_instructions_2) + " " +
	    	dims + " " + 
	    	getString(R.string.calibration_instructions_3)
	    );
	}
	
	@Override
	protected void onPause() {
		// The camera is released so other apps can open it, and a running measurement waits
		// for onResume. Preview views are removed because onResume adds a new one each time.
		sensorManager.unregisterListener(this);
		handler.removeCallbacks(measureTask);
		if (camera != null) {
			 camera.stopPreview();
			 camera.release();
			 camera = null;
			 cameraContainer.removeAllViews();
		}
		// Height is saved in metres and the calibration offset in radians under "thirdCorrection";
		// commit writes synchronously before the pause finishes.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putInt("distanceRotation", rotationSetting);
		editor.putFloat("cameraHeight", (float)cameraHeight);
		editor.putFloat("thirdCorrection", (float)angleCorrection);
		editor.putString("units", app.imperialUnits? "I" : "M");
		editor.commit();
		super.onPause();
	}

	@Override
	protected void onResume() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// If a stored value cannot be read, the fields keep their current values.
		try {
			rotationSetting = prefs.getInt("distanceRotation", 0);
			cameraHeight = prefs.getFloat("cameraHeight",1.5f);
			angleCorrection = prefs.getFloat("thirdCorrection",0);
		} catch (Exception ex) {
		}
		
		// If opening the camera or building the preview throws, an error dialog is shown and the
		// sensors still run, so distance and speed still work without a picture.
		try {
			camera = CameraHelper.getCameraInstance(false);
	    	cameraPreview = new CameraPreview(SpeedGunMainActivity.this, camera, CameraHelper.getCameraId(), rotationSetting);
	    	(cameraContainer = (FrameLayout) findViewById(R.id.camera_preview)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
				        // Tapping the preview asks for a single autofocus; errors, such as having
				        // no camera, are ignored.
				        camera.autoFocus(null);
					} catch (Exception ex) {
					}
				}
			});
	    	cameraContainer.addView(cameraPreview);
	    	enableContinuousFocus();
		} catch (Exception ex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SpeedGunMainActivity.this);
	    	builder.setMessage(R.string.error_support)
	    	.setCancelable(true)
	    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
	    	});
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
		}
    	
    	// The field shows the stored metres converted to the current unit, e.g. 1.5 m shows as
    	// "4.9" ft.
    	if(app.imperialUnits) {
    		cameraHeightInput.setText( distanceFormat.format(cameraHeight*3.28).replace(',', '.') );
    		cameraHeightUnitText.setText("ft");
    	} else {
    		cameraHeightInput.setText( distanceFormat.format(cameraHeight).replace(',', '.') );
    		cameraHeightUnitText.setText("m");
    	}
    	
		// All registrations must succeed: the accelerometer plus the bearing sensor chosen for
		// this API level. A missing sensor shows the error dialog instead of the compass prompt.
		boolean sensorOk = sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			sensorOk = sensorOk && sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
		} else {
			sensorOk = sensorOk && sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
		}
		if(!sensorOk) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SpeedGunMainActivity.this);
	    	builder.setMessage(R.string.error_sensors)
	    	.setCancelable(true)
	    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
	    	});
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
		} else if(!compassPromptShown) {
            LayoutInflater linf = LayoutInflater.from(this);
            final View layout = linf.inflate(R.layout.alert_compass_calibrate,null);
            
    		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder.setView(layout)
    		.setMessage(R.string.calibrate_compass)
    	    .setCancelable(true)
    	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	    		dialog.cancel();
    	    		compassPromptShown = true;
    	        }
    	    });
    		AlertDialog dialog = dialogBuilder.create();
    		dialog.show();
    		// Set here as well as in the button, so that a dialog dismissed another way is not
    		// shown again on the next resume.
    		compassPromptShown = true;
		}
		// A measurement that onPause held goes on polling.
		if(state==1) {
			handler.postDelayed(measureTask,0);
		}
		super.onResume();
	}
	
    @Override
	public void onSensorChanged(SensorEvent event) {
    	Sensor s = event.sensor;
       	if (s.getType() == Sensor.TYPE_ACCELEROMETER) {
    	       		
    	   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    	   			// Only needed for the rotation matrix, which older API levels do not use.
    	   			System.arraycopy(event.values, 0, gravity, 0, gravity.length);
    	   		}
    	   		
    	   		float x,y,z;
    			x = event.values[0];
    			y = event.values[1];
    			z = event.values[2];
    			// If z reads exactly 0, it is rebuilt from 9.8 m/s² of gravity, e.g. x=0 and y=6
    			// give z≈7.75. abs keeps the root real when x and y together exceed 9.8.
    			if(z==0) { // derive z from gravity when the sensor reports 0
    				z = (float) Math.sqrt(Math.abs(Math.pow(9.8,2) - Math.pow(x,2) - Math.pow(y,2)));
    			}
    			// Turns the axes a quarter turn so that y still runs along the display's vertical.
    			if(getDeviceOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
    				float temp = x;
    				x = y;
    				y = -temp;
    			}
    			
    			double tiltX = Math.atan(x / Math.sqrt(Math.pow(y,2) + Math.pow(z,2)));
    			double tiltY = Math.atan(y / Math.sqrt(Math.pow(x,2) + Math.pow(z,2)));
    			// Angle of gravity out of the screen plane. It is 0 when the device stands upright
    			// and π/2 when it lies flat with the camera down.
    			double tiltZ = Math.atan(z / Math.sqrt(Math.pow(x,2) + Math.pow(y,2)));
    			
    			float sum = 0;
    			// Shifts the window left while summing the four kept samples; adding the new
    			// sample gives a five-sample mean, e.g. 0.4,0.4,0.4,0.4 plus 0.6 gives 0.44.
    			for(int i=0;i<tiltHistory.length-1;i++) {
    				tiltHistory[i] = tiltHistory[i+1];
    				sum += tiltHistory[i];
    			}
    			tiltHistory[tiltHistory.length-1] = (float) tiltZ;
    			pitch = (float)(sum + tiltZ)/tiltHistory.length;
    			
    			// The distance only updates when the corrected pitch is strictly between 0 and π/2
    			// and the top of the device is up. Otherwise the last value stays. With a height
    			// of 1.5 m and 30° corrected pitch, it gives 1.5·tan 60° ≈ 2.6 m.
    			if(pitch - angleCorrection>0 && pitch - angleCorrection<Math.PI/2 && tiltY>0) {
    				distance = cameraHeight * Math.tan(Math.PI/2 - (pitch - angleCorrection));
    			}
    			
       	} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && s.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
       		System.arraycopy(event.values, 0, geomagnetic, 0, geomagnetic.length);
	    }
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	// If the matrix cannot be built, the method returns early and azimuth keeps its last
	    	// value; the tilt work above has already run.
	    	boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
	    	if (!success) {
	    	   return;
	    	}
	    	SensorManager.getOrientation(rotationMatrix, orientationAngles);
	    	// getOrientation gives −π to π; adding 2π and taking the remainder maps it to 0 to 2π,
	    	// e.g. −π/2 becomes 270°.
	    	azimuth = (float)Math.toDegrees((orientationAngles[0] + 2*Math.PI)%(2*Math.PI));
    	} else {
    		if(s.getType() == Sensor.TYPE_ORIENTATION) {
    			// Old-style orientation events give azimuth in degrees directly.
    			azimuth = event.values[0];
    		}
    	}

	}
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {	
	}
	
	/**
	 * The local constants equal Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, so
	 * callers compare the result with those. It returns landscape when the rotation and
	 * configuration disagree, e.g. rotation 0 with a landscape configuration.
	 */
	public int getDeviceOrientation() {  
		final int SCREEN_ORIENTATION_PORTRAIT = 1;  
		final int SCREEN_ORIENTATION_LANDSCAPE = 2;  
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		Configuration configuration = this.getResources().getConfiguration();  
		int rotation = windowManager.getDefaultDisplay().getRotation();  
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)  
		    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT))   
		{  
		    return SCREEN_ORIENTATION_LANDSCAPE;  
		}
		else {  
		    return SCREEN_ORIENTATION_PORTRAIT;  
		} 
	} 

	private Runnable measureTask = new Runnable() {
		public void run() {
			long now = System.currentTimeMillis();
			long dt = now - startTime;
			// Law of cosines over the two sightings. For example, 20 m at the start, 20 m now and
			// bearings 60° apart give a²=400+400−800·0.5=400, so 20 m moved. The cosine is even,
			// so the abs changes nothing.
			double a = Math.pow(initialDistance,2) + Math.pow(distance, 2) - 2*initialDistance*distance*Math.cos(Math.abs((azimuth-initialAzimuth)%360) * 2 * Math.PI / 360.0);
			double delta = Math.sqrt(a);
			// Metres per millisecond times 3600 is km/h; for example, 20 m in 2000 ms gives 36
			// km/h.
			double speed = (delta/(double)dt)*3600;
			if(dt>1000) {  // show values after the first second
				if(app.imperialUnits) {
					distanceText.setText(Integer.toString((int)Math.round(delta*3.28))  + " ft");
					// 1.61 km per mile and 3.28 ft per metre, matching the conversions used
					// elsewhere in the activity.
					speedText.setText(Integer.toString((int)Math.round(speed/1.61))  + " mph");
				} else {
					distanceText.setText(Integer.toString((int)Math.round(delta))  + " m");
					speedText.setText(Integer.toString((int)Math.round(speed))  + " km/h");
				}
			}
			// Measuring ends only after 2 s, and only once the target has clearly moved. Example:
			// with a start distance of 20 m it stops when the distance leaves 14–26 m or the
			// bearing turns past 20° either way, also across north (355° to 5° is 10°).
			if(
				dt>2000 && (
					Math.abs(distance-initialDistance)>0.3*initialDistance  // stop when the distance changed by more than 30%
					||
					180-Math.abs(Math.abs(azimuth-initialAzimuth)-180)>20  // or the bearing by more than 20 degrees
				)
			) {
				try {
					// Stopping the preview freezes the last frame behind the result; Reset
					// restarts it.
					camera.stopPreview();
				} catch (Exception ex) {
				}
				state = 2;
				String s = "";
				if(app.imperialUnits) {
					s = Integer.toString((int)Math.round(speed/1.61))  + " mph @ " + Integer.toString((int)Math.round(delta*3.28))  + " ft";
				} else {
					s = Integer.toString((int)Math.round(speed))  + " km/h @ " + Integer.toString((int)Math.round(delta))  + " m";
				}
		    	instructionsText.setText(getString(R.string.speed_instructions_3) + " " + s);
			} else {
				// Keeps polling while still measuring; onPause removes this callback and onResume
				// posts it again when state is 1.
				handler.postDelayed(this, 500);  // try again in 500ms
			}
		}
	};
	
	@SuppressLint("NewApi")
	private void enableContinuousFocus() {
		try {
			Camera.Parameters params = camera.getParameters();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
			} else {
				if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
			}
			camera.setParameters(params);
		} catch (Exception ex) {
		}
	}
	
    /**
     * Shown on each creation. Its Calibrate button goes straight into calibration mode; OK just
     * closes it.
     */
    void showHelpDialog() {
    	LayoutInflater inflater = LayoutInflater.from(SpeedGunMainActivity.this);
        final View alertLayout = inflater.inflate(R.layout.alert_distance, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(SpeedGunMainActivity.this);
		builder.setView(alertLayout)
		.setMessage(R.string.speed_gun_help)
		.setCancelable(true)
		.setPositiveButton(R.string.calibrate, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   calibrate();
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

}
