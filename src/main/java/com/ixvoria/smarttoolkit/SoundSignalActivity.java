/*
 * Lets the user pick a test signal (noise, sine or square), its volume and its frequency, and
 * starts or stops a sound service that reads those settings from shared fields on App. The
 * toggle's listener drives the service, and onCreate and onResume also trigger it through
 * setChecked. onResume saves the current audio routing and then forces output to Bluetooth SCO, a
 * wired headset or the speaker in call mode. onPause restores that routing and stops the service,
 * noting in signalResume whether sound was playing so the next onResume can restart it.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class SoundSignalActivity extends Activity {
	
	ToggleButton signalToggle;
	SeekBar volumeSeekBar;
	RadioGroup signalRadioGroup;
	EditText startFreqEdit;
	LinearLayout frequencyLayout;
	
	App app;
	
	AudioManager audioManager;
	
	MoPubView adView;
	
	/**
	 * Filled in onResume before routing is forced, and written back in onPause.
	 */
	boolean savedBluetoothScoOn = false;
	boolean savedSpeakerphoneOn = false;
	boolean savedWiredHeadsetOn = false;
	int savedAudioMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.applyLanguage(this);
		setContentView(R.layout.sound_activity_signal);
		
		// Get the AudioManager reference
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		app = (App) getApplication();
		
		// AD
		adView = (MoPubView) findViewById(R.id.adView2);
		App.loadBanner(SoundSignalActivity.this, adView);
		
		volumeSeekBar = (SeekBar) findViewById(R.id.seekBarVolume);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stored as a percentage-style factor: the service multiplies each sample by it
				// and divides by 100.
				app.signalVolume = progress;
			}
		});
		
		startFreqEdit = (EditText) findViewById(R.id.editTextStartFreq);
		
		frequencyLayout = (LinearLayout) findViewById(R.id.layoutFrequency);
		
		signalToggle = (ToggleButton) findViewById(R.id.toggleButtonSignal);
		signalToggle.getBackground().setAlpha(
	            getResources().getInteger(R.integer.buttonAlpha));
		
		// Main button functions
		signalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Runs for user taps and for every setChecked call in this class, so restoring the
			// toggle state also starts or stops the service.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Start Sound service
						if ((app.signalMode == 2)||(app.signalMode == 3)) {
							try {
								// An empty or non-numeric field throws here. The handler then
								// unchecks the toggle, which re-enters this listener with
								// isChecked false and stops the service.
								app.signalFrequency = Integer.parseInt(startFreqEdit.getText().toString());
								// A repeated start does nothing while signalPlaying is true,
								// because the service's onStartCommand only spawns playback when
								// it is false.
								startService(app.soundServiceIntent);
							}
							catch (Exception e) {
								Toast.makeText(getBaseContext(), R.string.error_empty, Toast.LENGTH_LONG).show();
								signalToggle.setChecked(false);
							}
						}
						else {
							try {
								startService(app.soundServiceIntent);
							}
							catch (Exception e) {}
						}
					}
					else {
						// Stop Sound service
						try {
							stopService(app.soundServiceIntent);
						}
						catch (Exception e) {}
					}
			}
		});
		
		// Pitch settings
		signalRadioGroup = (RadioGroup) findViewById(R.id.radioGroupSignal);
		signalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only modes 2 and 3 use the frequency, so the field is hidden for noise.
				switch (group.getCheckedRadioButtonId()) {
					case R.id.radio0: {
						app.signalMode = 0;
						frequencyLayout.setVisibility(View.INVISIBLE);
						break;
					}
					case R.id.radio2: {
						app.signalMode = 2;
						frequencyLayout.setVisibility(View.VISIBLE);
						break;
					}
					case R.id.radio3: {
						app.signalMode = 3;
						frequencyLayout.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		});
		
		// -1 means no frequency has been entered, and the field is left as laid out. It is filled
		// before the toggle, whose listener reads it in modes 2 and 3.
		if (app.signalFrequency != -1) {
			startFreqEdit.setText(Integer.toString(app.signalFrequency));
		}
		
		// Load previous settings:
		// Input
		if (app.signalPlaying) {
			// The toggle listener is attached by now, so this call starts the service if it was
			// marked as playing.
			signalToggle.setChecked(true);
		}
		else {
			signalToggle.setChecked(false);
		}
		
		// Checking a button fires the radio listener, which rewrites the same mode and sets the
		// frequency field's visibility. A mode other than 0, 2 or 3 leaves no button checked.
		switch (app.signalMode) {
		case 0:
			signalRadioGroup.check(R.id.radio0);
			break;
		case 2:
			signalRadioGroup.check(R.id.radio2);
			break;
		case 3:
			signalRadioGroup.check(R.id.radio3);
			break;
		}
		
		// Volume
		volumeSeekBar.setProgress(app.signalVolume);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		// Destroy AD
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_pro:
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
            		Uri.parse("https://play.google.com/store/apps/details?id=com.ixvoria.smarttoolkitpro"));
            	startActivity(browserIntent);
            break;
        case R.id.menu_settings:
        	Intent prefsActivity = new Intent(this, PrefsActivity.class);
            startActivity(prefsActivity);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Restore original audio routing
		audioManager.setBluetoothScoOn(savedBluetoothScoOn);
		audioManager.stopBluetoothSco();
		audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
	    audioManager.setWiredHeadsetOn(savedWiredHeadsetOn);
	    audioManager.setMode(savedAudioMode);
		
		// Stop Sound Generator service
	    app.signalResume = app.signalPlaying;
		try {
			stopService(app.soundServiceIntent);
		}
	    catch (Exception e) {}
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    
	    // Save audio routing
	    savedAudioMode =  audioManager.getMode();
		savedBluetoothScoOn = audioManager.isBluetoothScoOn();
		savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
	    savedWiredHeadsetOn = audioManager.isWiredHeadsetOn();

		// Force input selection
		if (app.bluetoothInput) {
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
		}
		else if (app.auxInput) {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			audioManager.setWiredHeadsetOn(true);
			audioManager.setSpeakerphoneOn(false);
		}
		else {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			audioManager.setSpeakerphoneOn(true);
			audioManager.setWiredHeadsetOn(false);
		}
		// Routing flags are set first, then call mode is applied.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	    
		// Restore previous instance state
		if (app.signalResume && !app.signalPlaying) {
			// Restarts playback that onPause interrupted. The setChecked below sends a second
			// start, which the service skips because this command has already set signalPlaying by
			// then.
			startService(new Intent(getBaseContext(), SoundSignalService.class));
			app.signalResume = false;
			signalToggle.setChecked(true);
		} 
		else if (app.signalPlaying) {
			signalToggle.setChecked(true);
		}
		else signalToggle.setChecked(false);
	}
}
