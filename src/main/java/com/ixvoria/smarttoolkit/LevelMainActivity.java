/*
 * Bubble level screen: reads the accelerometer, subtracts stored X and Y calibration offsets, and
 * moves three bubble images and two angle labels to show tilt. The listener is registered in
 * onCreate and again in each onResume, and removed in onPause, which also saves the offsets;
 * onResume reloads them. On creation it shows an interstitial unless App's skipLevelInterstitial
 * flag is set, in which case it clears the flag instead. The laser button starts
 * LaserLevelMainActivity through PermissionHelper, and the permission result comes back through
 * onRequestPermissionsResult.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class LevelMainActivity extends Activity implements SensorEventListener, ActivityCompat.OnRequestPermissionsResultCallback {
    ImageView horizontalBubble;
    ImageView verticalBubble;
    ImageView centralBubble;
    TextView horizontalLabel;
    TextView verticalLabel;
    Button calibrateButton;
    Button resetButton;
    Button laserButton;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    App app;
    MoPubView adView;
    
    /**
     * Screen density read in onCreate; every bubble offset is multiplied by it.
     */
    int dpi=160;
    /**
     * Subtracted from raw X and Y; Z is never offset on this screen.
     */
    double xCorrection=0;
    double yCorrection=0;
    
    /**
     * Latest raw readings, kept so the calibrate button can capture them.
     */
    float accelX=0;
    float accelY=0;
    float accelZ=0;
   
    /**
     * Five-slot history of rounded angles for the labels; both arrays always shift together.
     */
    float[] xAngles=new float[5];
    float[] yAngles=new float[xAngles.length];
    
    // returneaza orientarea ecranului dispozitivului in portrait sau landscape
    public int getDeviceOrientation(){
		// Returns the natural orientation: a landscape configuration at rotation 0 or 180, or a
		// portrait one at 90 or 270, means the device is naturally landscape.
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();   
        int orientation;
        
        // cautarea orientarii naturale a dispozitivului
        if(configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE &&
           (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ||
           configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT &&
           (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
            // orientarea naturala Landscape
        	orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
        	// orientarea naturala Portrait
        	orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        
        return orientation;
  
	}

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      
      super.onCreate(savedInstanceState);
      App.applyLanguage(this);
      setContentView(R.layout.level_activity_main);
      app = (App) getApplication();
      adView = (MoPubView)findViewById(R.id.adView);
      App.loadBanner(this, adView);
      

      // The flag is consumed here. One creation after the laser screen set it skips the ad, and
      // later creations show it again.
      if (app.skipLevelInterstitial == false){
      	App.showInterstitial(this);
      } else {
      	app.skipLevelInterstitial = false;
      }
      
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
        	  
        	  // The current X and Y become the zero point; afterwards the current pose reads about
        	  // 0°.
        	  xCorrection=accelX;
        	  yCorrection=accelY;
          }

      });
      resetButton = (Button)findViewById(R.id.buttonResetCalibration);
      resetButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  xCorrection=0;
        	  yCorrection=0;
          }

      });
      resetButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		  // REORDER_TO_FRONT brings an existing laser activity forward instead of stacking a new
		  // one. The launch goes through PermissionHelper with the request list {1}.
		  laserButton = (Button)findViewById(R.id.buttonLaserLevel);
          laserButton.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  Intent intent = new Intent(getBaseContext(), LaserLevelMainActivity.class);
		        	  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        	  
		  			PermissionHelper.startWithPermissions(
							LevelMainActivity.this, 
							new int[] { 1 }, 
							intent
					);
					
		        	  
		          }
		
		  });
          laserButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		  
	  sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
      accelerometer = sensorManager
         .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	  // Registered here as well as in onResume; onPause removes it.
	  sensorManager.registerListener(this, accelerometer,
		            SensorManager.SENSOR_DELAY_UI);

      // Without an accelerometer the user gets a message, and the bubbles never move.
      if (accelerometer == null){
    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage(R.string.error_sensors)
		         .setCancelable(true)
		         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		                  dialog.cancel();
		             }
		         });
		  AlertDialog alert = builder.create();
		  alert.show();
      }
   }

  
@Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	// Passes the grant results back so PermissionHelper can carry on with the launch it deferred.
	PermissionHelper.resumeAfterPermissions(grantResults);
}

  
   public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.pro_only, menu);
       return true;
   }
   
   @Override
   public void onDestroy() {
       // Releases the banner ad view before the activity goes away.
       adView.destroy();
       super.onDestroy();
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Handle item selection
       switch (item.getItemId()) {

       // Opens the pro listing, then falls through to default, so the superclass result is
       // returned.
       case R.id.menu_pro:
       	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro"));
   		startActivity(browserIntent);
       default:
           return super.onOptionsItemSelected(item);
       }
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      sensorManager.unregisterListener(this);
      
      SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

	    SharedPreferences.Editor prefsEditor = preferences.edit();
		  // These keys differ from the laser screen's keys, so the two calibrations stay separate;
		  // commit writes synchronously.
		  prefsEditor.putFloat("xCorrection", (float) xCorrection);
		  prefsEditor.putFloat("yCorrection", (float) yCorrection);
		  prefsEditor.commit();
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      sensorManager.registerListener(this, accelerometer,
            SensorManager.SENSOR_DELAY_UI);

      SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

      try{
      // A failed read keeps the in-memory offsets.
      xCorrection = preferences.getFloat("xCorrection",0);
      yCorrection = preferences.getFloat("yCorrection",0);
      }catch (Exception e) {
		// ignore
      }
   }
   
@Override
public void onAccuracyChanged(Sensor arg0, int arg1) {
	
}

