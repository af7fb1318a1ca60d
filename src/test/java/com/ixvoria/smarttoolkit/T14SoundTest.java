/*
 * Robolectric tests of the sound analyser screen, with each test's input tone installed through
 * SineSource. Each test opens SoundMainActivity, either through the home screen's buttonSound or
 * directly, and starts the recording thread by clicking the RTA toggle. It then polls with
 * SineSource.await until the activity's public fields reflect the tone. To stop, it clicks the
 * toggle again and joins the captured recordThread before asserting, because the level, spectrum,
 * peak-hold and label fields are written by that thread. The static helpers read those shared
 * fields, and stopAndReadLabels doubles as the stop step for the label test.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class T14SoundTest {

    /**
     * Returns the X value of the item with the largest Y; the strict comparison keeps the earliest
     * index on ties, and the cast truncates X to an int band number.
     */
    static int loudestBand(XYSeries series) {
        int band = 0;
        for (int i = 1; i < series.getItemCount(); i++)
            if (series.getY(i) > series.getY(band))
                band = i;
        return (int) series.getX(band);
    }

    /** Runs the analyser on channel 1 until the recording thread has seen the tone as it is now. */
    static double measure(SoundMainActivity sound, double below) throws InterruptedException {
        // A level of 0 counts as no frame yet, so the wait ends only on a real measurement under
        // the bound; Double.MAX_VALUE accepts the first one, while a lower bound waits for the
        // level to fall after the tone changes.
        SineSource.await(() -> sound.currentLevel != 0 && sound.currentLevel < below);
        return sound.currentLevel;
    }

    /** Channel 1's spectrum once the recording thread has filled all 20 bands of a frame. */
    static XYSeries wholeFrame(SoundMainActivity sound) throws InterruptedException {
        // The one-element array lets the lambda keep the exact series it checked, so the caller
        // gets the object that held 20 items rather than a later read that may already point at a
        // partly filled frame.
        XYSeries[] frame = new XYSeries[1];
        SineSource.await(() -> (frame[0] = sound.spectrumSeries[0]).getItemCount() == 20);
        return frame[0];
    }

    @Test
    public void sineRaisesItsBandShowsLevelAndPeakHoldKeepsLoudestFrame() throws Exception {
        // Granted before any activity is built, since the analyser records from the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Goes through the home screen so the test uses the same intent the app sends.
        main.findViewById(R.id.buttonSound).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SoundMainActivity sound = Robolectric.buildActivity(SoundMainActivity.class, intent).setup().get();

        // The returned tone is kept so its amplitude can be lowered later in the test.
        SineSource tone = SineSource.install(1000, 0.5);
        // Peak hold is switched on before analysis starts, so the very first frame can become the
        // held peak.
        sound.findViewById(R.id.toggleButtonPeakHold).performClick();
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        double loud = measure(sound, Double.MAX_VALUE);
        // 1 kHz is bin 46 of 2048 at 44.1 kHz, which band 10 (bins 37..51) covers.
        assertEquals(10, loudestBand(wholeFrame(sound)));
        String shown = ((TextView) sound.findViewById(R.id.textViewSPL)).getText().toString();
        // Accepts either a dot or a comma as decimal separator, with exactly one digit after it,
        // followed by " dB".
        assertTrue(shown, shown.matches("\\d+[.,]\\d dB"));
        assertTrue(shown, loud > 60 && loud < 110);

        // Going from 0.5 to 0.05 divides the amplitude by 10, which is 20 log10(10) = 20 dB down.
        tone.amplitude = 0.05;
        double quiet = measure(sound, loud - 15);
        // Captured before the click, so the join waits on the thread that was actually running.
        Thread recorder = sound.recordThread;
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        recorder.join(5000);
        // Peak hold keeps the loudest frame's level and spectrum while the shown level falls by 20 dB.
        assertEquals(loud, sound.peakHoldLevels[0], 1.0);
        assertEquals(10, loudestBand(sound.peakHoldSeries[0]));
        // The held band 10 must stay more than 15 dB above the live band 10, which shows that the
        // live spectrum followed the quieter tone while the held one did not.
        assertTrue(sound.peakHoldSeries[0].getY(10) > sound.spectrumSeries[0].getY(10) + 15);
        assertEquals(quiet, sound.currentLevel, 1.0);
    }

    /** Stops the analyser and returns the peak labels of the last whole frame of channel 1. */
    static List<String> stopAndReadLabels(SoundMainActivity sound) throws InterruptedException {
        // Captured first so the join targets the running thread whatever the click does to the
        // field.
        Thread recorder = sound.recordThread;
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        recorder.join(5000);
        XYSeries series = sound.spectrumSeries[0];
        List<String> labels = new ArrayList<>();
        // Collects channel 1's annotations from the series left behind once the thread has ended.
        for (int i = 0; i < series.getAnnotationCount(); i++)
            labels.add(series.getAnnotationAt(i));
        return labels;
    }

    @Test
    public void peakLabelsFollowTheSettingWhenOpenedFromHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonSound).performClick();
        SoundMainActivity sound = Robolectric.buildActivity(SoundMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SineSource.install(1000, 0.5);
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        measure(sound, Double.MAX_VALUE);
        // "Show peak frequencies" is on by default: bin 46 at 44.1 kHz is labelled 990 Hz.
        assertTrue(stopAndReadLabels(sound).contains("990 Hz"));

        // commit writes synchronously, so the setting is stored before analysis restarts.
        PreferenceManager.getDefaultSharedPreferences(sound).edit().putBoolean("showPeaks", false).commit();
        // The old series object is kept so the wait below ends only once the restarted thread has
        // put a new series in its place.
        XYSeries last = sound.spectrumSeries[0];
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        SineSource.await(() -> sound.spectrumSeries[0] != last);
        assertTrue(stopAndReadLabels(sound).isEmpty());
    }

    @Test
    public void settingsOpenFromMenuAndOffsetsShiftTheLevel() throws Exception {
        ActivityController<SoundMainActivity> controller = Robolectric.buildActivity(SoundMainActivity.class).setup();
        SoundMainActivity sound = controller.get();
        shadowOf(sound).clickMenuItem(R.id.menu_settings);
        Intent prefs = shadowOf(sound).getNextStartedActivity();
        assertEquals(SoundPrefsActivity.class.getName(), prefs.getComponent().getClassName());
        SoundPrefsActivity settings = Robolectric.buildActivity(SoundPrefsActivity.class, prefs).setup().get();
        // Each key listed must resolve to a preference on the settings screen.
        for (String key : new String[] {"IO", "1", "21", "showPeaks", "showLine", "scaleMax"})
            assertNotNull(key, settings.findPreference(key));

        SineSource.install(1000, 0.5);
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        double plain = measure(sound, Double.MAX_VALUE);
        // Key "1" is added to every bin: +10 dB raises the total by 10 dB.
        PreferenceManager.getDefaultSharedPreferences(sound).edit().putString("1", "10").putString("scaleMax", "100").commit();
        // Waits for more than 9 dB of gain rather than exactly 10, which leaves room for
        // measurement jitter before stopping.
        SineSource.await(() -> sound.currentLevel > plain + 9);
        Thread recorder = sound.recordThread;
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        recorder.join(5000);
        assertEquals(plain + 10, sound.currentLevel, 0.5);
        // The test expects the stored scaleMax to be in chartOptions after a pause and resume.
        controller.pause().resume();
        assertEquals(100, sound.chartOptions.yAxisMax, 0);
    }

    @Test
    public void channelsKeepTheirOwnLevelAndCompareShowsAllThree() throws Exception {
        SoundMainActivity sound = Robolectric.buildActivity(SoundMainActivity.class).setup().get();
        SineSource.install(1000, 0.5);
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        measure(sound, Double.MAX_VALUE);
        Thread recorder = sound.recordThread;
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        recorder.join(5000);

        TextView spl = sound.findViewById(R.id.textViewSPL);
        // button2 selects channel 2, which was never measured, so its level shows as zero in the
        // same format.
        sound.findViewById(R.id.button2).performClick();
        assertEquals(sound.levelFormat.format(0) + " dB", spl.getText().toString());
        // buttonSound on this screen returns to channel 1, whose stored level must be shown again.
        sound.findViewById(R.id.buttonSound).performClick();
        assertTrue(sound.channelLevels[0] > 60);
        assertEquals(sound.levelFormat.format(sound.channelLevels[0]) + " dB", spl.getText().toString());

        Button compare = sound.findViewById(R.id.buttonComp);
        compare.performClick();
        assertEquals(sound.getString(R.string.stop_compare), compare.getText().toString());
        // Four series per channel: channel 1's spectrum peaks in band 10, channel 2's was never measured.
        GraphicalView chart = (GraphicalView) ((LinearLayout) sound.findViewById(R.id.chart)).getChildAt(0);
        // Twelve series are four per channel times three channels; index 1 and index 5 are the
        // second series of channels 1 and 2.
        assertEquals(12, chart.dataset.series.size());
        assertEquals(10, loudestBand(chart.dataset.series.get(1)));
        assertEquals(-1, chart.dataset.series.get(5).getMaxY(), 0);
    }

    @Test
    public void leavingTheScreenWhileAnalysingDoesNotCrash() throws Exception {
        ActivityController<SoundMainActivity> controller = Robolectric.buildActivity(SoundMainActivity.class).setup();
        SoundMainActivity sound = controller.get();
        SineSource.install(1000, 0.5);
        sound.findViewById(R.id.toggleButtonRTA).performClick();
        measure(sound, Double.MAX_VALUE);
        Thread recorder = sound.recordThread;
        // The array lets the handler lambda record the throwable so the test thread can read it
        // after the join.
        Throwable[] crash = {null};
        recorder.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Leave while the thread sleeps between frames: onPause wakes it and releases the recorder.
        while (recorder.getState() != Thread.State.TIMED_WAITING)
            Thread.yield();
        // Pausing the controller runs onPause while the thread is in its timed wait.
        controller.pause();
        recorder.join(5000);
        // Stays null only if the recording thread ended without an uncaught exception.
        assertNull(crash[0]);
    }
}
