/*
 * Runs a metronome screen: a 50 ms main-thread tick starts a short worker that swings a gauge
 * needle along the sine of an accumulated phase. When that sine changes sign, the worker starts
 * another worker that plays a loud click on the first beat of each bar and a soft click on the
 * others. Beats per bar (1 to 8) and tempo (30 to 180) change through buttons, and a held button
 * repeats through a separate handler. Both values are saved on pause and restored on resume. The
 * four click tracks are rebuilt on every resume and released on every pause, and the phase, timing
 * and beat fields are shared between the main thread and the workers.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.io.InputStream;

public class MetronomeMainActivity extends Activity {
    MoPubView adView;

    /**
     * Value 130 is the rest position; the pendulum moves it between 85 and 175, and the center
     * text shows the 1-based beat within the bar.
     */
    Gauge gauge;

    TextView beatsText;
    TextView tempoText;

    Button decreaseBeatsButton;
    Button increaseBeatsButton;
    Button decreaseTempoButton;
    Button increaseTempoButton;

    ToggleButton onOffToggle;

    /**
     * Both are created here but never started, so the first check finds them not alive and
     * replaces them with fresh started threads; each worker runs one update and ends.
     */
    PendulumThread pendulumThread;
    BeatSoundThread beatThread;

    /**
     * Two tracks per click let one play while the other is rewound for the next beat; loadSounds
     * recreates all four on resume and onPause releases them.
     */
    AudioTrack loudTrackA;
    AudioTrack loudTrackB;
    AudioTrack softTrackA;
    AudioTrack softTrackB;

    SharedPreferences preferences;

    /**
     * Every change path clamps this to 1..8; it is also the modulus for beatIndex, so it must not
     * reach 0.
     */
    int beats = 4;
    /**
     * Beats per minute, clamped to 30..180; it sets the rate at which PendulumThread advances the
     * phase.
     */
    int tempo = 60;

    /**
     * Both handlers are created with the activity on the main thread, so their posted runnables
     * run there.
     */
    private Handler repeatHandler = new Handler();

    private Handler tickHandler = new Handler();

    /**
     * A long press sets the flag and the matching touch listener clears it on release or cancel;
     * the repeaters keep rescheduling themselves while it is set.
     */
    private boolean increaseHeld = false;
    private boolean decreaseHeld = false;

    /**
     * Pendulum angle in radians; each advance of π is one half swing and one beat.
     */
    double phase = 0;
    /**
     * Wall-clock time of the last phase update; it is reset whenever the tick starts so the time
     * spent stopped is not added to the phase.
     */
    long lastUpdateTime = 0;
    /**
     * Time of the last detected beat, compared with a 200 ms gap in PendulumThread.
     */
    long lastBeatTime = 0;
    /**
     * Value 0 marks the first, accented beat of the bar; it is advanced before each click.
     */
    int beatIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.applyLanguage(this);

        setContentView(R.layout.metronome_activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        adView = (MoPubView) findViewById(R.id.adView);
        App.loadBanner(this, adView);
        App.showInterstitial(this);

        gauge = (Gauge) findViewById(R.id.gauge);
        gauge.setCenter("1");
        gauge.setValue(130D);

        // Shifts the gauge by half the difference between the view's sides along the longer axis;
        // a 300x500 view is moved 100 down.
        gauge.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() < v.getHeight()) {
                    v.setTranslationY((v.getHeight() - v.getWidth()) / 2f);
                } else if (v.getWidth() > v.getHeight()) {
                    v.setTranslationX((v.getWidth() - v.getHeight()) / 2f);
                }
            }
        });

        pendulumThread = new PendulumThread();
        beatThread = new BeatSoundThread();

        beatsText = (TextView) findViewById(R.id.textViewBeats);
        tempoText = (TextView) findViewById(R.id.textViewTempo);

        decreaseBeatsButton = (Button) findViewById(R.id.buttonDecreaseBeats);
        decreaseBeatsButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
        decreaseBeatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps, then clamps to 1..8, so pressing at 1 leaves the value at 1.
                beats--;
                if (beats < 1) {
                    beats = 1;
                } else if (beats > 8) {
                    beats = 8;
                }
                beatsText.setText(Integer.toString(beats));
            }
        });

        increaseBeatsButton = (Button) findViewById(R.id.buttonIncreaseBeats);
        increaseBeatsButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
        increaseBeatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beats++;
                if (beats < 1) {
                    beats = 1;
                } else if (beats > 8) {
                    beats = 8;
                }
                beatsText.setText(Integer.toString(beats));
            }
        });

        decreaseTempoButton = (Button) findViewById(R.id.buttonDecreaseTempo);
        decreaseTempoButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
        decreaseTempoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps, then clamps to 30..180, so pressing at 30 leaves the value at 30.
                tempo--;
                if (tempo < 30) {
                    tempo = 30;
                } else if (tempo > 180) {
                    tempo = 180;
                }
                tempoText.setText(Integer.toString(tempo));
            }
        });

        increaseTempoButton = (Button) findViewById(R.id.buttonIncreaseTempo);
        increaseTempoButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
        increaseTempoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempo++;
                if (tempo < 30) {
                    tempo = 30;
                } else if (tempo > 180) {
                    tempo = 180;
                }
                tempoText.setText(Integer.toString(tempo));
            }
        });

        // Sets the held flag and starts a repeater that steps every 200 ms; returning false leaves
        // the long press unconsumed.
        increaseBeatsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                increaseHeld = true;
                repeatHandler.post(new BeatsRepeater());
                return false;
            }
        });
        // Release or cancel clears the flag, and the repeater stops at its next run; returning
        // false lets normal click and long-press handling continue.
        increaseBeatsButton.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && increaseHeld)
                    increaseHeld = false;
                return false;
            }
        });
        increaseTempoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                increaseHeld = true;
                repeatHandler.post(new TempoRepeater());
                return false;
            }
        });
        increaseTempoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && increaseHeld)
                    increaseHeld = false;
                return false;
            }
        });
        decreaseBeatsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                decreaseHeld = true;
                repeatHandler.post(new BeatsRepeater());
                return false;
            }
        });
        decreaseBeatsButton.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && decreaseHeld)
                    decreaseHeld = false;
                return false;
            }
        });
        decreaseTempoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                decreaseHeld = true;
                repeatHandler.post(new TempoRepeater());
                return false;
            }
        });
        decreaseTempoButton.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && decreaseHeld)
                    decreaseHeld = false;
                return false;
            }
        }
        );

        onOffToggle = (ToggleButton) findViewById(R.id.toggleButtonOnOff);
        onOffToggle.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
        // Checking resets the update clock and posts the first tick at once; unchecking removes
        // pending ticks, which stops the needle and the clicks once any running worker ends.
        onOffToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lastUpdateTime = System.currentTimeMillis();
                    tickHandler.postDelayed(tickRunnable, 0);
                } else {
                    tickHandler.removeCallbacks(tickRunnable);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pro_only, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Destroy the MoPub ad view.
        adView.destroy();

        // Call the super implementation of onDestroy().
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open the store page of the pro version
        if (item.getItemId() == R.id.menu_pro) {
            // Opens the listing with an ACTION_VIEW intent; the super result is returned for every
            // item.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro")));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the tick before the tracks are released, so no new workers are started for them.
        if (onOffToggle.isChecked()) {
            tickHandler.removeCallbacks(tickRunnable);
        }

        // Stops any playing track and releases all four; an exception from any track is swallowed,
        // so the settings below are still saved.
        try {
            if (loudTrackA.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                loudTrackA.stop();
            }
            if (loudTrackB.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                loudTrackB.stop();
            }
            if (softTrackA.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                softTrackA.stop();
            }
            if (softTrackB.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                softTrackB.stop();
            }
            loudTrackA.release();
            loudTrackB.release();
            softTrackA.release();
            softTrackB.release();
        } catch (Exception e) {}

        // Save the parameters.
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the values are stored before this method returns.
        editor.putInt("metronomeBeats", beats);
        editor.putInt("metronomeTempo", tempo);
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Load the parameters.
        beats = preferences.getInt("metronomeBeats", 4);
        beatsText.setText(Integer.toString(beats));
        // Defaults 4 and 60 match the field initializers used before anything was saved.
        tempo = preferences.getInt("metronomeTempo", 60);
        tempoText.setText(Integer.toString(tempo));

        // The tick is only posted here; it runs after onResume returns, and by then loadSounds
        // below has rebuilt the tracks.
        if (onOffToggle.isChecked()) {
            lastUpdateTime = System.currentTimeMillis();
            tickHandler.postDelayed(tickRunnable, 0);
        }

        loadSounds();
    }

    /**
     * Builds four 44.1 kHz mono 16-bit static tracks and fills each pair with the same raw click
     * resource.
     */
    void loadSounds() {
        loudTrackA = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STATIC);
        loudTrackB = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STATIC);
        softTrackA = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STATIC);
        softTrackB = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STATIC);

        // The resource is copied in chunks of up to 20000 bytes, and each chunk is written to both
        // tracks of the pair so they hold identical data.
        byte[] soundData = new byte[20000];
        int readResult;
        InputStream loudClickIn = getResources().openRawResource(R.raw.click_loud);
        try {
            while((readResult = loudClickIn.read(soundData, 0, soundData.length)) != -1) {
                loudTrackA.write(soundData, 0, readResult);
                loudTrackB.write(soundData, 0, readResult);
            }
            // After writing, the head is moved to frame 44 so playback starts there;
            // BeatSoundThread restores the same position after rewinding a track.
            loudTrackA.setPlaybackHeadPosition(44);
            loudTrackB.setPlaybackHeadPosition(44);
            // Gain of 0.9 for loud and 0.5 for soft makes the first beat of the bar stand out.
            loudTrackA.setStereoVolume(0.9F, 0.9F);
            loudTrackB.setStereoVolume(0.9F, 0.9F);
        } catch (IOException e) {}
        // Closed in its own try so the stream is closed even when reading failed.
        try {
            loudClickIn.close();
        } catch (IOException e) {}
        InputStream softClickIn = getResources().openRawResource(R.raw.click_soft);
        try {
            while((readResult = softClickIn.read(soundData, 0, soundData.length)) != -1) {
                softTrackA.write(soundData, 0, readResult);
                softTrackB.write(soundData, 0, readResult);
            }
            softTrackA.setPlaybackHeadPosition(44);
            softTrackB.setPlaybackHeadPosition(44);
            softTrackA.setStereoVolume(0.5F, 0.5F);
            softTrackB.setStereoVolume(0.5F, 0.5F);
        } catch (IOException e) {}
        try {
            softClickIn.close();
        } catch (IOException e) {}

    }

    /**
     * Runs every 50 ms on the main thread and starts a pendulum worker only when the previous one
     * has finished, so at most one update runs at a time; a slow worker just makes the next delta
     * cover a longer gap.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendulumThread != null && !pendulumThread.isAlive()) {
                pendulumThread = new PendulumThread();
                pendulumThread.start();
            }
            tickHandler.postDelayed(tickRunnable, 50);
        }
    };

    private class PendulumThread extends Thread {
        @Override
        public void run() {
            super.run();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posts the needle position for the phase as it stood before this update's
                    // advance.
                    gauge.setValue(Math.sin(phase) * 45 + 130.0);
                }
            });
            // Phase advance since the last update; a beat is due when the sine crosses zero
            double delta = tempo * Math.PI * (System.currentTimeMillis() - lastUpdateTime) / 60000.0;
            // At tempo 60 with a 50 ms gap, delta is 60·π·50/60000 = π/20; the phase then gains π
            // per 1000 ms, giving one sign change of the sine, and so one beat, per second.
            phase += delta;
            // Compares the sine before and after this step to find a sign change in either
            // direction, each of which counts as a beat.
            if (System.currentTimeMillis() - lastBeatTime > 200
                    && (Math.sin(phase) > 0 && Math.sin(phase - delta) < 0)
                    || (Math.sin(phase) < 0 && Math.sin(phase - delta) > 0)) {
                lastBeatTime = System.currentTimeMillis();
                // A click is dropped if the previous sound worker is still running.
                if (beatThread != null && !beatThread.isAlive()) {
                    beatThread = new BeatSoundThread();
                    beatThread.start();
                }
            }
            // Stamped last, so the next delta is measured from the end of this update.
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    private class BeatSoundThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Advanced before playing: with 4 beats the index runs 1, 2, 3, 0, 1, so every fourth
            // click is loud and the center shows 2, 3, 4, 1.
            beatIndex = (beatIndex + 1) % beats;
            try {
                if (beatIndex == 0) {
                    // Plays whichever track of the pair is initialized and idle, checking A first;
                    // if the other track is still playing, it is stopped, its static data reloaded
                    // and its head set back to frame 44 so it is ready for the next beat. If
                    // neither track qualifies, the click is skipped.
                    if (loudTrackA.getState() == AudioTrack.STATE_INITIALIZED
                            && loudTrackA.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        loudTrackA.play();
                        if (loudTrackB.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            loudTrackB.stop();
                            loudTrackB.reloadStaticData();
                            loudTrackB.setPlaybackHeadPosition(44);
                        }
                    } else if (loudTrackB.getState() == AudioTrack.STATE_INITIALIZED
                            && loudTrackB.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        loudTrackB.play();
                        if (loudTrackA.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            loudTrackA.stop();
                            loudTrackA.reloadStaticData();
                            loudTrackA.setPlaybackHeadPosition(44);
                        }
                    }
                } else {
                    if (softTrackA.getState() == AudioTrack.STATE_INITIALIZED
                            && softTrackA.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        softTrackA.play();
                        if (softTrackB.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            softTrackB.stop();
                            softTrackB.reloadStaticData();
                            softTrackB.setPlaybackHeadPosition(44);
                        }
                    } else if (softTrackB.getState() == AudioTrack.STATE_INITIALIZED
                            && softTrackB.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        softTrackB.play();
                        if (softTrackA.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            softTrackA.stop();
                            softTrackA.reloadStaticData();
                            softTrackA.setPlaybackHeadPosition(44);
                        }
                    }
                }
            } catch (Exception e) {}
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gauge.setCenter(Integer.toString(beatIndex + 1));
                }
            });
        }
    }

    /**
     * Uses the same 1..8 clamp as the click handlers; called by BeatsRepeater.
     */
    void incrementBeats() {
        beats++;
        if (beats < 1) {
            beats = 1;
        } else if (beats > 8) {
            beats = 8;
        }
        beatsText.setText(Integer.toString(beats));
    }

    void decrementBeats() {
        beats--;
        if (beats < 1) {
            beats = 1;
        } else if (beats > 8) {
            beats = 8;
        }
        beatsText.setText(Integer.toString(beats));
    }

    /**
     * Steps beats every 200 ms while a held flag is set, checking increase first; each run posts a
     * new instance, and the chain ends at the first run that finds both flags cleared.
     */
    class BeatsRepeater implements Runnable {
        @Override
        public void run() {
            if (increaseHeld) {
                incrementBeats();
                repeatHandler.postDelayed(new BeatsRepeater(), 200);
            } else {
                if (decreaseHeld) {
                    decrementBeats();
                    repeatHandler.postDelayed(new BeatsRepeater(), 200);
                }
            }
        }
    }

    /**
     * Uses the same 30..180 clamp as the click handlers; called by TempoRepeater.
     */
    void incrementTempo() {
        tempo++;
        if (tempo < 30) {
            tempo = 30;
        } else if (tempo > 180) {
            tempo = 180;
        }
        tempoText.setText(Integer.toString(tempo));
    }

    void decrementTempo() {
        tempo--;
        if (tempo < 30) {
            tempo = 30;
        } else if (tempo > 180) {
            tempo = 180;
        }
        tempoText.setText(Integer.toString(tempo));
    }

    /**
     * Works like BeatsRepeater but steps tempo every 100 ms, so a held button crosses the full
     * 30..180 range, 150 steps, in about 15 seconds.
     */
    class TempoRepeater implements Runnable {
        @Override
        public void run() {
            if (increaseHeld) {
                incrementTempo();
                repeatHandler.postDelayed(new TempoRepeater(), 100);
            } else {
                if (decreaseHeld) {
                    decrementTempo();
                    repeatHandler.postDelayed(new TempoRepeater(), 100);
                }
            }
        }
    }
}
