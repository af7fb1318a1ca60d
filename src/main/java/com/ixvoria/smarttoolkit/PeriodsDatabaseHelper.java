package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the period tracker: the days marked as period days and the notes per day, both
 * keyed by a "yyyy.MM.dd" date.
 */
public class PeriodsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "periods.db";
    private static final int DATABASE_VERSION = 1;

    public PeriodsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE periods (date TEXT)");
        db.execSQL("CREATE TABLE notes (date TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
