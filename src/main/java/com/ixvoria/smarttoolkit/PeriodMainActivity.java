/*
 * Tracks period days and notes on a calendar, stores them in two SQLite tables keyed by a
 * "yyyy.MM.dd" day string, and predicts the next period and ovulation from the stored days.
 * Picking a day sets selectedDate and calls loadDayState, which fills the two checkboxes and the
 * note field while suppressListeners mutes their listeners. User edits to those views call
 * saveDayState, which rewrites that day's rows. Period changes also call updatePredictions, which
 * regroups all stored days into periods and recomputes the summary texts. onResume runs
 * loadDayState and then updatePredictions, so onCreate must have found every view first.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PeriodMainActivity extends Activity {

    /**
     * While true, the checkbox and text listeners skip saving. loadDayState sets it around its
     * view updates so that showing stored data does not write it back or clear the note text.
     */
    boolean suppressListeners = false;
    SharedPreferences preferences;
    SQLiteDatabase database;
    PeriodsDatabaseHelper dbHelper;

    CalendarView calendarView;
    LinearLayout notesLayout;
    CheckBox notesCheckBox;
    CheckBox periodCheckBox;
    EditText notesEditText;
    TextView nextPeriodText;
    TextView nextOvulationText;
    TextView lastPeriodText;
    TextView lastOvulationText;
    TextView averageCycleText;

    TextWatcher notesWatcher;

    /**
     * Key of the day being shown, in dateKeyFormat. It starts as today in onCreate and is replaced
     * on each calendar pick.
     */
    String selectedDate = "";
    /**
     * Shared format for keys built by the calendar listener and parsed back in updatePredictions.
     * Both must stay "yyyy.MM.dd" or stored rows will no longer match or parse.
     */
    SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Short date style of the default locale, used for every displayed date. updatePredictions
     * switches its zone to UTC before formatting.
     */
    DateFormat displayDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    /**
     * Reads every period row and turns the days into period start days. It fills the last-period
     * and last-ovulation texts, then the average cycle and the predicted next period and
     * ovulation, writing "/" wherever there is too little data.
     */
    public void updatePredictions() {
        ArrayList<Long> dates = new ArrayList<Long>();
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM periods", null);
        while (cursor.moveToNext()) {
            String dateString = cursor.getString(cursor.getColumnIndex("date"));

            Date date = null;
            try {
                date = dateKeyFormat.parse(dateString);
                // Dates become whole local days since the epoch. Rows whose date fails to parse
                // are logged and skipped.
                Long dateLong = TimeUnit.DAYS.convert(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()), TimeUnit.MILLISECONDS);
                dates.add(dateLong);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // Sorting lets the grouping below walk the days in order. Duplicate days sit side by side
        // and differ by 0, so they merge.
        Collections.sort(dates);

        ArrayList<Long> periods = new ArrayList<Long>();
        long lastPeriod = 0;
        // A day starts a new period only if it is more than 14 days after the start of the current
        // period, because lastPeriod moves only when a period is added. For days 100, 105, 112 and
        // 116 the starts are 100 and 116: 112 is 12 days after 100, while 116 is 16. Starting from
        // 0 makes the first day a start for any day more than 14 days after the epoch.
        for(int i = 0; i < dates.size(); i++) {
            long currentDate = dates.get(i);
            if(currentDate - lastPeriod > 14) { //Max 14 days between two spotting days to be considered 1 period.
                periods.add(currentDate);
                lastPeriod = currentDate;
            }
        }

        //Calculate and set the last period and ovulation.
        if(!periods.isEmpty()) {
            // Day numbers are shown as UTC dates, which are the local days they came from. Both
            // ovulation dates are 14 days before the period they belong to.
            displayDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            long lastPeriodDate = periods.get(periods.size() - 1);
            lastPeriodText.setText(displayDateFormat.format(TimeUnit.DAYS.toMillis(lastPeriodDate)));
            lastOvulationText.setText(displayDateFormat.format(TimeUnit.DAYS.toMillis(lastPeriodDate - 14)));
        } else {
            //No data
            lastPeriodText.setText("/");
            lastOvulationText.setText("/");
        }

        // Cycle lengths are the gaps between neighbouring period starts. A gap of 50 days or more
        // is dropped, but its start still becomes the base for the next gap, so starts 100, 128,
        // 157 and 220 give lengths 28 and 29. The 0 value marks that no start has been seen yet.
        ArrayList<Integer> periodLength = new ArrayList<Integer>();
        long lastCountedPeriod = 0;
        int totalLength = 0;
        int totalCounted = 0;
        for(int i = 0; i < periods.size(); i++) {
            long currentPeriod = periods.get(i);
            if(lastCountedPeriod != 0) {
                int length = (int)(currentPeriod - lastCountedPeriod);
                if(length < 50) {
                    periodLength.add(length);
                    totalLength += length;
                    totalCounted++;
                }
            }
            lastCountedPeriod = currentPeriod;
        }

        if(totalCounted > 0) {
            // The shown average is the plain mean rounded to nearest, so lengths 28 and 29 give
            // 28.5, shown as 29.
            float average = totalLength / (float)totalCounted;
            averageCycleText.setText(Integer.toString(Math.round(average)));

            //Limit the list of periods to determine the weight.
            int j = 0;
            // Only the newest five lengths take part. With seven lengths j is 2, so indexes 2 to 6
            // are used.
            if(periodLength.size() > 5) {
                j = periodLength.size() - 5;
            }

            //Calculate a weighted average.
            int totalWeighted = 0;
            int totalWeight = 0;
            for(int i = periodLength.size() - 1; i >= j; i--) {
                int period = periodLength.get(i);
                // Weights rise from 1 for the oldest length in the window to at most 5 for the
                // newest. Lengths 30, 28 and 29 get weights 1, 2 and 3, giving 30 + 56 + 87 = 173
                // over a total weight of 6.
                int weight = (i + 1) - j;

                totalWeighted += period * weight;
                totalWeight += weight;
            }

            // Integer division truncates, so 173 / 6 gives 28 rather than 28.83. totalWeight is at
            // least 1 because the window holds at least one length. The prediction uses this
            // weighted value, which can differ from the plain average shown above.
            int calculatedAverage = totalWeighted / totalWeight;

            //Predict the next period and ovulation.
            long lastPeriodDate = periods.get(periods.size()- 1);
            long nextPeriod = lastPeriodDate + calculatedAverage;

            // The UTC zone set earlier is in place, since this branch needs at least two periods.
            nextPeriodText.setText(displayDateFormat.format(TimeUnit.DAYS.toMillis(nextPeriod)));
            nextOvulationText.setText(displayDateFormat.format(TimeUnit.DAYS.toMillis(nextPeriod - 14)));
        } else {
            //Fewer than two periods were entered, so no average cycle length can be computed.
            averageCycleText.setText("/");

            //If no period has been entered hide predictions.
            if(periods.isEmpty()) {
                nextPeriodText.setText("/");
                nextOvulationText.setText("/");

                //Exit the function because there is no data to show.
                return;
            }

            //Assume a 28 day cycle, with the ovulation 14 days before the next period.
            long nextPeriod = periods.get(periods.size() - 1) + 28;
            nextPeriodText.setText(displayDateFormat.format(TimeUnit.DAYS.toMillis(nextPeriod)));
            nextOvulationText.setText(displayDateFormat.format(TimeUnit.DAYS.toMillis(nextPeriod - 14)));
        }
    }

    /**
     * Shows the stored state of selectedDate. A checkbox is hidden only when its preference is off
     * and the day has no stored row, so a stored note or period stays visible and can still be
     * unticked.
     */
    public void loadDayState() {
        //Load note from database.
        suppressListeners = true;
        database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM notes WHERE date='" + selectedDate + "'", null);
        // With listeners muted, checking the box shows the note layout without clearing the text,
        // and setting the text does not trigger a save.
        if(cursor.moveToFirst()) {
            notesCheckBox.setVisibility(CheckBox.VISIBLE);
            notesCheckBox.setChecked(true);
            notesEditText.setText(cursor.getString(cursor.getColumnIndex("value")));
        } else { //no note found
            // Unchecking hides the note layout. Any text left in the field from another day stays
            // there, hidden.
            notesCheckBox.setChecked(false);
            if(preferences.getBoolean("notes", true) == false) {
                notesCheckBox.setVisibility(CheckBox.GONE);
            } else {
                notesCheckBox.setVisibility(CheckBox.VISIBLE);
            }
        }
        cursor.close();

        Cursor periodCursor = database.rawQuery("SELECT * FROM periods WHERE date='" + selectedDate + "'", null);
        if(periodCursor.moveToFirst()) {
            periodCheckBox.setVisibility(CheckBox.VISIBLE);
            periodCheckBox.setChecked(true);
        } else {
            periodCheckBox.setChecked(false);
            if(preferences.getBoolean("period", true) == false) {
                periodCheckBox.setVisibility(CheckBox.GONE);
            } else {
                periodCheckBox.setVisibility(CheckBox.VISIBLE);
            }
        }
        periodCursor.close();

        // Re-enabling here is required, because while the flag stays true no user edit is saved.
        suppressListeners = false;
    }

    /**
     * Writes the current state of the views for selectedDate into both tables.
     */
    public void saveDayState() {
        //Clear the old note
        database = dbHelper.getReadableDatabase();
        // A day is saved by deleting its rows and inserting them again. Each edit replaces the
        // whole entry, in one transaction, so a rejected save leaves the stored rows as they were.
        database.beginTransaction();
        Cursor cursor = database.rawQuery("SELECT * FROM notes WHERE date='" + selectedDate + "'", null);
        if(cursor.moveToFirst()) {
            database = dbHelper.getWritableDatabase();
            database.execSQL("DELETE FROM notes WHERE date='" + selectedDate + "'");
        }
        cursor.close();

        //Clear the period entry for this day.
        Cursor periodCursor = database.rawQuery("SELECT * FROM periods WHERE date='" + selectedDate + "'", null);
        if(periodCursor.moveToFirst()) {
            database = dbHelper.getWritableDatabase();
            database.execSQL("DELETE FROM periods WHERE date='" + selectedDate + "'");
        }
        periodCursor.close();

        //Save data
        try {
            database = dbHelper.getWritableDatabase();
            // The note row is written with whatever text the field holds, including an empty
            // string.
            if(notesCheckBox.isChecked()) {
                String note = notesEditText.getText().toString();
                // Notes must be shorter than 1000 characters. Longer text takes the exception path,
                // which shows the toast and rolls the deletes back.
                if(note.length() < 1000) {
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put("date", selectedDate);
                    values.put("value", note);
                    database.insertOrThrow("notes", null, values);
                } else {
                    throw new Exception();
                }
            }

            // Only the date is stored for a period day, so the row's presence is the whole record.
            if(periodCheckBox.isChecked()) {
                ContentValues values = new ContentValues();
                values.clear();
                values.put("date", selectedDate);
                database.insertOrThrow("periods", null, values);
            }
            // This is the only commit point. An exception from insertOrThrow or from the length
            // check jumps past it to the toast, and endTransaction then discards the deletes.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), R.string.wrong_input, Toast.LENGTH_LONG).show();
        }
        // Runs after both the success path and the toast path, closing the transaction either way.
        database.endTransaction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(com.ixvoria.supertoolbox.R.layout.period_activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The helper is created before any query. The database field keeps the latest handle,
        // which onDestroy closes.
        dbHelper = new PeriodsDatabaseHelper(this);
        database = dbHelper.getReadableDatabase();

        // Today's key is built in the same format, so the first loadDayState shows the current
        // day.
        selectedDate = dateKeyFormat.format(Calendar.getInstance().getTime());
        App.showInterstitial(this);

        calendarView = (CalendarView) findViewById(com.ixvoria.supertoolbox.R.id.calendarView);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months count from 0, hence month + 1. Padding both parts to two
                // digits makes the key match dateKeyFormat; for example, month 0 and day 5 give
                // ".01.05".
                selectedDate = Integer.toString(year) + "." + String.format("%02d", month + 1) + "." + String.format("%02d", dayOfMonth);
                loadDayState();
            }
        });

        notesLayout = (LinearLayout) findViewById(com.ixvoria.supertoolbox.R.id.layoutNotes);
        notesCheckBox = (CheckBox) findViewById(com.ixvoria.supertoolbox.R.id.checkBoxNotes);
        notesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A user tick clears the field and saves an empty note for the day. A tick coming
                // from loadDayState keeps the loaded text.
                if(isChecked) {
                    if(!suppressListeners) {
                        notesEditText.setText("");
                    }
                    notesLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    // Unticking leads to a save without a note row, which deletes the stored note.
                    notesLayout.setVisibility(LinearLayout.GONE);
                }
                if(!suppressListeners) {
                    saveDayState();
                }
            }
        });

        periodCheckBox = (CheckBox) findViewById(com.ixvoria.supertoolbox.R.id.checkBoxPeriod);
        periodCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Period changes alter the grouping, so predictions are recomputed right after the
                // save. Note changes do not affect predictions.
                if(!suppressListeners) {
                    saveDayState();
                    updatePredictions();
                }
            }
        });

        notesWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change rewrites the day's rows, so each keystroke runs a delete and
                // an insert.
                if(!suppressListeners) {
                    saveDayState();
                }
            }
        };
        // The checkbox listener reads notesEditText only when it fires, and by that time this
        // field is assigned.
        notesEditText = (EditText) findViewById(com.ixvoria.supertoolbox.R.id.editTextNotes);
        notesEditText.addTextChangedListener(notesWatcher);

        nextPeriodText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewNextPeriod);
        nextOvulationText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewNextOvulation);
        lastPeriodText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewLastPeriod);
        lastOvulationText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewLastOvulation);
        averageCycleText = (TextView) findViewById(com.ixvoria.supertoolbox.R.id.textViewAverageCycle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the selected day and then the predictions each time the activity comes back to
        // the foreground.
        loadDayState();
        updatePredictions();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle last assigned to the database field.
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.ixvoria.supertoolbox.R.menu.pro_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == com.ixvoria.supertoolbox.R.id.menu_pro) {
            // The menu item opens an external page through a view intent. The call still falls
            // through to the superclass, which supplies the return value.
            Intent openPro = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.utilitykitpro"));
            startActivity(openPro);
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
