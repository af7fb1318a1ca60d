/*
 * Runs a live microphone-to-speaker loop: a background thread reads 16-bit mono PCM frames from an
 * AudioRecord, applies software gain, shows a level on a progress bar and writes the frames to an
 * AudioTrack that has an Equalizer on its session. The two spinners pick input and output routes,
 * and each change goes through applyRouting, which stops the loop, sets AudioManager mode, SCO,
 * speaker and headset flags plus audioSource and streamType, then starts a fresh loop if the
 * toggle is on. onResume saves the device audio state before routing changes it, and onPause stops
 * the loop and puts that state back. Seek bar positions feed the volume and five band levels, are
 * saved to preferences in onDestroy and are reloaded in onCreate.
 */
package com.ixvoria.smarttoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class MicrophoneMainActivity extends Activity {

    MoPubView adView;
    ToggleButton toggleButtonOnOff;
    ProgressBar splProgressBar;
    SeekBar eqBand1Bar, eqBand2Bar, eqBand3Bar, eqBand4Bar, eqBand5Bar, volumeBar;
    Spinner inputSpinner, outputSpinner;

    RecordingThread recordingThread;
    AudioRecord recorder;
    Equalizer equalizer;
    AudioTrack player;
    /**
     * Written on the UI thread and polled by the audio thread once per frame, hence volatile;
     * clearing it ends the loop after the frame in progress.
     */
    volatile boolean running = false;
    /**
     * frameSize is the number of samples read and written per loop pass. streamType and
     * audioSource are set by applyRouting but read only when a new loop starts, so a change takes
     * effect only after a restart.
     */
    int frameSize = 128, streamType = AudioManager.STREAM_MUSIC, audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Sample rates createRecorder tries in order, highest first.
     */
    int[] sampleRates = new int[]{44100, 22050, 16000, 11025, 8000};
    /**
     * Equalizer bar positions from 0 to 100, where 50 means a flat band.
     */
    int[] bandLevels = new int[6];
    int inputIndex = 0, outputIndex = 0, savedCallVolume;
    /**
     * Device audio state captured in onResume and written back in onPause.
     */
    boolean savedBluetoothScoOn = false, savedSpeakerphoneOn = false, savedWiredHeadsetOn = false;
    int savedMusicVolume, savedAudioMode = 0;
    SharedPreferences prefs;
    /**
     * Track volume as a percentage handed to setStereoVolume, never above 100.
     */
    int volumePercent = 100;
    AudioManager audioManager;
    /**
     * bufferSize only grows: createRecorder raises it to the AudioTrack minimum of each rate it
     * tries, and the player is then built with that value.
     */
    int recordBufferSize, bufferSize = 128;

    /**
     * Owns the audio loop for one switch-on. It builds the recorder, player and equalizer, runs
     * until running is cleared, then releases all three. A new instance is made for every start,
     * so each one picks up the latest routing fields.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class RecordingThread extends Thread {
        public void run() {
            super.run();
            // Asks for audio-level scheduling priority so the read and write loop keeps pace with
            // the hardware.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Can be null when no rate and buffer worked; the getSampleRate call below then throws
            // and control lands in the catch.
            recorder = createRecorder();
            short[] buffer = new short[frameSize];

            try {
                // The player takes the recorder's sample rate and the bufferSize that
                // createRecorder left behind, so it must be built after the recorder.
                player = new AudioTrack(streamType, recorder.getSampleRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                player.setPlaybackRate(recorder.getSampleRate());
                player.setStereoVolume(volumePercent / 100f, volumePercent / 100f);

                // The equalizer needs the player's session id, so it has to come after the player;
                // it is created with priority 0.
                equalizer = new Equalizer(0, player.getAudioSessionId());
                equalizer.setEnabled(true);

                recorder.startRecording();
                player.play();
                // Every start gets a new equalizer, so the stored bandLevels are pushed into it
                // here.
                applyEqualizerBands();
            } catch (Exception e) {
                // The toast is posted to the UI thread because this code runs on the audio thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), getString(R.string.cannotinit), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The loop runs only when both recorder and player exist; stopRecordingThread clears
            // running to end it.
            while (running && recorder != null && player != null) {

                recorder.read(buffer, 0, frameSize);

                long sumInput = 0;

                for (int i = 0; i < frameSize; i++) {

                    // The level sum uses each sample before gain, so the meter follows the input
                    // rather than the boosted output.
                    sumInput += Math.abs(buffer[i]);

                    // Above 50 the gain is 1.1^(progress-50), e.g. progress 60 gives about 2.59x.
                    // At 50 or below, attenuation is done through setStereoVolume instead.
                    // Products past the short range are clipped to it.
                    if (volumeBar.getProgress() > 50) {
                        buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] * Math.pow(1.1, volumeBar.getProgress() - 50)));
                    }
                }

                //sound pressure level
                int spl = (int)Math.round(Math.log((sumInput / 20.0 )/ frameSize) / Math.log(1.07));
                // spl is the log base 1.07 of the mean absolute sample divided by 20. A mean of
                // 1000 gives 50, and ln 50 / ln 1.07 is about 57.8, so 58. Silence gives log of 0,
                // which is negative infinity; Math.round turns that into Long.MIN_VALUE, whose int
                // cast is 0.
                splProgressBar.setProgress(spl);

                // In stream mode write blocks while the track buffer is full, which paces the loop
                // to the playback rate.
                player.write(buffer, 0, frameSize);

            }

            // Each release sits in its own try, so a failure in one does not skip the others.
            // Nulling the fields tells the volume listener and applyEqualizerBands that there is
            // nothing left to update.
            if (recorder != null) {
                try {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                } catch (Exception e) {
                }
            }

            if (player != null) {
                try {
                    player.stop();
                    player.release();
                    player = null;
                } catch (Exception e) {
                }
            }

            if (equalizer != null) {
                try {
                    equalizer.setEnabled(false);
                    equalizer.release();
                    equalizer = null;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Searches for a working AudioRecord. For each sample rate and buffer multiplier it builds a
     * recorder, starts it, reads one buffer and stops it, then returns the first one whose read
     * gave neither error code. The returned recorder is stopped, so the caller must start it.
     * Returns null when every combination fails or throws.
     */
    public AudioRecord createRecorder() {

        AudioRecord candidate = null;

        for (int sampleRate : sampleRates) {

            // When either side is index 2, every pass is forced to 8000 Hz, so the rate list only
            // repeats that single rate.
            if ((inputIndex == 2) || (outputIndex == 2)) sampleRate = 8000;//bluetooth routing uses 8000 Hz

            // Keeps bufferSize at least this rate's AudioTrack minimum; as the loop moves to lower
            // rates the value never shrinks.
            if (bufferSize < AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)) {
                bufferSize = AudioTrack.getMinBufferSize(sampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
            }

            short[] buffer = new short[bufferSize];

            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT}) {

                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO}) {

                    try {

                        // Tries the minimum record buffer times 1, 2, 4 and then 8 until a trial
                        // read succeeds.
                        for (int bufferMultiplier : new int[]{1, 2, 4, 8}) {

                            try {

                                recordBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                                // Raises the record buffer to at least bufferSize. After this,
                                // only ERROR_BAD_VALUE can trip the next two checks, and it skips
                                // every multiplier for this rate.
                                if ((recordBufferSize != AudioRecord.ERROR_BAD_VALUE)
                                        && (recordBufferSize < bufferSize)) recordBufferSize = bufferSize;
                                if (recordBufferSize == AudioRecord.ERROR_BAD_VALUE) continue;
                                if (recordBufferSize < bufferSize) continue;

                                // The previous failed candidate is released before a new one is
                                // built, so at most one trial recorder is held at a time.
                                if (candidate != null)
                                    try {
                                        candidate.release();
                                    } catch (Exception e) {
                                    }

                                candidate = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, recordBufferSize * bufferMultiplier);
                                candidate.startRecording();

                                // Only the two error codes count as failure; any other count, zero
                                // included, passes.
                                int test = candidate.read(buffer, 0, bufferSize);
                                candidate.stop();

                                if ((test == AudioRecord.ERROR_INVALID_OPERATION)
                                        || (test == AudioRecord.ERROR_BAD_VALUE)) continue;

                                return candidate;

                            } catch (Exception e) {
                            }

                        }
                    } catch (Exception e) {
                    }

                }

            }

        }
        return null;
    }

    /**
     * Spreads the five bar values over however many bands the equalizer reports, by linear
     * interpolation. For band i, pos = i / bands * 5. With 5 bands pos runs 0 to 4 and each band
     * takes its own bar. With 6 bands, band 1 has pos 0.833, so it gets 0.833 of bar 1 plus 0.167
     * of bar 0.
     */
    public void applyEqualizerBands() {

        // With no loop running there is nothing to set; the values wait in bandLevels for the next
        // start.
        if (equalizer == null) return;

        for (int i = 0; i < equalizer.getNumberOfBands(); i++) {

            float pos = (i / (float)equalizer.getNumberOfBands()) * 5;
            float frac = pos % 1f;
            // The int cast truncates pos. pos + 1 reaches index 5, which is why
            // bandLevels has six entries. Index 5 is never set by a seek bar and stays at 50.
            int db = (int)(frac * bandLevels[(int)(pos + 1f)] + (1f - frac) * bandLevels[(int)pos]);

            // Bar value 50 becomes 0, 100 becomes 1000 and 0 becomes -1000 in the equalizer's
            // millibel units, then the result is clamped to the device's range.
            db = (db - 50) * 20;
            if (db < equalizer.getBandLevelRange()[0]) db = equalizer.getBandLevelRange()[0];
            if (db > equalizer.getBandLevelRange()[1]) db = equalizer.getBandLevelRange()[1];

            equalizer.setBandLevel((short)i, (short)db);
        }

    }

    /**
     * Clears running and waits until the loop has finished its frame and released the recorder,
     * player and equalizer it created, so a new loop never shares them with the old one.
     */
    public void stopRecordingThread() {
        if (recordingThread != null) {
            running = false;
            recordingThread.interrupt();
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
            }
            // Cleared so the next start always creates a new thread object.
            recordingThread = null;
        }
    }

    /**
     * Pushes the input and output choice into AudioManager. Stream volumes go to maximum first,
     * then the loop is stopped, since audioSource and streamType are read only when a new thread
     * starts. Each input and output pair sets SCO, speakerphone, wired headset and mode, plus
     * audioSource and streamType; index 2 is the Bluetooth route on either side. Any failing call
     * is swallowed and the loop still restarts if the toggle is on.
     */
    public void applyRouting() {

        //set music and call volume to maximum
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } catch (Exception e) {
        }

        //NOTE: recreate recording thread
        stopRecordingThread();

        try {

            if (inputIndex == 2) {//BLUETOOTH

                // For Bluetooth input, SCO is started and turned on whatever the output is; the
                // output branch then sets mode and stream.
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setWiredHeadsetOn(false);

                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

                if (outputIndex == 0) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    streamType = AudioManager.STREAM_MUSIC;

                } else if (outputIndex == 1) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    streamType = AudioManager.STREAM_MUSIC;

                } else if (outputIndex == 2) {//BLUETOOTH
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    streamType = AudioManager.STREAM_VOICE_CALL;
                }

            } else if (inputIndex == 1) {

                if (outputIndex == 0) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setWiredHeadsetOn(true);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    streamType = AudioManager.STREAM_DTMF;

                } else if (outputIndex == 1) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setWiredHeadsetOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    streamType = AudioManager.STREAM_VOICE_CALL;

                } else if (outputIndex == 2) {//BLUETOOTH
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setWiredHeadsetOn(true);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioSource = MediaRecorder.AudioSource.CAMCORDER;
                    streamType = AudioManager.STREAM_VOICE_CALL;

                }

            } else {

                if (outputIndex == 0) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setWiredHeadsetOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    streamType = AudioManager.STREAM_MUSIC;

                } else if (outputIndex == 1) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setWiredHeadsetOn(true);
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    streamType = AudioManager.STREAM_MUSIC;

                } else if (outputIndex == 2) {//BLUETOOTH
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioSource = MediaRecorder.AudioSource.CAMCORDER;
                    streamType = AudioManager.STREAM_VOICE_CALL;
                }

            }

        } catch (Exception e) {
        }

        // Restarts only when the toggle is on; otherwise the new settings wait for the next
        // switch-on.
        if (toggleButtonOnOff.isChecked()) {
            running = true;
            recordingThread = new RecordingThread();
            recordingThread.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.applyLanguage(this);
        setContentView(R.layout.microphone_activity_main);
        adView = (MoPubView) findViewById(R.id.adView);
        App.loadBanner(this, adView);
        App.showInterstitial(this);


        // Must be set before any spinner or lifecycle callback reaches applyRouting.
        audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        // Every entry starts at the flat value 50 until a bar reports.
        for (int i = 0; i < bandLevels.length; i++) {
            bandLevels[i] = 50;
        }

        toggleButtonOnOff = (ToggleButton) findViewById(R.id.toggleButtonOnOff);
        toggleButtonOnOff.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
        toggleButtonOnOff.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isOn) {

                // Switching on starts a fresh loop with the current routing; switching off waits
                // for the old loop to finish and free its objects.
                if (isOn) {
                    running = true;
                    recordingThread = new RecordingThread();
                    recordingThread.start();
                } else {
                    stopRecordingThread();
                }
            }
        });

        splProgressBar = (ProgressBar) findViewById(R.id.progressBarSpl);

        // Both spinners share one adapter, so input and output offer the same list and the same
        // positions.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.MicrophoneArrayDevices, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        inputSpinner = (Spinner) findViewById(R.id.spinnerInput);
        inputSpinner.setAdapter(adapter);
        inputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners also report the initial and restored selections, so routing is applied
                // at those times too.
                inputIndex = position;
                applyRouting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        outputSpinner = (Spinner) findViewById(R.id.spinnerOutput);
        outputSpinner.setAdapter(adapter);
        outputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                outputIndex = position;
                applyRouting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        volumeBar = (SeekBar) findViewById(R.id.seekBarVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Progress 0 to 50 maps to 0 to 100 percent track volume, so progress 25 gives 50
            // percent. Above 50 the percent stays at 100 and the loop's sample gain takes over.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumePercent = 200* volumeBar.getProgress() / 100;
                if (volumePercent>100) {
                    volumePercent = 100;
                }

                if (player != null)
                    player.setStereoVolume(volumePercent / 100f, volumePercent / 100f);
            }

        });

        eqBand1Bar = (SeekBar) findViewById(R.id.seekBar1);
        eqBand1Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the bar value and then re-spreads all bars, since one bar can feed two
                // neighbouring bands.
                bandLevels[0] = eqBand1Bar.getProgress();
                applyEqualizerBands();
            }

        });

        eqBand2Bar = (SeekBar) findViewById(R.id.seekBar2);
        eqBand2Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bandLevels[1] = eqBand2Bar.getProgress();
                applyEqualizerBands();
            }

        });

        eqBand3Bar = (SeekBar) findViewById(R.id.seekBar3);
        eqBand3Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bandLevels[2] = eqBand3Bar.getProgress();
                applyEqualizerBands();
            }

        });

        eqBand4Bar = (SeekBar) findViewById(R.id.seekBar4);
        eqBand4Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bandLevels[3] = eqBand4Bar.getProgress();
                applyEqualizerBands();
            }

        });

        eqBand5Bar = (SeekBar) findViewById(R.id.seekBar5);
        eqBand5Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bandLevels[4] = eqBand5Bar.getProgress();
                applyEqualizerBands();
            }

        });

        // Restores saved choices; output defaults to 1 and volume to 50, which is full track
        // volume with no extra gain. A bar set to a new value fires its listener above, so the
        // values reach bandLevels and volumePercent.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            inputSpinner.setSelection(prefs.getInt("input", 0));
            outputSpinner.setSelection(prefs.getInt("output", 1));
            volumeBar.setProgress(prefs.getInt("volume", 50));
            eqBand1Bar.setProgress(prefs.getInt("eq1", 50));
            eqBand2Bar.setProgress(prefs.getInt("eq2", 50));
            eqBand3Bar.setProgress(prefs.getInt("eq3", 50));
            eqBand4Bar.setProgress(prefs.getInt("eq4", 50));
            eqBand5Bar.setProgress(prefs.getInt("eq5", 50));

        } catch (Exception e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pro_only, menu);
      return true;
    }

    /**
     * Saves spinner and bar positions under the same keys onCreate reads. If prefs was never set,
     * the exception is swallowed and nothing is saved.
     */
    @Override
    public void onDestroy() {
        adView.destroy();
        try {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("input", inputSpinner.getSelectedItemPosition());
            edit.putInt("output", outputSpinner.getSelectedItemPosition());
            edit.putInt("volume", volumeBar.getProgress());
            edit.putInt("eq1", eqBand1Bar.getProgress());
            edit.putInt("eq2", eqBand2Bar.getProgress());
            edit.putInt("eq3", eqBand3Bar.getProgress());
            edit.putInt("eq4", eqBand4Bar.getProgress());
            edit.putInt("eq5", eqBand5Bar.getProgress());
            edit.commit();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens an external VIEW intent for a store page.
        if (item.getItemId() == R.id.menu_pro) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.pro")));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The loop is stopped before the captured device state is written back, so no audio keeps
        // running while routing changes back.
        stopRecordingThread();

        audioManager.setBluetoothScoOn(savedBluetoothScoOn);
        audioManager.stopBluetoothSco();
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setWiredHeadsetOn(savedWiredHeadsetOn);
        audioManager.setMode(savedAudioMode);

        try {//NOTE: restore volume
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedCallVolume, 0);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Captured before applyRouting changes mode, SCO, speaker flags and volumes, so onPause
        // can put back what was there. onResume runs on every return to the activity, so the
        // snapshot is refreshed each time.
        savedAudioMode = audioManager.getMode();
        savedBluetoothScoOn = audioManager.isBluetoothScoOn();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        savedCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        applyRouting();
    }

}
