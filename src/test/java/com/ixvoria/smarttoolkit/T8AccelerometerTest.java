/*
 * Drives the accelerometer screen end to end under Robolectric. A fake accelerometer is
 * registered, the screen is opened from MainActivity's button, one reading is sent to the
 * listeners and the paused main-looper clock is advanced. The screen's history thread is joined
 * before each looper drain so that the results it posts have run before anything is checked. The
 * test then reads the three text fields and the chart's x, y and z series, in the dataset's order.
 */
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
public class T8AccelerometerTest {

    @Test
    public void accelerometerEventsShowAsTextAndChart() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
        // The shadow SensorManager only reports sensors added through it, so this is done before
        // either screen is built.
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonAccelerometer).performClick();
        // The intent started by the click is passed on, so the screen is built with whatever
        // MainActivity put in it.
        ActivityController<AccelerometerMainActivity> screen = Robolectric.buildActivity(AccelerometerMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AccelerometerMainActivity a = screen.get();
        ((Thread) a.historyThread).join();
        shadowOf(Looper.getMainLooper()).idle();
        // The series on screen before the reading is kept, to check at the end that it was not
        // changed in place.
        XYSeries shown = a.chartView.dataset.series.get(0);

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1.23f, 9.81f, -25.3f}).build());
        // Advances the paused main-looper clock by 150 ms so that the screen's delayed updates get
        // a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Leaving the screen stops the chart updates; the last one is then drawn.
        screen.pause();
        ((Thread) a.historyThread).join();
        shadowOf(Looper.getMainLooper()).idle();

        // The text is rounded to one decimal: 1.23 gives "1.2" and 9.81 gives "9.8". z is shown as
        // -25.3 even though the chart clamps it.
        assertEquals("1.2", ((TextView) a.findViewById(R.id.textViewX)).getText().toString());
        assertEquals("9.8", ((TextView) a.findViewById(R.id.textViewY)).getText().toString());
        assertEquals("-25.3", ((TextView) a.findViewById(R.id.textViewZ)).getText().toString());
        // The newest sample is the last point of each axis; the chart is clamped to -20..20.
        assertEquals(a.chartView, ((android.view.ViewGroup) a.findViewById(R.id.chart)).getChildAt(0));
        XYSeries x = a.chartView.dataset.series.get(0);
        // The history holds 100 points, so the single reading lands at index 99, the last one.
        assertEquals(100, x.getItemCount());
        assertEquals(1.23, x.getY(99), 1e-6);
        assertEquals(9.81, a.chartView.dataset.series.get(1).getY(99), 1e-6);
        assertEquals(-20, a.chartView.dataset.series.get(2).getY(99), 0);
        // The update thread built new series; the chart shown meanwhile kept its points.
        assertEquals(0, shown.getY(99), 0);
    }
}
