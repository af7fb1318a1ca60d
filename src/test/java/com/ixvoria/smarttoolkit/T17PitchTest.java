/*
 * Robolectric tests of the tuner screen, with the input tone installed through SineSource.
 * buttonStartStop starts and stops the detector thread, which sets noteIndex, playSamples,
 * frequencyOffset and the gauge's labels. The tests idle the main looper after joining the
 * detector so that work posted to the main thread runs before assertions. buttonPlay plays the
 * captured frame through the player's thread and track, and a ShadowAudioTrack listener records
 * the samples and sample rate. Other tests cover a quieter second note, a silent input, a low
 * note's bin fraction and quick stop/start or play/stop sequences.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Button;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class T17PitchTest {

    /**
     * Listens until the tuner has taken a frame of the tone, then stops listening. The input goes
     * silent first: a frame still in the FFT when stop interrupts the thread comes out garbled.
     */
    static void listen(PitchMainActivity pitch, SineSource tone, int note) throws InterruptedException {
        pitch.findViewById(R.id.buttonStartStop).performClick();
        // Note indices count semitones from C0, so A4 = 4 × 12 + 9 = 57.
        SineSource.await(() -> pitch.playSamples != null && pitch.noteIndex == note);
        tone.amplitude = 0;
        // Gives the now silent input time to reach the detector before the stop.
        Thread.sleep(300);
        Thread detector = pitch.detector;
        pitch.findViewById(R.id.buttonStartStop).performClick();
        detector.join(5000);
        // Runs any work the detector posted to the main looper, so labels and toasts are in place
        // for the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void a440ShowsAWithoutOffsetAndPlayWritesTheTone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonTuner).performClick();
        PitchMainActivity pitch = Robolectric.buildActivity(PitchMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        listen(pitch, SineSource.install(440, 0.6), 57);
        // The gauge's side labels are the semitones on either side of the centre note.
        assertEquals("G#4", pitch.gauge.leftLabel);
        assertEquals("A4", pitch.gauge.centerLabel);
        assertEquals("A#4", pitch.gauge.rightLabel);
        // Bins are 16000 / 16384 Hz wide: 440 Hz reads within 1 Hz, a few cents.
        assertEquals(0, pitch.frequencyOffset, 1);
        // The play button names the detected note.
        assertEquals(pitch.getString(R.string.play) + " A4", ((Button) pitch.findViewById(R.id.buttonPlay)).getText().toString());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The array lets the listener keep the track's sample rate, which the frequency check
        // below needs.
        int[] rate = {0};
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            rate[0] = track.getSampleRate();
            written.write(data, 0, data.length);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        pitch.findViewById(R.id.buttonPlay).performClick();
        Thread tone = pitch.player.thread;
        tone.join(5000);
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertEquals(pitch.getString(R.string.stop) + " A4", ((Button) pitch.findViewById(R.id.buttonPlay)).getText().toString());
        short[] played = SineSource.pcm(written.toByteArray());
        // Exactly one recorded frame of 16384 samples is played.
        assertEquals(16384, played.length);
        // The recorded frame (peak 0.6 of full scale) is played at a rate that puts it on the note,
        // scaled to 2/3 of full scale (integer division in TonePlayer's gain gave 0.4 of full scale).
        assertEquals(440, SineSource.frequencyOf(played, rate[0]), 2);
        // 32767 / 1.5 is about 21845.
        assertEquals(32767 / 1.5, SineSource.peak(played), 200);
        // A second click stops playback and the label goes back to play.
        pitch.findViewById(R.id.buttonPlay).performClick();
        assertEquals(pitch.getString(R.string.play) + " A4", ((Button) pitch.findViewById(R.id.buttonPlay)).getText().toString());
    }

    @Test
    public void aQuieterNewNoteIsStillShown() throws Exception {
        PitchMainActivity pitch = Robolectric.buildActivity(PitchMainActivity.class).setup().get();
        SineSource tone = SineSource.install(440, 0.6);
        listen(pitch, tone, 57);
        // H4 (B4) at half the amplitude, 6 dB down, is far above the 1 % floor of the summed bin
        // amplitudes (summing 10^dB instead of 10^(dB/20) held the first note for good).
        tone.frequency = 493.88;
        // 493.88 Hz is B4, which the gauge names H4, index 4 × 12 + 11 = 59.
        tone.amplitude = 0.3;
        listen(pitch, tone, 59);
        assertEquals("H4", pitch.gauge.centerLabel);
    }

    @Test
    public void silentMicrophoneToastsRecorderError() throws Exception {
        PitchMainActivity pitch = Robolectric.buildActivity(PitchMainActivity.class).setup().get();
        // With amplitude 0 nothing is detected, so the detector must end on its own and leave the
        // recorder error toast; the join allows up to 10 s.
        SineSource.install(440, 0);
        pitch.findViewById(R.id.buttonStartStop).performClick();
        Thread detector = pitch.detector;
        detector.join(10000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(pitch.getString(R.string.error_recorder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowNoteKeepsTheFractionOfItsBin() throws Exception {
        PitchMainActivity pitch = Robolectric.buildActivity(PitchMainActivity.class).setup().get();
        // C3 is index 3 × 12 = 36.
        listen(pitch, SineSource.install(130.81, 0.6), 36);
        // C3 lies near 134 * 16000 / 16384 = 130.86 Hz; integer division made it 130 Hz, 11 cents flat.
        assertEquals("C3", pitch.gauge.centerLabel);
        assertEquals(0, pitch.frequencyOffset, 0.2);
    }

    @Test
    public void stopAndQuickStartLeaveOneDetector() throws Exception {
        PitchMainActivity pitch = Robolectric.buildActivity(PitchMainActivity.class).setup().get();
        SineSource.install(440, 0.6);
        pitch.findViewById(R.id.buttonStartStop).performClick();
        SineSource.await(() -> pitch.noteIndex == 57);
        Thread old = pitch.detector;
        // Stopping and at once starting again must end the old detector and leave exactly one new,
        // live thread.
        pitch.findViewById(R.id.buttonStartStop).performClick();
        pitch.findViewById(R.id.buttonStartStop).performClick();
        old.join(5000);
        assertFalse(old.isAlive());
        Thread current = pitch.detector;
        assertTrue(current.isAlive());
        // Stops the new detector so no thread outlives the test.
        pitch.findViewById(R.id.buttonStartStop).performClick();
        current.join(5000);
    }

    @Test
    public void stopRightAfterPlayLeavesNoToneBehind() throws Exception {
        PitchMainActivity pitch = Robolectric.buildActivity(PitchMainActivity.class).setup().get();
        pitch.findViewById(R.id.buttonPlay).performClick();
        Thread tone = pitch.player.thread;
        // Stopping right after play, before the tone thread has finished, must still leave no
        // track behind once that thread ends.
        pitch.findViewById(R.id.buttonPlay).performClick();
        tone.join(5000);
        assertNull(pitch.player.track);
    }
}
