/*
 * Tests the heart-rate screen, opened from the main menu with cameras added and the camera
 * permission granted. One test counts AudioTrack set-ups and releases through a shadow, to show
 * that all tracks are released after pause, resume and pause. The other feeds 16 s of made-up
 * camera frames whose brightness swings at 1.25 Hz, waiting for each frame's processing thread. It
 * then checks the rate shown, that the help text is hidden and the plotted pulse series.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.os.Parcel;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.time.Duration;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** The cardiograph times beats with System.currentTimeMillis: instrumenting it puts that on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvoria.smarttoolkit.CardiographMainActivity")
public class T20CardiographTest {

    /** Counts the audio tracks that are made and released. */
    @Implements(AudioTrack.class)
    public static class CountedTrack extends ShadowAudioTrack {
        /**
         * Static, so the counts persist between tests; the test that uses them resets them first.
         */
        static int made, released;

        /**
         * Bound only for SDK 34 to 36, the levels where native_setup has this parameter list; the
         * count rises before the base setup runs.
         */
        @Implementation(minSdk = 34, maxSdk = 36)
        @Override
        protected int native_setup(Object track, Object attributes, int[] rate, int mask, int index, int format,
                int size, int mode, int[] session, Parcel source, long native_, boolean offload, int encapsulation,
                Object tuner, String tag) {
            made++;
            return super.native_setup(track, attributes, rate, mask, index, format, size, mode, session, source,
                    native_, offload, encapsulation, tuner, tag);
        }

        @Implementation
        protected void native_release() {
            // Counts each release without calling the base implementation.
            released++;
        }
    }

    static ActivityController<CardiographMainActivity> open() {
        CameraFrames.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonCardiograph).performClick();
        return Robolectric.buildActivity(CardiographMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    @Config(shadows = CountedTrack.class)
    public void everyBeatTrackIsReleasedWhenTheScreenPauses() {
        // Reset so counts left by an earlier test cannot skew the comparison.
        CountedTrack.made = CountedTrack.released = 0;
        ActivityController<CardiographMainActivity> cardio = open();
        // Pause, resume, pause: at least four tracks must have been made in total, and as many
        // released.
        cardio.pause().resume().pause();
        assertTrue(CountedTrack.made >= 4);
        assertEquals(CountedTrack.made, CountedTrack.released);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void framesPulsingAt75PerMinuteGive75Bpm() throws Exception {
        CardiographMainActivity cardio = open().get();
        // The finger-on-camera help shows first; OK closes it.
        CardiographMainActivity.helpDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraFrames.surfaceReady(cardio.findViewById(R.id.preview));
        Camera camera = CameraFrames.cameraOf(cardio);
        // Frame size comes from the preview size the screen chose, so the buffer filled below
        // matches what the screen expects.
        int w = cardio.previewSize.width, h = cardio.previewSize.height;

        // 16 s of frames, one every 50 ms or so; the fingertip darkens 1.25 times a second.
        long start = SystemClock.uptimeMillis();
        while (SystemClock.uptimeMillis() - start < 16000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            double seconds = (SystemClock.uptimeMillis() - start) / 1000.0;
            // Brightness 150 with a swing of 8; at t = 0.2 s the sine is 1 and the value is 142.
            // 1.25 cycles a second is 75 a minute.
            int brightness = (int) Math.round(150 - 8 * Math.sin(2 * Math.PI * 1.25 * seconds));
            // U and V of 128 carry no colour, so only Y, the brightness, carries the pulse.
            CameraFrames.fill(CardiographMainActivity.previewBuffer, w, h, brightness, 128, 128);
            shadowOf(camera).invokePreviewCallback(CardiographMainActivity.previewBuffer);
            ((Thread) cardio.processingThread).join();
            // Joining first makes the frame's analysis finish; idling then runs whatever it posted
            // to the main thread before the next frame.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("75 bpm", ((TextView) cardio.findViewById(R.id.textViewRate)).getText().toString());
        assertEquals(View.INVISIBLE, cardio.findViewById(R.id.textViewHelp).getVisibility());
        XYSeries pulse = ((GraphicalView) ((LinearLayout) cardio.findViewById(R.id.chart)).getChildAt(0)).dataset.series.get(0);
        // The chart holds 50 points, which must reach both sides of zero and stay at or below
        // 1000.
        assertEquals(50, pulse.getItemCount());
        double low = 0, high = 0;
        for (int i = 0; i < 50; i++) {
            low = Math.min(low, pulse.getY(i));
            high = Math.max(high, pulse.getY(i));
        }
        assertTrue(low < 0 && high > 0 && high <= 1000);
    }
}
