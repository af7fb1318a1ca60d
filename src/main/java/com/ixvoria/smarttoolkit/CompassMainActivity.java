/*
 * Shows a compass heading over a live camera preview. onSensorChanged turns sensor readings into
 * an azimuth in degrees, prints it rounded and rotates the compass image by its negative, starting
 * from the previous angle. On API 19 and later the azimuth comes from accelerometer and magnetic
 * field readings through a rotation matrix; below that it is the orientation sensor's first value.
 * onResume registers the sensors, shows an error or a one-time calibration hint and opens the
 * camera into a CameraPreview, while onPause undoes both.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class CompassMainActivity extends Activity implements SensorEventListener {

    private Camera camera;
    TextView headingText;
    FrameLayout cameraContainer;
    private CameraPreview cameraPreview;
    /**
     * Holds the previous target angle, which is already negated, so each animation starts where
     * the last one stopped.
     */
    private float lastAzimuth = 0f;
    private ImageView compassImage;
    MoPubView adView;
    /**
     * An instance field, so the hint shows once per activity instance and again after the activity
     * is recreated.
     */
    boolean compassPromptShown = false;

    private SensorManager sensorManager;

    /**
     * Each sensor sends its own events, so the latest reading of each is kept here; Rotation and
     * orientation are output arrays reused on every event.
     */
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    float Rotation[] = new float[9];
    float orientation[] = new float[3];

    /**
     * Passed to CameraPreview; nothing in this class changes it.
     */
    int displayMode = 0;

    private void setContinuousFocus() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (Build.VERSION.SDK_INT >= 14 && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        if (Build.VERSION.SDK_INT >= 19) getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.compass_activity_main);

        adView = (MoPubView) findViewById(R.id.adView);
        App.loadBanner(this, adView);
        App.showInterstitial(this);
        compassImage = (ImageView) findViewById(R.id.imageViewCompass);

        // A tap requests one autofocus; the exception is ignored, for example when no camera was
        // opened.
        cameraContainer = (FrameLayout)findViewById(R.id.camera_preview);
        cameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    camera.autoFocus(null);
                } catch (Exception ignored) {
                }
            }
        });

        headingText = (TextView) findViewById(R.id.textViewHeading);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        if (item.getItemId() == R.id.menu_pro) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro")));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering stops sensor events while the activity is not in front.
        sensorManager.unregisterListener(this);

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            // Removing the views keeps the next onResume from stacking a second preview.
            cameraContainer.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean ok = true;

        // This API check must match the one in onSensorChanged, which reads the events by the same
        // split.
        if (Build.VERSION.SDK_INT >= 19) {
            Sensor accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = sensorManager
                    .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            if (accelerometer == null || magnetic == null) {
                ok = false;
            } else {
                ok = sensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_UI);
                // With ok already false, the magnetic sensor is not registered at all.
                ok = ok && sensorManager.registerListener(this, magnetic,
                        SensorManager.SENSOR_DELAY_UI);
            }
        } else {
            Sensor orientation = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION);
            ok = sensorManager.registerListener(this, orientation,
                    SensorManager.SENSOR_DELAY_UI);
        }

        if (!ok) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.error_sensors).setCancelable(true).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } else {
            // Once compassPromptShown is set, the calibration hint stays away, also after OK.
            if (!compassPromptShown) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View hintView = inflater.inflate(R.layout.alert_compass_calibrate, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(hintView).setMessage(R.string.calibrate_compass).setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                compassPromptShown = true;
                            }
                        });
                builder.create().show();
                // Set at once, not only on OK, so a resume while the dialog is open does not show
                // it again.
                compassPromptShown = true;
            }
        }

        // Camera failures are ignored, so the compass keeps working without a preview.
        try {
            camera = CameraHelper.getCameraInstance(false);
            cameraPreview = new CameraPreview(this, camera, CameraHelper.getCameraId(), displayMode);
            cameraContainer.addView(cameraPreview);
            setContinuousFocus();

        } catch (Exception ignored) {
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float azimuth = 0;
        float newAzimuth = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            // Each event updates only its own array, and the matrix is computed from the latest
            // pair.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, gravity, 0, gravity.length);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, geomagnetic, 0, geomagnetic.length);
            }

            // When no matrix can be computed, for example before any accelerometer reading,
            // azimuth stays 0 for this event.
            if (SensorManager.getRotationMatrix(Rotation, null, gravity,
                    geomagnetic)) {
                SensorManager.getOrientation(Rotation, orientation);
                // orientation[0] is in radians from -π to π; adding 2π and taking the remainder
                // maps -π/2 to 3π/2, which is 270 degrees.
                azimuth = (float) Math.toDegrees((orientation[0] + 2.0 * Math.PI) % (2.0 * Math.PI));
            }
        } else {
            azimuth = event.values[0];
        }

        // A heading of 269.6 is shown as 270 followed by a degree sign.
        headingText.setText(Integer.toString(Math.round(azimuth)) + " \u00B0");
        // The image turns against the heading, so its north mark stays pointing north.
        newAzimuth = -azimuth;

        // Angles are not wrapped, so a heading change from 359 to 1 animates from -359 to -1, a
        // turn of 358 degrees about the image centre.
        RotateAnimation ra = new RotateAnimation(
                lastAzimuth,
                newAzimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(210);
        // fillAfter keeps the image at the end angle after the 210 ms animation.
        ra.setFillAfter(true);

        compassImage.startAnimation(ra);
        lastAzimuth = newAzimuth;
    }

}
