/*
 * Robolectric test of the ruler that drags the crosshair on the ruler line view to a fixed point
 * and reads back its text label. It reads in centimetres first, then in inches after the units
 * preference changes, then after a calibration correction entered in the preferences screen. Each
 * preference change is followed by pause and resume on the same controller so the screen reads the
 * new values.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class T7RulerTest {

    /** Drags the crosshair to (x, y) px and returns the readout the ruler line view draws. */
    private static String dragTo(RulerMainActivity a, float x, float y) {
        View v = a.findViewById(R.id.rulerLineView);
        long t = SystemClock.uptimeMillis();
        // A down at the origin, then a move to (x, y). The readout is the private label field,
        // read by reflection.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        return ReflectionHelpers.getField(v, "label");
    }

    @Test
    public void readsCrosshairInCmAndInchesAndFollowsCalibration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonRuler).performClick();
        ActivityController<RulerMainActivity> c =
                Robolectric.buildActivity(RulerMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RulerMainActivity a = c.get();
        View image = a.findViewById(R.id.imageViewRuler);
        // The test display has 160 dpi: 320 px across is 2 in.
        assertEquals("5.08 X 2.54 cm", dragTo(a, 320, 160));
        // In centimetre mode the ruler image is expected to be 397 px wide, against 400 in inch
        // mode below.
        assertEquals(397, image.getLayoutParams().width);

        // commit writes synchronously, so the value is stored before resume.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("units", "I").commit();
        c.pause().resume();
        assertEquals("2.00 X 1.00 in", dragTo(a, 320, 160));
        assertEquals(400, image.getLayoutParams().width);

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the latest alert dialog starts the ruler preferences activity,
        // which is built from that intent.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RulerPrefsActivity prefs = Robolectric.buildActivity(RulerPrefsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditTextPreference) prefs.findPreference("ruler_correction")).setText("25");
        c.pause().resume();
        assertEquals("1.60 X 0.80 in", dragTo(a, 320, 160));          // 200 dpi after +25 %
        // The image width scales by the same 25 %: 400 px becomes 500.
        assertEquals(500, image.getLayoutParams().width);
    }
}
