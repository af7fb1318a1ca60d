package com.ixvoria.smarttoolkit;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixvoria.supertoolbox.R;

/**
 * Calibration screen of the ruler: edits "ruler_correction" (a percentage, kept as a string),
 * which App rereads on every change.
 */
public class RulerPrefsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        addPreferencesFromResource(R.xml.ruler_prefs);
    }
}
