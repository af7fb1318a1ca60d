/*
 * Tests the speed screen by feeding GPS fixes through GpsFixes, which is given a supplier of the
 * screen's lastLocation. The first test checks speed text, gauge, distance, average, slope and
 * chart in km/h. It then repeats the checks in mph after a reset and a tap on the unit. The other
 * tests cover the GPS-off dialog, clamping of a very high speed and a steep climb, and units
 * chosen on the settings screen.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class T12SpeedTest {

    /**
     * Each test assigns this field. The GpsFixes lambda reads it only when a fix is made, so the
     * helper can be built before the activity exists.
     */
    SpeedMainActivity a;
    GpsFixes gps = new GpsFixes(true, () -> a.lastLocation);

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int average() {
        return Integer.parseInt(text(R.id.textViewAverage));
    }

    float gauge() {
        // The gauge's value is read from the bundle it saves, under the key currentValue.
        return ((Bundle) a.speedGauge.onSaveInstanceState()).getFloat("currentValue");
    }

    double lastChartValue() {
        // The chart is the first child of the R.id.chart container. The last point of its first
        // series is the newest plotted speed.
        XYSeries series = ((GraphicalView) ((ViewGroup) a.findViewById(R.id.chart)).getChildAt(0)).dataset.series.get(0);
        return series.getY(series.getItemCount() - 1);
    }

    @Test
    public void fixesShowSpeedMaxDistanceAverageAndSlopeInKmhThenMph() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonSpeed).performClick();
        a = Robolectric.buildActivity(SpeedMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewWaitingGPS).getVisibility());

        gps.fix(0, 36, 100);
        assertEquals(View.GONE, a.findViewById(R.id.textViewWaitingGPS).getVisibility());
        gps.fix(20, 72, 102);      // 20.5 m counted; 2 m up is 9.76 %, averaged over 5 readings at 20 m/s
        assertEquals("2", text(R.id.textViewSlope));
        gps.fix(20, 54, 104);      // 7 readings at 15 m/s: 2 x 9.76 / 7
        // The gauge follows the latest fix, 54 km/h, while textViewSpeed reads 72, the highest of
        // the three fixes.
        assertEquals(54f, gauge(), 0);
        assertEquals("72", text(R.id.textViewSpeed));
        // Distance is shown in km with two decimals, so the two 20.5 m steps (41 m) read 0.04.
        assertEquals("0.04", text(R.id.textViewDistance));
        assertEquals("3", text(R.id.textViewSlope));
        assertTrue("average " + average(), average() >= 68 && average() <= 72);   // 40 m in 2 s and a little
        assertEquals(54, lastChartValue(), 0);

        // Reset clears the totals before the unit changes, so the mph figures count only the two
        // fixes that follow.
        a.findViewById(R.id.buttonResetAll).performClick();
        a.findViewById(R.id.textViewSpeedUnit).performClick();
        assertEquals(" mph", text(R.id.textViewSpeedUnit2));
        assertEquals(" m", text(R.id.textViewDistanceUnit));
        gps.fix(20, 72, 104);      // 72 / 1.61 = 44.7
        gps.fix(20, 72, 104);
        assertEquals(45f, gauge(), 0);
        assertEquals("45", text(R.id.textViewSpeed));
        assertEquals("0.02", text(R.id.textViewDistance));   // 2 x 20.5 m / 1.61
        assertEquals("4", text(R.id.textViewSlope));         // two level readings join the last five: 2 x 9.76 / 5
        assertTrue("average " + average(), average() >= 40 && average() <= 43);   // 12 thousandths of a mile in 1 s and a little
        assertEquals(45 * 1.61, lastChartValue(), 1e-4);     // the chart stays in km/h
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        // Replaces the field's helper with one built with false. The screen then shows the
        // gps_disabled dialog.
        gps = new GpsFixes(false, () -> a.lastLocation);
        a = Robolectric.buildActivity(SpeedMainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.gps_disabled), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void steepClimbShowsNoSlopeAndChartStopsAtItsCap() throws Exception {
        a = Robolectric.buildActivity(SpeedMainActivity.class).setup().get();
        gps.fix(0, 300, 100);
        assertEquals(260f, gauge(), 0);          // the dial ends at 260
        assertEquals(250, lastChartValue(), 0);  // the chart at 250
        gps.fix(10, 300, 150);                   // 476 % is out of the -100..100 % range
        assertEquals("0", text(R.id.textViewSlope));
    }

    @Test
    public void unitsFromSettingsApplyOnReturn() throws Exception {
        ActivityController<SpeedMainActivity> speed = Robolectric.buildActivity(SpeedMainActivity.class).setup();
        a = speed.get();
        // Calls the menu handler directly with a fake item instead of opening the options menu.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent settings = shadowOf(a).getNextStartedActivity();
        // The speed screen is paused before the settings screen is built, and resumed after the
        // value is set, so resume reads the new units.
        speed.pause();
        PreferenceActivity prefs = Robolectric.buildActivity(SpeedPrefsActivity.class, settings).setup().get();
        ((ListPreference) prefs.findPreference("units")).setValue("I");
        speed.resume();
        assertEquals(" mph", text(R.id.textViewSpeedUnit));
        // With imperial units, 161 km/h shows as 100, using the same 1.61 factor as the mph checks
        // above.
        gps.fix(0, 161, 0);
        assertEquals("100", text(R.id.textViewSpeed));
    }
}
