/*
 * Shows a camera preview with three bubble images and two angle labels that follow accelerometer
 * tilt, so the device can be lined up against what the camera sees. onResume opens the camera,
 * attaches a preview and registers the accelerometer listener. onPause undoes all of that and
 * saves the calibration offsets, so the two methods must stay paired. Each onSensorChanged call
 * subtracts the stored X and Z offsets and swaps axes on naturally landscape devices. It then
 * smooths the rounded angles over five samples for the labels and moves the bubbles by the
 * unsmoothed angles. onCreate sets App's shared skipLevelInterstitial flag, which
 * LevelMainActivity reads on its next creation.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import java.text.DecimalFormat;

public class LaserLevelMainActivity extends Activity implements SensorEventListener {
    ImageView horizontalBubble;
    ImageView verticalBubble;
    ImageView centralBubble;
    TextView horizontalLabel;
    TextView verticalLabel;
    Button calibrateButton;
    Button resetButton;
    private Camera camera;
    FrameLayout cameraPreviewLayout;
    private CameraPreview cameraPreview;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    App app;
    MoPubView adView;
    /**
     * Rotation passed to CameraPreview; nothing in this class changes it from 0.
     */
    int cameraRotation=0;
    /**
     * Screen density read in onCreate; every bubble offset is multiplied by it, so the pixel
     * distances grow with density.
     */
    int dpi=160;
    /**
     * Offsets subtracted from raw X and Z readings. The calibrate button sets them, reset zeroes
     * them, and they are saved in onPause and reloaded in onResume.
     */
    double xCorrection=0;
    double zCorrection=0;
    /**
     * Latest raw readings, with Z possibly reconstructed, kept so the calibrate button can capture
     * them.
     */
    float accelX=0;
    float accelY=0;
    float accelZ=0;
    /**
     * Five-slot history of rounded angles for the labels. yAngles takes its length from xAngles so
     * both always shift in step.
     */
    float[] xAngles=new float[5];
    float[] yAngles=new float[xAngles.length];
    DecimalFormat df = new DecimalFormat("#0.0");

    // controleaza autofocusul
    private void enableContinuousFocus(){
    
	        	// Prefers continuous-picture focus on API 14 and above and falls back to
	        	// continuous-video; if neither is supported, the current mode is written back
	        	// unchanged. Any exception, including one from a null camera, is swallowed, so the
	        	// preview still runs without continuous focus.
	        	try {
	    			Camera.Parameters params = camera.getParameters();
	    			if(Build.VERSION.SDK_INT >=14 && params.getSupportedFocusModes().contains(

	    					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){  
	    					// Autofocus mode is supported 
	    					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE); 
		    			} else 
		    				if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
	    						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		    			}
	    			camera.setParameters(params);
	    			}catch(Exception e) {
	    				// ignore
	    			}

    }
    
    // returneaza orientarea ecranului dispozitivului portrait sau landscape
    public int getDeviceOrientation(){
		// Reports the device's natural orientation, not its current one. A landscape configuration
		// at rotation 0 or 180, or a portrait one at 90 or 270, means the unrotated device is
		// landscape. Example: a phone turned sideways reports ROTATION_90 with a landscape
		// configuration, so the result stays portrait.
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();    
        int orientation;
        
        // Search for the natural position of the device
        if(configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE &&
           (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ||
           configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT &&
           (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
            // Natural position is Landscape
        	orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
        	// Natural position is Portrait
        	orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        
        return orientation;
  
	}
 

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Window features must be requested before any content is set, so this comes ahead of
      // setContentView.
      getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		      getWindow().addFlags(WindowManager.LayoutParams.
		                           FLAG_TRANSLUCENT_STATUS);
		  }
      super.onCreate(savedInstanceState);
      setContentView(R.layout.laser_level_activity_main);
      adView = (MoPubView)findViewById(R.id.adView);
      App.loadBanner(this, adView);
      app =  (App) getApplication();
      // LevelMainActivity skips its interstitial on its next creation while this is true, and
      // clears the flag itself.
      app.skipLevelInterstitial = true;
      for (int i=0;i<xAngles.length;i++){
    	  xAngles[i]=0;
          yAngles[i]=0;
      }
      Display mdisp=getWindowManager().getDefaultDisplay();
      DisplayMetrics mdispMetrics = new DisplayMetrics();
      mdisp.getMetrics(mdispMetrics);
      dpi=mdispMetrics.densityDpi;
      
      horizontalBubble=(ImageView)findViewById(R.id.imageViewHorizontalBUbble);
      verticalBubble=(ImageView)findViewById(R.id.imageViewVerticalBUbble);
      centralBubble=(ImageView)findViewById(R.id.imageViewCentralBUbble);
      horizontalLabel=(TextView)findViewById(R.id.textViewHorizontal);
      verticalLabel=(TextView)findViewById(R.id.textViewVertical);
      
      calibrateButton = (Button)findViewById(R.id.buttonCalibrate);
      calibrateButton.setText(calibrateButton.getText()+" 0°");
      calibrateButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
      calibrateButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  
        	  // The current raw pose becomes the zero point: later readings subtract these, so
        	  // this pose then reads about 0°. Y is never corrected on this screen.
        	  xCorrection=accelX;
        	  zCorrection=accelZ;
          }

      });
      resetButton = (Button)findViewById(R.id.buttonResetCalibration);
      resetButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  // Back to uncalibrated readings; onPause will persist the zeros.
        	  xCorrection=0;
        	  zCorrection=0;
          }

      });
      resetButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
	  
		  
	  // Only looks up the sensor here; registration waits until onResume.
	  sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
      accelerometer = sensorManager
         .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
   }
   
   public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.pro_only, menu);
       return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Handle item selection
       switch (item.getItemId()) {

       // Opens the pro version's listing with ACTION_VIEW, then falls through to default, so the
       // superclass result is returned.
       case R.id.menu_pro:
       	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro"));
   		startActivity(browserIntent);
       default:
           return super.onOptionsItemSelected(item);
       }
   }
      
   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }
 
   @Override
   public void onSensorChanged(SensorEvent event) {
       // check sensor type
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelX = event.values[0];
			accelY = event.values[1];
			accelZ = event.values[2];
			
			// An exact zero Z is replaced by sqrt(|9.8² − x² − y²|). The abs keeps the root real
			// when x² + y² exceeds 96.04. Example: x=3, y=4 gives sqrt(71.04) ≈ 8.43.
			if(accelZ == 0) {
				accelZ =(float) Math.sqrt(Math.abs(Math.pow(9.8, 2)-Math.pow(accelX, 2)-Math.pow(accelY, 2)));
			}
			
			// The calibrated values read event.values, not the reconstructed accelZ, so the Z
			// fallback only changes what calibration captures.
			float accelCalibratedX=(float)(event.values[0]-xCorrection);
			float accelCalibratedY=event.values[1];
			float accelCalibratedZ=(float)(event.values[2]-zCorrection);
			
			// Queried on every event, because the result decides whether the axes are swapped
			// below.
			int deviceOrientation = getDeviceOrientation();
			
			
			// Maps the axes of naturally landscape devices to the portrait convention. Example:
			// X=2, Y=5 becomes X=5, Y=−2.
			if(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				float tempX=accelCalibratedY;
				float tempY=accelCalibratedX;
				accelCalibratedX=tempX;
				accelCalibratedY=tempY*-1;
			}
			
			
			
			
			// 57.3 approximates 180/π. xAngle is X's tilt out of the Y–Z plane and zAngle is Z's
			// tilt out of the X–Y plane. Example: X=0, Y=9.5, Z=2.4 gives zAngle =
			// round(atan(2.4/9.5)·57.3) = 14. A zero denominator gives atan(±Infinity) = ±90°, and
			// 0/0 gives NaN, which Math.round turns into 0.
			int xAngle=(int) (Math.round(Math.atan(accelCalibratedX/Math.sqrt(Math.pow(accelCalibratedY,2)+Math.pow(accelCalibratedZ, 2)))*57.3));
			int zAngle=(int) (Math.round(Math.atan(accelCalibratedZ/Math.sqrt(Math.pow(accelCalibratedX,2)+Math.pow(accelCalibratedY, 2)))*57.3));
			
			// Move array elements back to create space for the new sample
	        float sumX = 0;
	        float sumY = 0;
	          // Shifts the four newest samples left, dropping the oldest, and sums them along the
	          // way. The new sample then fills the last slot and the average divides by all five.
	          // Example: with an all-zero history, a new 10 averages to round(10/5) = 2, so a
	          // label only reaches a steady angle after five events.
	          for (int i=0;i<xAngles.length-1;i++){
	              xAngles[i]=xAngles[i+1];
	              yAngles[i]=yAngles[i+1];
	              sumX+=xAngles[i];
	              sumY+=yAngles[i];
	          }

	          // Add the new sample into the last element in the array (the newest sample)
	          xAngles[xAngles.length-1]=zAngle;
	          // With the line above, zAngle values land in xAngles and xAngle values in yAngles;
	          // the labels further down read the two averages in that crossed way.
	          yAngles[yAngles.length-1]=xAngle;
	          int xUnfilteredAvgAngle=Math.round((sumX+xAngles[xAngles.length-1])/ xAngles.length);
	          int yUnfilteredAvgAngle=Math.round((sumY+yAngles[yAngles.length-1])/ yAngles.length);
	          
	          // The same angles unrounded, in degrees, used to place the
	          // bubbles.
	          double xAngleDegrees=Math.atan(accelCalibratedX/Math.sqrt(Math.pow(accelCalibratedY,2)+Math.pow(accelCalibratedZ, 2)))*57.3;
	          double yAngleDegrees=Math.atan(accelCalibratedZ/Math.sqrt(Math.pow(accelCalibratedX,2)+Math.pow(accelCalibratedY, 2)))*57.3;
	          
	          // Limits the bubble angles to ±45°, which caps how far each bubble can travel.
	          if(xAngleDegrees>45){
	        	  xAngleDegrees=45;
	          }
	          if(yAngleDegrees>45){
	        	  yAngleDegrees=45;
	          }
	          if(xAngleDegrees<-45){
	        	  xAngleDegrees=-45;
	          }
	          if(yAngleDegrees<-45){
	        	  yAngleDegrees=-45;
	          }
	          
	          // Limits the label values to ±90°.
	          if(yUnfilteredAvgAngle>90){
	        	  yUnfilteredAvgAngle=90;
	          }
	          if(xUnfilteredAvgAngle>90){
	        	  xUnfilteredAvgAngle=90;
	          }
	          if(yUnfilteredAvgAngle<-90){
	        	  yUnfilteredAvgAngle=-90;
	          }
	          if(xUnfilteredAvgAngle<-90){
	        	  xUnfilteredAvgAngle=-90;
	          }
			
			horizontalLabel.setText(Integer.toString(yUnfilteredAvgAngle)+"°");
			verticalLabel.setText(Integer.toString(xUnfilteredAvgAngle)+"°");
			
			// Equal from and to values, zero duration and fillAfter make the bubble jump to the
			// offset and stay there; each event replaces the previous animation. Offset in pixels
			// = degrees × dpi / 255. Example: 45° at 320 dpi gives round(56.47) = 56 px.
			Animation animation1 = new TranslateAnimation(
					(int)Math.round(xAngleDegrees*dpi/255),
					(int)Math.round(xAngleDegrees*dpi/255),
					0,
				    0);

				animation1.setFillAfter(true);
				animation1.setDuration(0);
				
				horizontalBubble.startAnimation(animation1);
				
				
			// Negated because screen Y grows downward, so a positive angle moves the bubble up.
			Animation animation2 = new TranslateAnimation(
					0,
					0,
					(int)Math.round(-1*yAngleDegrees*dpi/255),
				    (int)Math.round(-1*yAngleDegrees*dpi/255));

				animation2.setFillAfter(true);
				animation2.setDuration(0);
				
				verticalBubble.startAnimation(animation2);
				
				// Example of the scaling below: 45° and 45° give a length of 63.6 and a factor of
				// 0.707, so both become about 31.8°. The central bubble keeps its direction but
				// stops on the 45° circle.
				double centralBubbleAngle=Math.sqrt(Math.pow(xAngleDegrees,2)+Math.pow(yAngleDegrees,2));
				if(centralBubbleAngle>45){
					// scaleaza unghiul la max 45° pentru a ramane in tub
					xAngleDegrees=xAngleDegrees*(45/centralBubbleAngle);
					yAngleDegrees=yAngleDegrees*(45/centralBubbleAngle);
				}
				Animation animation3 = new TranslateAnimation(
						(int)Math.round(xAngleDegrees*dpi/255),
						(int)Math.round(xAngleDegrees*dpi/255),
						(int)Math.round(-1*yAngleDegrees*dpi/255),
					    (int)Math.round(-1*yAngleDegrees*dpi/255));

					animation3.setFillAfter(true);
					animation3.setDuration(0);
					
					centralBubble.startAnimation(animation3);
				
			

      }
   }
   
   @Override
   protected void onResume() {
      // Restores the offsets saved by onPause. These keys differ from the level screen's keys, so
      // the two calibrations stay separate; a failed read keeps the current values.
      SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

      try{
      xCorrection = preferences.getFloat("xCorrection2",0);
      zCorrection = preferences.getFloat("zCorrection",0);
      }catch (Exception e) {
		// ignore
      }
    
		try{

		      // If opening the camera or building the preview throws, the catch below shows a
		      // dialog and the remaining camera setup is skipped.
		      camera=CameraHelper.getCameraInstance(false);
		      cameraPreview = new CameraPreview(this, camera, CameraHelper.getCameraId(), cameraRotation);
		      cameraPreviewLayout=(FrameLayout)findViewById(R.id.camera_preview);
		      // A tap on the preview starts a one-shot autofocus with no callback; errors are
		      // ignored.
		      cameraPreviewLayout.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		              try {
		            	  camera.autoFocus(null);
		              } catch (Exception e) {

		              }
		          }

		      });
		      // Every onResume adds a fresh preview; onPause removes all child views, so previews
		      // never stack.
		      cameraPreviewLayout.addView(cameraPreview);
		      // Runs only after the preview has been attached.
		      enableContinuousFocus();
		      
		      } catch (Exception e){
		          // Camera is not available (in use or does not exist)
		    	  
		    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
				  // The dialog does not stop the screen: the sensor is still registered below, so
				  // the bubbles keep working without the camera.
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
		
      // Listening only between onResume and onPause means no sensor events arrive while the screen
      // is hidden.
      sensorManager.registerListener(this, accelerometer,
            SensorManager.SENSOR_DELAY_UI);
      super.onResume();
   }
  
   @Override
   protected void onPause() {

      // Stops sensor callbacks first, so the offsets cannot change while they are being saved.
      sensorManager.unregisterListener(this);
      
      SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

	    SharedPreferences.Editor prefsEditor = preferences.edit();
		  prefsEditor.putFloat("xCorrection2", (float) xCorrection);
		  prefsEditor.putFloat("zCorrection", (float) zCorrection);
		  // commit writes synchronously, so the offsets are stored before the activity can be
		  // stopped.
		  prefsEditor.commit();
		 
		  // camera stays null when opening failed in onResume. Releasing it frees the camera for
		  // other apps, and nulling it prevents a second release on a later pause.
		  if(camera != null) {
			  camera.stopPreview();
			  camera.release();
			  camera = null;
			  cameraPreviewLayout.removeAllViews();
		            
		  }
      super.onPause();
   }

}
