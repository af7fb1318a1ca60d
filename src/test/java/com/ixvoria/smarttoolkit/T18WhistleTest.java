/*
 * Checks the whistle screen by capturing every byte any AudioTrack writes through a Robolectric
 * listener, then turning those bytes into samples to measure the tone's length, frequency and
 * peak. The listener is added before each test and removed after it. Both tests read the captured
 * buffer and the last-track slot held in the fields. Buttons are pressed with raw touch events
 * because the tone follows the hold, not a click.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvoria.supertoolbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class T18WhistleTest {
    /**
     * Audio written by any track during one test, in write order; JUnit builds a new instance per
     * test, so tests do not share it.
     */
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * One-element array so the lambda can record the most recent writing track for the play-state
     * checks.
     */
    final AudioTrack[] lastTrack = {null};
    final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        lastTrack[0] = track;
        written.write(data, 0, data.length);
    };

    @Before
    public void listen() {
        // The listener list is static in ShadowAudioTrack, so the listener must be removed
        // afterwards or it would capture the next test's audio too.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void unlisten() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // Event at view coordinates 5,5 with no meta state, its down time and event time the same
        // instant.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void holdingAButtonPlaysItsToneAndReleaseStopsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonWhistle).performClick();
        WhistleMainActivity whistle = Robolectric.buildActivity(WhistleMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View button = whistle.findViewById(R.id.button16kHz);

        touch(button, MotionEvent.ACTION_DOWN);
        short[] tone = SineSource.pcm(written.toByteArray());
        // 0.1 s of 16 kHz at 44.1 kHz, peak 0.2 of full scale.
        assertEquals(4410, tone.length);
        assertEquals(16000, SineSource.frequencyOf(tone, 44100), 300);
        // 0.2 of 32767 is 6553.4, so the peak must land within 10 of 6553.
        assertEquals(6553, SineSource.peak(tone), 10);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, lastTrack[0].getPlayState());
        // Full alpha on the whistle image marks the sounding state; release pauses the same track
        // and drops it to 0.1.
        assertEquals(1.0f, whistle.findViewById(R.id.imageViewWhistle).getAlpha(), 0);

        touch(button, MotionEvent.ACTION_UP);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, lastTrack[0].getPlayState());
        assertEquals(0.1f, whistle.findViewById(R.id.imageViewWhistle).getAlpha(), 0);
    }

    @Test
    public void aSecondButtonIsIgnoredWhileOneSounds() {
        WhistleMainActivity whistle = Robolectric.buildActivity(WhistleMainActivity.class).setup().get();
        touch(whistle.findViewById(R.id.button12kHz), MotionEvent.ACTION_DOWN);
        // Bytes written so far by the 12 kHz tone; pressing the second button must add none.
        int size = written.size();
        touch(whistle.findViewById(R.id.button22kHz), MotionEvent.ACTION_DOWN);
        assertEquals(size, written.size());
        assertEquals(12000, SineSource.frequencyOf(SineSource.pcm(written.toByteArray()), 44100), 300);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, lastTrack[0].getPlayState());
    }
}
