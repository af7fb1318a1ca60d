/*
 * Robolectric tests drive the calculator screen by clicking its keys and reading the display text
 * after each sequence. press splits a space-separated key list and clicks each key in turn. It
 * finds most keys by their label through the recursive key search, and the square-root and square
 * keys by view id. Display state carries over between press calls within a test, so each assertion
 * continues from the previous result.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T32CalculatorTest {

    /**
     * Depth-first search from view for the first Button whose label equals text. It returns null
     * when nothing matches, which makes press fail with a NullPointerException on an unknown
     * label.
     */
    static Button key(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Presses the keys (space separated) and returns the display. */
    static String press(Activity calc, String keys) {
        for (String k : keys.split(" ")) {
            if (k.equals("sqrt"))
                calc.findViewById(R.id.buttonSquareRoot).performClick();
            else if (k.equals("x2"))
                calc.findViewById(R.id.buttonSquared).performClick();
            else
                key(calc.findViewById(android.R.id.content), k).performClick();
        }
        return ((TextView) calc.findViewById(R.id.textViewDisplay)).getText().toString();
    }

    static CalculatorMainActivity open() {
        return Robolectric.buildActivity(CalculatorMainActivity.class).setup().get();
    }

    @Test
    public void keySequenceFromTheHomeTile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        H1StartTest.answerPermissions(main, PackageManager.PERMISSION_DENIED);
        main.findViewById(R.id.buttonCalculator).performClick();
        // The calculator is built from the intent the home tile started, so the tile's wiring is
        // exercised too.
        CalculatorMainActivity calc = Robolectric.buildActivity(CalculatorMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("12", press(calc, "1 2"));
        assertEquals("16", press(calc, "+ 4 ="));
        assertEquals("4", press(calc, "sqrt"));
        // Continues from 4: squared gives 16, and 16 / 6.4 = 2.5.
        assertEquals("2.5", press(calc, "x2 / 6 . 4 ="));
    }

    @Test
    public void memoryAndSigns() {
        CalculatorMainActivity calc = open();
        assertEquals("7", press(calc, "7 M+"));
        assertEquals("0", press(calc, "3 M+ C"));
        assertEquals("10", press(calc, "MR"));
        // Memory holds 7 + 3 = 10 here. M- takes away 2 to leave 8, MR shows it and +/- negates
        // the display.
        assertEquals("-8", press(calc, "2 M- MR +/-"));
        assertEquals("0", press(calc, "MC MR"));
        assertEquals("0.25", press(calc, "4 1/x"));
    }

    @Test
    public void zeroDivisorAndReciprocalLeaveTheDisplay() {
        CalculatorMainActivity calc = open();
        assertEquals("0", press(calc, "9 / 0 ="));
        assertEquals("0", press(calc, "0 1/x"));
        // 30 sin giving 0.5 and 45 tan giving 1 show that the trig keys work in degrees.
        assertEquals("0.5", press(calc, "3 0 sin"));
        assertEquals("1", press(calc, "4 5 tan"));
        // The display is 1 from the tan, +/- makes it -1, and its square root is expected as NaN.
        assertEquals("NaN", press(calc, "+/- sqrt"));
    }
}
