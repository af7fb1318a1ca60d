/*
 * Drives the metronome screen in three steps: record the bytes each AudioTrack receives while the
 * screen sets up, adjust beats and tempo, then start it and sample the beat label. The recorded
 * bytes must equal the raw click resources. Beat changes are found by polling the gauge label
 * every 50 ms of both real time and looper time, since the ticks follow real time. A second test
 * checks that beats and tempo stop at their limits and that the values come back after pausing and
 * reopening the screen.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class T19MetronomeTest {

    /**
     * Presses the view the given number of times, one click each.
     */
    static void click(MetronomeMainActivity metronome, int id, int times) {
        for (int i = 0; i < times; i++)
            metronome.findViewById(id).performClick();
    }

    static String text(MetronomeMainActivity metronome, int id) {
        return ((TextView) metronome.findViewById(id)).getText().toString();
    }

    static byte[] raw(MetronomeMainActivity metronome, int id) throws Exception {
        try (InputStream in = metronome.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void tickingPlaysTheAccentOnTheFirstOfTheBeats() throws Exception {
        // Identity map keyed by track object, so each track's bytes are collected apart from the
        // others'.
        Map<AudioTrack, ByteArrayOutputStream> written = new IdentityHashMap<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) ->
                written.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMetronome).performClick();
        MetronomeMainActivity metronome = Robolectric.buildActivity(MetronomeMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Removed once setup returns, so only the click samples loaded during setup are captured.
        ShadowAudioTrack.removeAudioDataListener(listener);
        // loudTrackA must hold exactly the loud click resource, and softTrackB exactly the soft
        // one.
        assertArrayEquals(raw(metronome, R.raw.click_loud), written.get(metronome.loudTrackA).toByteArray());
        assertArrayEquals(raw(metronome, R.raw.click_soft), written.get(metronome.softTrackB).toByteArray());

        click(metronome, R.id.buttonDecreaseBeats, 1);
        click(metronome, R.id.buttonIncreaseTempo, 120);
        assertEquals("3", text(metronome, R.id.textViewBeats));
        assertEquals("180", text(metronome, R.id.textViewTempo));

        // At 180 beats a minute a beat is due every 333 ms of real time; the gauge shows its number.
        metronome.findViewById(R.id.toggleButtonOnOff).performClick();
        List<String> beats = new ArrayList<>();
        List<String> sounding = new ArrayList<>();
        // At most 100 polls, about 5 s of real time, ending after three changes of label; at 333
        // ms a beat, three changes take about 1 s.
        for (int i = 0; i < 100 && beats.size() < 3; i++) {
            // The sleep lets real time pass for the ticker; idleFor then runs main-looper work due
            // in the same 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String beat = metronome.gauge.centerLabel;
            // The first comparison is against "1", so the beat shown at start is not recorded and
            // only later changes count.
            if (!beat.equals(beats.isEmpty() ? "1" : beats.get(beats.size() - 1))) {
                beats.add(beat);
                // At each change, the track that is playing is noted; if neither loudTrackA nor
                // softTrackA plays, softB is recorded.
                sounding.add(metronome.loudTrackA.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ? "loud"
                        : metronome.softTrackA.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ? "softA" : "softB");
            }
        }
        // The second click turns the metronome off, so ticking stops before the asserts.
        metronome.findViewById(R.id.toggleButtonOnOff).performClick();
        assertEquals(List.of("2", "3", "1"), beats);
        // Soft clicks alternate between their two tracks; the accent comes on beat 1.
        assertEquals(List.of("softA", "softB", "loud"), sounding);
    }

    @Test
    public void beatsAndTempoStayInRangeAndAreKept() {
        ActivityController<MetronomeMainActivity> controller = Robolectric.buildActivity(MetronomeMainActivity.class).setup();
        MetronomeMainActivity metronome = controller.get();
        // Five presses down must leave beats at 1, ten presses up at 8, and forty presses down
        // must leave tempo at 30, as the asserts below require.
        click(metronome, R.id.buttonDecreaseBeats, 5);
        assertEquals("1", text(metronome, R.id.textViewBeats));
        click(metronome, R.id.buttonIncreaseBeats, 10);
        click(metronome, R.id.buttonDecreaseTempo, 40);
        assertEquals("8", text(metronome, R.id.textViewBeats));
        assertEquals("30", text(metronome, R.id.textViewTempo));
        // Pausing saves the values; a newly built screen must show them.
        controller.pause();
        MetronomeMainActivity again = Robolectric.buildActivity(MetronomeMainActivity.class).setup().get();
        assertEquals("8", text(again, R.id.textViewBeats));
        assertEquals("30", text(again, R.id.textViewTempo));
    }
}
