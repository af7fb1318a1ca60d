package com.ixvoria.smarttoolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the converter. Table Currencies holds one row per currency of the units_currencies
 * array: Name is its ISO code, Value how many US dollars one unit is worth. The seeded values
 * let conversions work offline until the rates download replaces them.
 */
public class UnitsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "units.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] SEED_NAMES = {
            "USD", "EUR", "GBP", "JPY", "CHF", "CAD", "AUD", "NZD", "CNY", "HKD",
            "SGD", "INR", "KRW", "BRL", "MXN", "ZAR", "RUB", "TRY", "SEK", "NOK",
            "DKK", "PLN", "CZK", "HUF" };
    private static final double[] SEED_VALUES = {
            1.0, 1.08, 1.27, 0.0067, 1.12, 0.74, 0.66, 0.61, 0.14, 0.128,
            0.74, 0.012, 0.00075, 0.2, 0.058, 0.054, 0.011, 0.031, 0.095, 0.094,
            0.145, 0.25, 0.043, 0.0028 };

    public UnitsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Currencies (Name TEXT, Value REAL)");
        ContentValues values = new ContentValues();
        for (int i = 0; i < SEED_NAMES.length; i++) {
            values.put("Name", SEED_NAMES[i]);
            values.put("Value", SEED_VALUES[i]);
            db.insert("Currencies", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
