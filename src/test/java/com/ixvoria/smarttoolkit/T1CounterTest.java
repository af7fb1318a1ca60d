/*
 * Walks the counter screen through both counters' buttons, the volume-up key with a custom step, a
 * rejected step value and a restart. After the restart the counts, the step and the checkbox must
 * come back from saved state. Reset must then zero both counts.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T1CounterTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void countsWithStepResetsAndKeepsCountsInPrefs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonCounter).performClick();
        ActivityController<CounterMainActivity> c =
                Robolectric.buildActivity(CounterMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CounterMainActivity a = c.get();

        // Two plus and one minus on the first counter give 1; one minus on the second gives -1.
        a.findViewById(R.id.buttonPlus).performClick();
        a.findViewById(R.id.buttonPlus).performClick();
        a.findViewById(R.id.buttonMinus).performClick();
        a.findViewById(R.id.buttonMinus2).performClick();
        assertEquals("1", text(a, R.id.textViewCount));
        assertEquals("-1", text(a, R.id.textViewCount2));

        ((EditText) a.findViewById(R.id.editTextIncrement)).setText("5");
        ((CheckBox) a.findViewById(R.id.checkBoxCustomIncrement)).setChecked(true);
        // With the custom step checked, volume up adds 5 to the first counter: 1 + 5 = 6.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("6", text(a, R.id.textViewCount));

        ((EditText) a.findViewById(R.id.editTextIncrement)).setText("1001");
        // A step of 1001 is refused with the wrong-input toast and leaves the second counter at
        // -1.
        a.findViewById(R.id.buttonPlus2).performClick();
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", text(a, R.id.textViewCount2));

        // Taking the screen through pause, stop and destroy saves its state, which a newly built
        // screen reads back.
        c.pause().stop().destroy();
        CounterMainActivity b = Robolectric.buildActivity(CounterMainActivity.class).setup().get();
        assertEquals("6", text(b, R.id.textViewCount));
        assertEquals("-1", text(b, R.id.textViewCount2));
        assertTrue(((CheckBox) b.findViewById(R.id.checkBoxCustomIncrement)).isChecked());
        assertEquals("5", text(b, R.id.editTextIncrement));

        // Reset sets both counters back to 0.
        b.findViewById(R.id.buttonReset).performClick();
        assertEquals("0", text(b, R.id.textViewCount));
        assertEquals("0", text(b, R.id.textViewCount2));
    }
}
