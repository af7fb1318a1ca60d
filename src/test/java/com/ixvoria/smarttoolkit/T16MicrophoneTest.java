package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T16MicrophoneTest {

    static void stop(MicrophoneMainActivity mic) throws InterruptedException {
        Thread loop = mic.recordingThread;
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        loop.join(5000);
    }

    @Test
    public void loopbackStartsAndLevelMeterFollowsInput() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMicrophone).performClick();
        MicrophoneMainActivity mic = Robolectric.buildActivity(MicrophoneMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ProgressBar meter = mic.findViewById(R.id.progressBarSpl);

        SineSource tone = SineSource.install(440, 0.1);
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        SineSource.await(() -> meter.getProgress() > 0);
        // Mean |x| of a 0.1 sine is about 2086: log base 1.07 of 2086 / 20 is 69.
        assertEquals(69, meter.getProgress(), 1);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, mic.player.getPlayState());
        assertTrue(mic.equalizer.getEnabled());

        tone.amplitude = 0;
        SineSource.await(() -> meter.getProgress() == 0);
        assertEquals(0, meter.getProgress());
        stop(mic);
    }

    @Test
    public void draggingAnEqBarUpRaisesItsBand() throws Exception {
        MicrophoneMainActivity mic = Robolectric.buildActivity(MicrophoneMainActivity.class).setup().get();
        SineSource.install(440, 0.1);
        mic.findViewById(R.id.toggleButtonOnOff).performClick();
        SineSource.await(() -> mic.equalizer != null);
        VerticalSeekBar bar = mic.findViewById(R.id.seekBar1);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        // The top of the bar is 100, i.e. +1000 millibels for band 1, within the device's range.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 0, 0));
        assertEquals(100, bar.getProgress());
        short top = mic.equalizer.getBandLevelRange()[1];
        assertEquals(Math.min(1000, top), mic.equalizer.getBandLevel((short) 0));
        assertEquals(0, mic.equalizer.getBandLevel((short) (mic.equalizer.getNumberOfBands() - 1)));
        stop(mic);
    }
}
