/*
 * Runs a camera magnifier: a live preview with a zoom slider, a torch toggle, a freeze toggle and
 * a menu item that saves the current picture. The camera is opened in onResume, wrapped in a
 * CameraPreview that is added to the preview layout, and released in onPause, so every listener
 * either checks for a null camera or catches the failure. The freeze toggle's listener is the one
 * place that stops and restarts the preview, and the torch and save paths read or set that toggle.
 * A rotation value is loaded from the default shared preferences on resume, given to the preview
 * and written back on pause.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class MagnifierMainActivity extends Activity {
	private Camera camera;
	private CameraPreview cameraPreview;
	FrameLayout cameraPreviewLayout;
	ToggleButton lightToggle, freezeToggle;
	SeekBar zoomBar;
	MoPubView adView;

	/**
	 * Saved and loaded under the preference key "magnifierRotation", default 0, and passed to the
	 * CameraPreview constructor.
	 */
	int magnifierRotation = 0;

	/**
	 * Picks continuous-picture focus on API 14 and later when the camera lists it, otherwise
	 * continuous-video when listed; if neither is listed the parameters are written back
	 * unchanged. Any failure is swallowed so the preview still runs with its default focus.
	 */
	private void enableContinuousFocus() {
		try {
			final Camera.Parameters parameters = this.camera.getParameters();
			if (android.os.Build.VERSION.SDK_INT >= 14
					&& parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			this.camera.setParameters(parameters);
		} catch (final Exception e) {
		}
	}

	/**
	 * Reads the limit from the camera on every call; with no camera it throws, which the slider
	 * listener catches.
	 */
	public int getMaxZoom() {
		return this.camera.getParameters().getMaxZoom();
	}

	public void applyZoom(int zoomValue) {
		try {
			Camera.Parameters params = camera.getParameters();
			params.setZoom(zoomValue);
			camera.setParameters(params);

			// One autofocus pass is run only in auto or infinity focus mode, so the continuous
			// modes chosen by enableContinuousFocus are left to focus by themselves.
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())
					|| Camera.Parameters.FOCUS_MODE_INFINITY.equals(camera.getParameters().getFocusMode()))
				camera.autoFocus(null);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY); 
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		super.onCreate(savedInstanceState);
		
		App.applyLanguage(this);
		
		setContentView(R.layout.magnifier_activity_main);
		
		// The banner loaded here is destroyed in onDestroy.
		adView = (MoPubView) MagnifierMainActivity.this.findViewById(R.id.adView);
		App.loadBanner(this,adView);
		
		App.showInterstitial(this);
		
		this.cameraPreviewLayout = (FrameLayout) this
				.findViewById(R.id.camera_preview);
		this.cameraPreviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// Tapping the preview refocuses under the same mode rule as applyZoom; a
					// missing camera only throws into the empty catch.
					if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())
							|| Camera.Parameters.FOCUS_MODE_INFINITY.equals(camera.getParameters().getFocusMode()))
						camera.autoFocus(null);
				} catch (final Exception e) {
				}
			}
		});

		freezeToggle = (ToggleButton) findViewById(R.id.buttonFreeze);
		freezeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Between onPause and a successful onResume the camera is null, and toggling then
				// changes only the button state.
				if (camera != null) {
					if (isChecked)
						camera.stopPreview();
					else
						camera.startPreview();
				}
			}
		});

		freezeToggle.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));

		lightToggle = (ToggleButton) findViewById(R.id.buttonLight);
		lightToggle.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));

		lightToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The local copy is used only for the null checks; the calls below go through the
				// field.
				Camera cam = camera;

				if (isChecked) {
					if (cam == null || freezeToggle.isChecked()) {
						lightToggle.setChecked(false);
						return;
					}
					try {
						// The flash mode is switched with the preview stopped and then restarted.
						// The torch is refused while there is no camera or the preview is frozen,
						// and the toggle is reset to unchecked; so it is when the camera refuses
						// it, and the unchecked branch then turns the preview back on.
						camera.stopPreview();

						final Camera.Parameters p = camera.getParameters();
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(p);

						camera.startPreview();
					} catch (final Exception e) {
						lightToggle.setChecked(false);
						onCheckedChanged(buttonView, false);
					}
				} else {
					if (cam == null)
						return;
					try {
						final Camera.Parameters p2 = camera.getParameters();
						p2.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(p2);
						// The preview is stopped after the flash is switched off and restarted
						// only when not frozen, so turning the light off while frozen keeps the
						// still frame.
						camera.stopPreview();
						if (freezeToggle.isChecked())
							return;
						camera.startPreview();
					} catch (final Exception e) {
					}
				}

			}
		});

		zoomBar = (SeekBar) findViewById(R.id.seekBarZoom);
		zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				try {
					// progress is a percentage of the camera's maximum zoom
					int maxZoom = getMaxZoom();
					// Worked example: with a maximum zoom of 30, progress 50 gives 15, and
					// progress 33 gives 9.9, which rounds to 10.
					int zoom = (int) Math.round(progress * (double) maxZoom / 100.0);
					applyZoom(zoom);
				} catch (Exception e) {

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before the superclass teardown runs.
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_save:
			// Checking the freeze toggle stops the preview through its listener before saveImage
			// is called.
			if (camera != null) {
				freezeToggle.setChecked(true);
				this.cameraPreview.saveImage();
			}
			break;
		case R.id.menu_pro:
			final Intent browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro"));
			startActivity(browserIntent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		// Releasing the camera and clearing the layout means the next onResume opens a new camera
		// and adds a single new preview view, rather than stacking one on top of the old one.
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;

			this.cameraPreviewLayout.removeAllViews();
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    SharedPreferences.Editor editor = sharedPref.edit();
	    
	    editor.putInt("magnifierRotation", magnifierRotation);
	    // commit writes synchronously, so the value is stored before the activity goes on pausing.
	    editor.commit();
		
		super.onPause();
	}

	@Override
	protected void onResume() {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    
		try {
	    	// getInt throws if the key holds another type; the catch then keeps the rotation at 0.
	    	magnifierRotation = sharedPref.getInt("magnifierRotation", 0);
	    } catch (Exception e) {
	    	
	    }
	    
		if (this.camera == null) {
			try {
				// If opening the camera or building the preview fails, the field may stay null and
				// the dialog below tells the user the device lacks support; the other methods then
				// meet a null camera as described above.
				this.camera = CameraHelper.getCameraInstance(false);
				this.cameraPreview = new CameraPreview(this, this.camera,
						CameraHelper.getCameraId(), magnifierRotation);
				this.cameraPreviewLayout.addView(this.cameraPreview);

				// Focus mode is set after the preview view is added, and before the toggles
				// restart the preview.
				this.enableContinuousFocus();
				
				// Unchecking the freeze toggle starts the new camera's preview through its
				// listener. The torch went off with the released camera, so the light toggle
				// is unchecked too.
				freezeToggle.setChecked(false);
				lightToggle.setChecked(false);
			} catch (final Exception e) {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						this);
				alertDialog.setMessage(R.string.error_support)
						.setCancelable(true)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});

				AlertDialog dialog = alertDialog.create();

				// Showing Alert Message
				dialog.show();
			}
		}
		super.onResume();
	}

}
