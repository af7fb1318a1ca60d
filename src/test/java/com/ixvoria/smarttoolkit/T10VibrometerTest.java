package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.time.Duration;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class T10VibrometerTest {

    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();

    /** Feeds one sample and waits until the screen's sample thread has taken it and finished. */
    void feed(VibrometerMainActivity a, float z) throws InterruptedException {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, z}).build());
        Object previous = a.sampler;
        while (a.sampler == previous)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ((Thread) a.sampler).join();
    }

    /** Leaves the screen, which stops sampling, and lets the last chart be drawn. */
    static XYSeries lastChart(ActivityController<VibrometerMainActivity> screen) {
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get().chartView.dataset.series.get(0);
    }

    @Test
    public void shakingShowsLevelAndMirroredChart() throws Exception {
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonVibrometer).performClick();
        ActivityController<VibrometerMainActivity> screen = Robolectric.buildActivity(VibrometerMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        VibrometerMainActivity a = screen.get();

        // Gravity plus and minus 2.5: once the 5-sample window holds only the shaking, every
        // sample lies 0.8 * 2.5 = 2 from the average, so the level is 4 * log10(2) + 6 = 7.2.
        for (int i = 0; i < 8; i++)
            feed(a, i % 2 == 0 ? 12.3f : 7.3f);
        Thread.sleep(160); // the text refreshes at most every 150 ms of real time
        feed(a, 12.3f);
        assertEquals("7.2", ((TextView) a.findViewById(R.id.textViewField)).getText().toString());
        XYSeries chart = lastChart(screen);
        assertEquals(100, chart.getItemCount());
        assertEquals(7.204, chart.getY(98), 0.001);
        assertEquals(-7.204, chart.getY(99), 0.001);
        assertEquals(-7.204, chart.getY(97), 0.001);
    }

    @Test
    public void stillPhoneIsZeroAndAJoltIsClampedToTheChart() throws Exception {
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<VibrometerMainActivity> screen = Robolectric.buildActivity(VibrometerMainActivity.class).setup();
        feed(screen.get(), 9.8f);
        // 80 above the 5-sample average gives a level of 13.6, drawn at the chart's limit 10.
        feed(screen.get(), 109.8f);
        XYSeries chart = lastChart(screen);
        assertEquals(0, chart.getY(96), 0);
        assertEquals(0, chart.getY(97), 0);
        assertEquals(10, chart.getY(98), 0);
        assertEquals(-10, chart.getY(99), 0);
    }
}
