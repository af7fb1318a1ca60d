/*
 * Runs a full polygraph session on Robolectric's clock with a synthetic microphone and camera. The
 * audio source returns quiet or loud noise depending on speaking, and answer() raises it until the
 * screen starts its answer countdown. pulse() feeds grey frames whose brightness swings at a
 * chosen heart rate, waiting on the screen's processing thread after each one. After calibration
 * at 60 beats a minute, truths are answered at 60, and lies and the own question at 90. The final
 * screen must show 46 % in yellow with the chart hidden.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.ixvoria.supertoolbox.R;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** The test screen times with System.currentTimeMillis: instrumenting it puts that on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvoria.smarttoolkit.PolygraphTestActivity")
public class T29PolygraphTest {
    /**
     * Set by the test thread and read inside the audio source, so the change is seen by whatever
     * thread performs the reads.
     */
    volatile boolean speaking;
    PolygraphTestActivity test;
    Camera camera;
    /**
     * Kept across pulse calls so the brightness wave carries on without a jump from one stage of
     * the session to the next.
     */
    double phase;

    /** Camera frames for this many seconds (Robolectric's clock) while the fingertip pulses at this rate. */
    void pulse(double seconds, double bpm) throws Exception {
        long start = SystemClock.uptimeMillis(), last = start;
        // Ends early once the lie probability is shown, so the last pulse call stops feeding
        // frames after the result.
        while (SystemClock.uptimeMillis() - start < seconds * 1000 && test.lieProbabilityText.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Advances by the time actually elapsed rather than a fixed step; at 60 bpm a 50 ms
            // step adds 2π × 0.05 ≈ 0.314 radians.
            phase += 2 * Math.PI * bpm / 60 * (SystemClock.uptimeMillis() - last) / 1000.0;
            last = SystemClock.uptimeMillis();
            CameraFrames.fill(PolygraphTestActivity.previewBuffer, test.previewSize.width, test.previewSize.height,
                    (int) Math.round(150 - 8 * Math.sin(phase)), 128, 128);
            shadowOf(camera).invokePreviewCallback(PolygraphTestActivity.previewBuffer);
            ((Thread) test.processingThread).join();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Speaks until the screen starts the answer's countdown, then falls silent. */
    void answer() throws Exception {
        speaking = true;
        // Polls for at most 300 rounds of 10 ms of real time, idling the main looper each round so
        // the screen can react to the voice.
        for (int i = 0; i < 300 && test.countdownLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 100 ms of voice, then 100 ms of silence, give the recorder time to hear the
        // answer end.
        Thread.sleep(100);
        speaking = false;
        Thread.sleep(100);
    }

    @Test
    public void answersAndPulseGiveLieProbability() throws Exception {
        // The microphone hears a faint hiss, or the same loud voice whenever the user speaks.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // A fresh generator seeded with 7 gives every read the same samples; only their
                // scale changes, a standard deviation of 6000 while speaking and 20 otherwise.
                Random noise = new Random(7);
                double amplitude = speaking ? 6000 : 20;
                for (int i = 0; i < size; i++)
                    data[offset + i] = (short) (amplitude * noise.nextGaussian());
                return size;
            }
        });
        CameraFrames.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPolygraph).performClick();
        PolygraphMainActivity setup = Robolectric.buildActivity(PolygraphMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) setup.findViewById(R.id.editTextQuestion)).setText("Did you eat the last cookie?");
        setup.findViewById(R.id.buttonStart).performClick();
        test = Robolectric.buildActivity(PolygraphTestActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        CameraFrames.surfaceReady(test.findViewById(R.id.preview));
        camera = CameraFrames.cameraOf(test);

        // Frames arrive while the finger-on-camera help is open; OK starts the calibration countdown.
        pulse(1, 60);
        PolygraphTestActivity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pulse(15.5, 60);

        // Truths (1, 3, 5) at 60 beats a minute, lies (2, 4) at 90, and the user's question at 90.
        String[] questions = {test.getString(R.string.question_1), test.getString(R.string.question_2),
                test.getString(R.string.question_3), test.getString(R.string.question_4),
                test.getString(R.string.question_5), "Did you eat the last cookie?"};
        for (int q = 0; q < 6; q++) {
            assertEquals(questions[q], test.questionText.getText().toString());
            answer();
            // q of 1 and 3 are the second and fourth questions, the lies, and q of 5 is the own
            // question.
            pulse(15.5, q % 2 == 1 || q == 5 ? 90 : 60);
        }
        assertEquals(View.VISIBLE, test.lieProbabilityText.getVisibility());
        // The last answer's pulse sits with the lies' (about 88 against 63): 70 * 2/3 * 0.98 = 46 %.
        assertEquals(test.getString(R.string.lie_probability) + " 46 %", test.lieProbabilityText.getText().toString());
        assertEquals(Color.YELLOW, test.lieProbabilityText.getCurrentTextColor());
        assertEquals(View.GONE, test.chartContainer.getVisibility());
    }
}
