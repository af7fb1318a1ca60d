/*
 * Robolectric tests of the microphone loopback screen, with the input tone installed through
 * SineSource. Clicking the on/off toggle starts recordingThread, which brings up player and
 * equalizer; the tests then check the level meter, the equalizer's band levels and the routing
 * spinner. Every test runs with RangedEqualizer, set on the class, so the equalizer reports a band
 * level range. ShortWritesTrack is added only for the clipping test, to catch the 16-bit samples
 * sent to the track. The stop helper clicks the toggle again and joins the thread it captured
 * beforehand.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = T16MicrophoneTest.RangedEqualizer.class)
public class T16MicrophoneTest {

    /** The host's equalizer with a band level range of -1500..1500 mB, as a phone reports one. */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // ByteBuffer.equals compares the remaining bytes, so this matches a request for the
            // level range parameter by content.
            if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE))))
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            // Every other parameter keeps the base shadow's default.
            return super.getDefaultParameter(parameter);
        }
    }

    /** The host's audio track, keeping the first second of 16-bit samples that the loop writes. */
    @Implements(AudioTrack.class)
    public static class ShortWritesTrack extends ShadowAudioTrack {
        /**
         * Static so the test can read it without a reference to the shadow; the test sets count to
         * 0 before use, and count is volatile so the test thread sees the recording thread's
         * progress.
         */
        static final short[] written = new short[44100];
        static volatile int count;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies only until the buffer is full, but always reports all of size as written so
            // the loop carries on normally.
            for (int i = 0; i < size && count < written.length; i++)
                written[count++] = data[offset + i];
            return size;
        }
    }

    /**
     * Grants RECORD_AUDIO, then opens the screen with the intent that the home screen's microphone
     * button sends.
     */
    static MicrophoneMainActivity openFromHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMicrophone).performClick();
        return Robolectric.buildActivity(MicrophoneMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void stop(MicrophoneMainActivity mic) throws InterruptedException {
        // Captured before the click so the join waits on the thread that was running.
        Thread loop = mic.recordingThread;
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        loop.join(5000);
    }

    @Test
    public void loopbackStartsAndLevelMeterFollowsInput() throws Exception {
        MicrophoneMainActivity mic = openFromHome();
        ProgressBar meter = mic.findViewById(R.id.progressBarSpl);

        SineSource tone = SineSource.install(440, 0.1);
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        // Polls until the first nonzero reading, then checks its value.
        SineSource.await(() -> meter.getProgress() > 0);
        // Mean |x| of a 0.1 sine is about 2086: log base 1.07 of 2086 / 20 is 69.
        assertEquals(69, meter.getProgress(), 1);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, mic.player.getPlayState());
        assertTrue(mic.equalizer.getEnabled());

        tone.amplitude = 0;
        // With the amplitude set to 0, the meter must fall back to exactly 0.
        SineSource.await(() -> meter.getProgress() == 0);
        assertEquals(0, meter.getProgress());
        stop(mic);
    }

    @Test
    public void draggingAnEqBarUpRaisesItsBand() throws Exception {
        MicrophoneMainActivity mic = Robolectric.buildActivity(MicrophoneMainActivity.class).setup().get();
        SineSource.install(440, 0.1);
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        // The equalizer is created once the loop starts, so the touches wait for it.
        SineSource.await(() -> mic.equalizer != null);
        VerticalSeekBar bar = mic.findViewById(R.id.seekBar1);
        long now = SystemClock.uptimeMillis();
        // The finger goes down low on the bar at y = 200 and then moves to y = 0, the top.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        // The top of the bar is 100, i.e. +1000 millibels for band 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 0, 0));
        assertEquals(100, bar.getProgress());
        assertEquals(1000, mic.equalizer.getBandLevel((short) 0));
        // The last band must keep 0 mB, so only the dragged bar's band changed.
        assertEquals(0, mic.equalizer.getBandLevel((short) (mic.equalizer.getNumberOfBands() - 1)));
        stop(mic);
    }

    @Test
    public void savedEqIsAppliedWhenTheScreenOpens() throws Exception {
        // The stored eq1 value of 100 is the first bar's progress at the top.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("eq1", 100).commit();
        MicrophoneMainActivity mic = openFromHome();
        SineSource.install(440, 0.1);
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        // The meter moves once the loop runs, after the bands were applied: the host's equalizer
        // throws on reading a band level that was never set.
        ProgressBar meter = mic.findViewById(R.id.progressBarSpl);
        SineSource.await(() -> meter.getProgress() > 0);
        // The first bar must show the saved value, and band 0 must carry it as 1000 mB.
        assertEquals(100, ((VerticalSeekBar) mic.findViewById(R.id.seekBar1)).getProgress());
        assertEquals(1000, mic.equalizer.getBandLevel((short) 0));
        stop(mic);
    }

    @Test
    public void routingChangeEndsTheOldLoopBeforeTheNewOneStarts() throws Exception {
        MicrophoneMainActivity mic = openFromHome();
        SineSource.install(440, 0.1);
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        SineSource.await(() -> mic.player != null);
        Thread old = mic.recordingThread;
        ((Spinner) mic.findViewById(R.id.spinnerInput)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The old loop must already be finished once the main looper is idle, and a different,
        // live thread must have replaced it.
        assertFalse(old.isAlive());
        Thread current = mic.recordingThread;
        assertTrue(current != old && current.isAlive());
        stop(mic);
    }

    @Test
    @Config(shadows = ShortWritesTrack.class)
    public void loudInputAtFullVolumeClipsInsteadOfWrapping() throws Exception {
        MicrophoneMainActivity mic = openFromHome();
        SineSource.install(440, 0.5);
        ((SeekBar) mic.findViewById(R.id.seekBarVolume)).setProgress(100);
        // count is static, so it is reset before the loop starts writing.
        ShortWritesTrack.count = 0;
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        // Waits until one second of samples (44100) has been captured.
        SineSource.await(() -> ShortWritesTrack.count == ShortWritesTrack.written.length);
        stop(mic);
        int fullScale = 0;
        for (short s : ShortWritesTrack.written)
            if (s == Short.MAX_VALUE || s == Short.MIN_VALUE)
                fullScale++;
        // A gain of 1.1^50 = 117 drives a half-scale sine to full scale except near its zero
        // crossings; wrapped products land anywhere in the range.
        assertTrue(fullScale > 0.9 * ShortWritesTrack.written.length);
    }
}
