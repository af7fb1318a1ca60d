/*
 * Feeds the battery screen through sticky ACTION_BATTERY_CHANGED broadcasts and follows the
 * readings into the chart screen. A reading sent before the screen opens shows at once. A second
 * one, sent 60 s of looper time later, updates the percentage. The chart, built from the screen's
 * intent, holds both samples with an x gap of 60.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class T30BatteryTest {

    /**
     * Sticky, so a receiver registered later still gets the last intent; idling the main looper
     * runs any registered receiver before returning.
     */
    static void battery(int level, int scale) {
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        changed.putExtra(BatteryManager.EXTRA_LEVEL, level);
        changed.putExtra(BatteryManager.EXTRA_SCALE, scale);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(changed);
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    @Test
    public void batteryBroadcastsBecomeTheChartSeries() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Sent before the screen exists, to show that it reads the sticky value when it registers.
        battery(80, 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonBattery).performClick();
        BatteryMainActivity screen = Robolectric.buildActivity(BatteryMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The sticky broadcast gives the level at once.
        TextView level = screen.findViewById(R.id.textViewBatteryLevel);
        assertEquals("80 %", level.getText().toString());

        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // 39 on a scale of 50 is 78 %, so the screen divides by the scale rather than assuming
        // 100.
        battery(39, 50);
        assertEquals("78 %", level.getText().toString());

        screen.findViewById(R.id.buttonBatteryChart).performClick();
        BatteryChart chart = Robolectric.buildActivity(BatteryChart.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        LinearLayout chartLayout = chart.findViewById(R.id.dragingChart);
        XYSeries series = ((GraphicalView) chartLayout.getChildAt(0)).dataset.series.get(0);
        assertEquals(2, series.getItemCount());
        assertEquals(80, series.getY(0), 1e-9);
        assertEquals(78, series.getY(1), 1e-9);
        // With 60 s passing between the two samples, x advances by 60, so x counts seconds.
        assertEquals(60, series.getX(1) - series.getX(0), 0.1);
    }
}
