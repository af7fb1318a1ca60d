/*
 * Robolectric test of the random tool. It draws numbers without repeats until the range is used
 * up, resets, and checks an even spread with repeats on. It then generates passwords on the second
 * action-bar tab. The same Generate button and result text are used on both tabs, and inputs are
 * set straight on the views before each click.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T3RandomTest {

    @Test
    public void numbersWithoutRepeatsUntilResetAndPasswordOfAskedLength() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonRandom).performClick();
        RandomMainActivity a = Robolectric.buildActivity(RandomMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView result = (TextView) a.findViewById(R.id.textViewResult);

        ((CheckBox) a.findViewById(R.id.checkBoxRepeat)).setChecked(false);
        ((EditText) a.findViewById(R.id.editTextFrom)).setText("4");
        ((EditText) a.findViewById(R.id.editTextTo)).setText("7");
        Set<Integer> drawn = new HashSet<Integer>();
        // Four draws from 4..7 inclusive must give four different numbers; drawn.add returns false
        // on a repeat.
        for (int i = 0; i < 4; i++) {
            assertTrue(a.findViewById(R.id.buttonGenerate).isClickable());
            a.findViewById(R.id.buttonGenerate).performClick();
            int n = Integer.parseInt(result.getText().toString());
            assertTrue(n >= 4 && n <= 7);
            assertTrue("repeated " + n, drawn.add(n));
        }
        // With all four values used, the Generate button is expected to stop being clickable.
        assertFalse(a.findViewById(R.id.buttonGenerate).isClickable());

        a.findViewById(R.id.buttonReset).performClick();
        assertTrue(a.findViewById(R.id.buttonGenerate).isClickable());
        assertEquals("", result.getText().toString());

        // With repeats on, each face of 1..6 comes up about equally often, the ends as well.
        ((CheckBox) a.findViewById(R.id.checkBoxRepeat)).setChecked(true);
        ((EditText) a.findViewById(R.id.editTextFrom)).setText("1");
        ((EditText) a.findViewById(R.id.editTextTo)).setText("6");
        // Indexed directly by the drawn number, so entries 1 to 6 hold the counts.
        int[] times = new int[8];
        for (int i = 0; i < 6000; i++) {
            a.findViewById(R.id.buttonGenerate).performClick();
            times[Integer.parseInt(result.getText().toString())]++;
        }
        for (int n = 1; n <= 6; n++) {
            // Each face expects 1000 of 6000 draws, with a standard deviation near 29. The 850 to
            // 1150 band is therefore about five deviations wide on each side.
            assertTrue(n + " came " + times[n] + " times", times[n] > 850 && times[n] < 1150);
        }

        ActionBar bar = a.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        ((EditText) a.findViewById(R.id.editTextLength)).setText("12");
        ((CheckBox) a.findViewById(R.id.checkBoxIncludeNumbers)).setChecked(false);
        a.findViewById(R.id.buttonGenerate).performClick();
        // With numbers turned off, the 12-character result must be letters only.
        assertTrue(result.getText().toString(), result.getText().toString().matches("[A-Za-z]{12}"));
        ((EditText) a.findViewById(R.id.editTextLength)).setText("17");
        a.findViewById(R.id.buttonGenerate).performClick();
        // A length of 17 is refused with the wrong-input toast.
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
    }
}
