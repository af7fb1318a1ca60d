/*
 * Robolectric tests of the signal generator screen and the service behind it. A test picks a
 * waveform radio button, fills in a frequency and clicks the signal toggle; it then takes the
 * service intent recorded by the shadow application and builds SoundSignalService by hand with
 * that intent. A ShadowAudioTrack listener collects the bytes the service's playback thread
 * writes. The listener is removed only after that thread is joined, and SineSource.pcm turns the
 * bytes into 16-bit samples for frequency, peak and level checks. The play helper bundles these
 * steps, and two more tests cover switching off at once and recreating the activity while a sine
 * plays.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class T15SignalTest {

    @Test
    public void sineAtAFrequencyStartsTheServiceWhichWritesIt() throws Exception {
        SoundMainActivity sound = Robolectric.buildActivity(SoundMainActivity.class).setup().get();
        sound.findViewById(R.id.buttonSignal).performClick();
        Intent intent = shadowOf(sound).getNextStartedActivity();
        // Built from the intent that buttonSignal on the sound screen started.
        SoundSignalActivity signal = Robolectric.buildActivity(SoundSignalActivity.class, intent).setup().get();

        // radio2 selects the sine, and choosing it must show the frequency field.
        signal.findViewById(R.id.radio2).performClick();
        assertEquals(View.VISIBLE, signal.findViewById(R.id.layoutFrequency).getVisibility());
        ((EditText) signal.findViewById(R.id.editTextStartFreq)).setText("1000");
        signal.findViewById(R.id.toggleButtonSignal).performClick();
        // The toggle only records the intent; the service is started by hand below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SoundSignalService.class.getName(), start.getComponent().getClassName());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Appends every buffer the track receives, in order, so the byte stream can be decoded
        // afterwards.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        // startCommand gets flags 0 and start id 1.
        ServiceController<SoundSignalService> service = Robolectric.buildService(SoundSignalService.class, start).create().startCommand(0, 1);
        Thread playback = service.get().playbackThread;
        playback.join(5000);
        // The listener is registered statically, so it is removed once playback has ended to keep
        // it out of later tests.
        ShadowAudioTrack.removeAudioDataListener(listener);
        short[] samples = SineSource.pcm(written.toByteArray());
        // One second of a full-volume 1 kHz sine.
        assertEquals(44100, samples.length);
        assertEquals(1000, SineSource.frequencyOf(samples, 44100), 2);
        assertEquals(32767, SineSource.peak(samples), 10);

        signal.findViewById(R.id.toggleButtonSignal).performClick();
        // Switching the toggle off must stop the same service class.
        assertEquals(SoundSignalService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service must leave the application's signalPlaying flag false.
        assertFalse(((App) signal.getApplication()).signalPlaying);
    }

    @Test
    public void emptyFrequencyToastsAndStartsNothing() {
        SoundSignalActivity signal = Robolectric.buildActivity(SoundSignalActivity.class).setup().get();
        // radio3 is chosen with the frequency field left empty, so the toggle must toast
        // error_empty, stay unchecked and start no service.
        signal.findViewById(R.id.radio3).performClick();
        ToggleButton toggle = signal.findViewById(R.id.toggleButtonSignal);
        toggle.performClick();
        assertEquals(signal.getString(R.string.error_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Switches the signal on and returns what the service writes. */
    static short[] play(SoundSignalActivity signal) throws Exception {
        signal.findViewById(R.id.toggleButtonSignal).performClick();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        Thread playback = Robolectric.buildService(SoundSignalService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1).get().playbackThread;
        playback.join(5000);
        ShadowAudioTrack.removeAudioDataListener(listener);
        return SineSource.pcm(written.toByteArray());
    }

    @Test
    public void noiseSwingsAroundZero() throws Exception {
        SoundSignalActivity signal = Robolectric.buildActivity(SoundSignalActivity.class).setup().get();
        // radio0 selects noise.
        signal.findViewById(R.id.radio0).performClick();
        long sum = 0;
        short[] samples = play(signal);
        for (short s : samples)
            sum += s;
        // The integer mean over all samples must lie within 500 of zero.
        assertEquals(0, sum / samples.length, 500);
    }

    @Test
    public void squareWaveAtHalfVolumeHasTwoLevels() throws Exception {
        SoundSignalActivity signal = Robolectric.buildActivity(SoundSignalActivity.class).setup().get();
        signal.findViewById(R.id.radio3).performClick();
        ((EditText) signal.findViewById(R.id.editTextStartFreq)).setText("100");
        ((android.widget.SeekBar) signal.findViewById(R.id.seekBarVolume)).setProgress(50);
        short[] samples = play(signal);
        for (short s : samples)
            assertTrue(s == 16383 || s == -16383);
        assertEquals(100, SineSource.frequencyOf(samples, 44100), 1);
    }

    @Test
    public void switchingOffAtOnceLeavesNoToneBehind() throws Exception {
        SoundSignalActivity signal = Robolectric.buildActivity(SoundSignalActivity.class).setup().get();
        signal.findViewById(R.id.toggleButtonSignal).performClick();
        ServiceController<SoundSignalService> service = Robolectric.buildService(SoundSignalService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Thread playback = service.get().playbackThread;
        Throwable[] crash = {null};
        playback.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Off while the thread still builds the track.
        signal.findViewById(R.id.toggleButtonSignal).performClick();
        service.destroy();
        playback.join(5000);
        assertNull(crash[0]);
        // Once the thread has ended, no track may be left on the service.
        assertNull(service.get().audioTrack);
    }

    @Test
    public void rotatingWhileASinePlaysKeepsItOn() throws Exception {
        ActivityController<SoundSignalActivity> controller = Robolectric.buildActivity(SoundSignalActivity.class).setup();
        controller.get().findViewById(R.id.radio2).performClick();
        ((EditText) controller.get().findViewById(R.id.editTextStartFreq)).setText("1000");
        play(controller.get());
        // recreate destroys the activity and builds a new one, as a rotation does; the tone must
        // keep playing with no toast, the toggle still checked and the frequency text restored.
        controller.recreate();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(((ToggleButton) controller.get().findViewById(R.id.toggleButtonSignal)).isChecked());
        assertEquals("1000", ((EditText) controller.get().findViewById(R.id.editTextStartFreq)).getText().toString());
    }
}
