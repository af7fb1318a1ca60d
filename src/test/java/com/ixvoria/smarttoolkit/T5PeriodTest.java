/*
 * Robolectric tests of the period tracker. The first marks days through the calendar and
 * checkboxes, reads the periods and notes tables directly, and checks the predictions shown. The
 * second seeds the periods table first and checks how the averages treat a long gap and recent
 * cycles. Dates are stored as yyyy.MM.dd strings, while the screen shows them in the default
 * locale's short date format, which day reproduces.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class T5PeriodTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes a 1-based month and subtracts one for GregorianCalendar, then formats it the way the
     * screen's fields are compared.
     */
    private static String day(int y, int m, int d) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new GregorianCalendar(y, m - 1, d).getTime());
    }

    /** What the calendar does when the user taps a day (months 0-based). */
    private static void tapDay(Activity a, int y, int m, int d) {
        CalendarView v = (CalendarView) a.findViewById(R.id.calendarView);
        // Reads the listener out of the private mDelegate and mOnDateChangeListener fields by
        // reflection and calls it directly, as a tap would. It breaks if those field names differ
        // in the Android version under test. The month is passed as m - 1 because CalendarView
        // counts months from 0.
        CalendarView.OnDateChangeListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(v, "mDelegate"), "mOnDateChangeListener");
        l.onSelectedDayChange(v, y, m - 1, d);
    }

    /**
     * Selects the day first, so checking the period box applies to it.
     */
    private static void markPeriod(Activity a, int y, int m, int d) {
        tapDay(a, y, m, d);
        ((CheckBox) a.findViewById(R.id.checkBoxPeriod)).setChecked(true);
    }

    @Test
    public void markedDaysAreStoredAndPredictionsShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPeriod).performClick();
        PeriodMainActivity a = Robolectric.buildActivity(PeriodMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With nothing stored, the last-period field shows a slash.
        assertEquals("/", text(a, R.id.textViewLastPeriod));

        markPeriod(a, 2024, 1, 1);
        markPeriod(a, 2024, 1, 3);      // same period
        markPeriod(a, 2024, 1, 29);
        markPeriod(a, 2024, 2, 28);
        ((CheckBox) a.findViewById(R.id.checkBoxNotes)).setChecked(true);
        ((EditText) a.findViewById(R.id.editTextNotes)).setText("headache");

        // A second helper on the same context reads the rows the activity wrote.
        SQLiteDatabase db = new PeriodsDatabaseHelper(a).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT date FROM periods ORDER BY date", null);
        StringBuilder dates = new StringBuilder();
        while (c.moveToNext()) dates.append(c.getString(0)).append(' ');
        c.close();
        // Both early marks are stored as separate rows, even though the predictions count them as
        // one period.
        assertEquals("2024.01.01 2024.01.03 2024.01.29 2024.02.28 ", dates.toString());
        c = db.rawQuery("SELECT value FROM notes WHERE date = ?", new String[] {"2024.02.28"});
        assertTrue(c.moveToFirst());
        assertEquals("headache", c.getString(0));
        c.close();

        assertEquals(day(2024, 2, 28), text(a, R.id.textViewLastPeriod));
        // The last ovulation is shown 14 days before the last marked period.
        assertEquals(day(2024, 2, 14), text(a, R.id.textViewLastOvulation));
        assertEquals("29", text(a, R.id.textViewAverageCycle));          // cycles of 28 and 30 days
        // The next period is the last mark plus the 29-day average, and the next ovulation falls
        // 14 days before that.
        assertEquals(day(2024, 3, 28), text(a, R.id.textViewNextPeriod));
        assertEquals(day(2024, 3, 14), text(a, R.id.textViewNextOvulation));

        // Returning to a stored day must restore its period checkbox and its note.
        tapDay(a, 2024, 1, 3);
        assertTrue(((CheckBox) a.findViewById(R.id.checkBoxPeriod)).isChecked());
        tapDay(a, 2024, 2, 28);
        assertEquals("headache", text(a, R.id.editTextNotes));

        // A note of 1000 characters is refused; the day keeps its stored note and period mark.
        ((EditText) a.findViewById(R.id.editTextNotes)).setText(new String(new char[1000]).replace('\0', 'x'));
        // Setting the text alone triggers the check, so the toast is already shown with no further
        // click.
        assertEquals(a.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
        c = db.rawQuery("SELECT value FROM notes WHERE date = ?", new String[] {"2024.02.28"});
        assertTrue(c.moveToFirst());
        assertEquals("headache", c.getString(0));
        c.close();
        c = db.rawQuery("SELECT date FROM periods WHERE date = ?", new String[] {"2024.02.28"});
        assertTrue(c.moveToFirst());
        c.close();
    }

    @Test
    public void averagesSkipLongGapsAndWeighTheNewestFiveCycles() {
        // Cycles 30, 60 (left out), 30, 28, 29, 27, 26, 31: the plain average of the seven kept is
        // 28.7 -> 29; the weighted one of the newest five is (28+2*29+3*27+4*26+5*31)/15 = 28.
        int[] starts = {0, 30, 90, 120, 148, 177, 204, 230, 261};
        // Rows are written before the activity is built, so they are already in the table when the
        // screen first computes its figures.
        SQLiteDatabase db = new PeriodsDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int s : starts) {
            GregorianCalendar d = new GregorianCalendar(2023, 0, 1);
            d.add(GregorianCalendar.DAY_OF_YEAR, s);
            ContentValues v = new ContentValues();
            // Uses the same yyyy.MM.dd pattern the first test reads back, so string order matches
            // date order.
            v.put("date", new java.text.SimpleDateFormat("yyyy.MM.dd").format(d.getTime()));
            db.insert("periods", null, v);
        }
        // Built without an intent, since the home tile is not needed here.
        PeriodMainActivity a = Robolectric.buildActivity(PeriodMainActivity.class).setup().get();
        assertEquals("29", text(a, R.id.textViewAverageCycle));
        assertEquals(day(2023, 9, 19), text(a, R.id.textViewLastPeriod));      // day 261
        assertEquals(day(2023, 10, 17), text(a, R.id.textViewNextPeriod));     // + 28
    }
}