@Override
public void onSensorChanged(final SensorEvent event) {
  // verificare tip senzor
      
   if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		accelX = event.values[0];
		accelY = event.values[1];
		accelZ = event.values[2];
		
		// Replaces an exact zero Z by sqrt(|9.8² − x² − y²|). Here the rebuilt value also feeds
		// the angles, because accelCalibratedZ is taken from accelZ. Example: x=3, y=4 gives about
		// 8.43.
		if(accelZ == 0) {
			accelZ =(float) Math.sqrt(Math.abs(Math.pow(9.8, 2)-Math.pow(accelX, 2)-Math.pow(accelY, 2)));
		}
		
		float accelCalibratedX=(float)(event.values[0]-xCorrection);
		float accelCalibratedY=(float)(event.values[1]-yCorrection);
		float accelCalibratedZ=accelZ;
		
		// On naturally landscape devices the swap below sets X to Y and Y to −X. Example: X=3, Y=1
		// becomes X=1, Y=−3.
		int deviceOrientation = getDeviceOrientation();
		
		
		// compenseaza orientarea dispozitivului initiala
		if(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			//rotire
			float tempX=accelCalibratedX;
			float tempY=accelCalibratedY;
			accelCalibratedX=tempY;
			accelCalibratedY=tempX*-1;
		}
		
		// unghiuri ca valori int rotunjite
		int xAngle=(int) (Math.round(Math.atan(accelCalibratedX/Math.sqrt(Math.pow(accelCalibratedY,2)+Math.pow(accelCalibratedZ, 2)))*57.3));
		// 57.3 approximates 180/π. zAngle measures Y's tilt, not Z's. Example: X=4.9, Y=0, Z=8.49
		// gives xAngle = round(atan(0.577)·57.3) = 30, and a flat device gives 0 for both. A zero
		// denominator yields ±90°.
		int zAngle=(int) (Math.round(Math.atan(accelCalibratedY/Math.sqrt(Math.pow(accelCalibratedX,2)+Math.pow(accelCalibratedZ, 2)))*57.3));
		
		// calcul medie mobila
        float sumX = 0;
        float sumY = 0;
          // Drops the oldest sample and sums the four that remain. The average then adds the
          // newest and divides by five, so a new 10 after zeros shows round(2.0) = 2.
          for (int i=0;i<xAngles.length-1;i++){
              xAngles[i]=xAngles[i+1];
              yAngles[i]=yAngles[i+1];
              sumX+=xAngles[i];
              sumY+=yAngles[i];
          }

          // Adauga noile valori in ultimul element din array 
          xAngles[xAngles.length-1]=zAngle;
          // zAngle values go into xAngles and xAngle values into yAngles; the labels below read
          // them in that crossed way.
          yAngles[yAngles.length-1]=xAngle;
          int xUnfilteredAvgAngle=Math.round((sumX+xAngles[xAngles.length-1])/ xAngles.length);
          int yUnfilteredAvgAngle=Math.round((sumY+yAngles[yAngles.length-1])/ yAngles.length);
          
        
          
          // The same angles left unrounded, used to place the bubbles.
          double xAngleDegrees=Math.atan(accelCalibratedX/Math.sqrt(Math.pow(accelCalibratedY,2)+Math.pow(accelCalibratedZ, 2)))*57.3;
          double yAngleDegrees=Math.atan(accelCalibratedY/Math.sqrt(Math.pow(accelCalibratedX,2)+Math.pow(accelCalibratedZ, 2)))*57.3;
          

          // limiteaza unghiurile bulelor la ±45°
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
		
		//mutare bule
        
		Animation animation1 = new TranslateAnimation(
				(int)Math.round(xAngleDegrees*dpi/95),
				(int)Math.round(xAngleDegrees*dpi/95),
				0,
			    0);

			// Zero duration with fillAfter makes the bubble jump to the offset and stay there.
			// Offset in pixels = degrees × dpi / 95. Example: 45° at 320 dpi gives round(151.58) =
			// 152 px.
			animation1.setFillAfter(true);
			animation1.setDuration(0);
			
			horizontalBubble.startAnimation(animation1);
			
			

			// Negated because screen Y grows downward, so a positive angle moves the bubble up.
			Animation animation2 = new TranslateAnimation(
					0,
					0,
					(int)Math.round(-1*yAngleDegrees*dpi/95),
				    (int)Math.round(-1*yAngleDegrees*dpi/95));

				animation2.setFillAfter(true);
				animation2.setDuration(0);
				
				verticalBubble.startAnimation(animation2);
				
			double centralBubbleAngle=0;
			
			// Combined tilt. Example: 45° and 45° give a length of 63.6, so both are scaled by
			// 0.707 to about 31.8°, keeping the central bubble's direction on a 45° circle.
			centralBubbleAngle=Math.sqrt(Math.pow(xAngleDegrees,2)+Math.pow(yAngleDegrees,2));
			

			
			if(centralBubbleAngle>45){

				// scaleaza rezultatul la un maxim de 45° pentru a ramanea in tub
				xAngleDegrees=xAngleDegrees*(45/centralBubbleAngle);
				yAngleDegrees=yAngleDegrees*(45/centralBubbleAngle);
			}
			

			// Uses the possibly rescaled angles, unlike the two single-axis bubbles above.
			Animation animation3 = new TranslateAnimation(
					(int)Math.round(xAngleDegrees*dpi/95),
					(int)Math.round(xAngleDegrees*dpi/95),
					(int)Math.round(-1*yAngleDegrees*dpi/95),
				    (int)Math.round(-1*yAngleDegrees*dpi/95));

				animation3.setFillAfter(true);
				animation3.setDuration(0);
				
				centralBubble.startAnimation(animation3);

  }
}

}
