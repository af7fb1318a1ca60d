/*
 * Checks the BMI screen's arithmetic in metric and imperial units. The metric test comes through
 * the main screen's tile and computes index, ideal weight, body fat and the index bar for a
 * 40-year-old male. It then shows that a blank weight gives the wrong_input toast and leaves the
 * last results on screen. The imperial test switches units by tapping the weight unit label, which
 * also converts the default height, and checks the values for a 6 ft, 200 lbs woman.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T2BmiTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void metricInputGivesBmiIdealWeightAndBodyFat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonBMI).performClick();
        BMIMainActivity a = Robolectric.buildActivity(BMIMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("cm", text(a, R.id.textViewHeightUnit));

        type(a, R.id.editTextHeight, "180");
        type(a, R.id.editTextWeight, "81");
        type(a, R.id.editTextAge, "40");
        a.findViewById(R.id.radioFemale).performClick();
        // Female then male: the last choice counts, so the body fat below comes out of the male
        // formula.
        a.findViewById(R.id.radioMale).performClick();
        a.findViewById(R.id.buttonCalculate).performClick();

        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutResults).getVisibility());
        assertEquals("25.0", text(a, R.id.textViewWeightIndex));      // 81 / 1.8^2
        assertEquals("72.6", text(a, R.id.textViewIdealWeight));      // 22.4 * 1.8^2
        assertEquals("23.2", text(a, R.id.textViewFat));              // 1.2*25 - 16 + 0.23*40
        assertEquals(56, ((ProgressBar) a.findViewById(R.id.progressBarIndex)).getProgress());

        type(a, R.id.editTextWeight, "");
        a.findViewById(R.id.buttonCalculate).performClick();
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
        assertEquals("25.0", text(a, R.id.textViewWeightIndex));
    }

    @Test
    public void imperialInputIsConvertedToMetric() {
        BMIMainActivity a = Robolectric.buildActivity(BMIMainActivity.class).setup().get();
        // One tap on the weight unit label switches height to feet and inches as well.
        a.findViewById(R.id.textViewWeightUnit).performClick();
        assertEquals("lbs", text(a, R.id.textViewWeightUnit));
        assertEquals("5", text(a, R.id.editTextHeight));               // default 170 cm = 5 ft 7 in
        assertEquals("7", text(a, R.id.editTextHeight2));

        // 6 ft 0 in is 72 in, or 1.8288 m; 200 lbs is 90.72 kg, and 90.72 / 3.3445 = 27.1.
        type(a, R.id.editTextHeight, "6");
        type(a, R.id.editTextHeight2, "0");
        type(a, R.id.editTextWeight, "200");
        a.findViewById(R.id.radioFemale).performClick();
        // Female changes the ideal-weight factor from the male 22.4 to 21.3: 21.3 × 3.3445 = 71.2
        // kg, which is 157.1 lbs.
        a.findViewById(R.id.buttonCalculate).performClick();

        assertEquals("27.1", text(a, R.id.textViewWeightIndex));      // 90.72 kg / 1.8288 m^2
        assertEquals("157.1", text(a, R.id.textViewIdealWeight));     // 21.3 * 1.8288^2 kg in lbs
    }
}
