/*
 * Loads the drag settings screen from the drag_prefs XML resource after calling App.applyLanguage,
 * then registers the activity as a listener on the shared preferences behind that screen, whose
 * change callback has an empty body.
 */
package com.ixvoria.smarttoolkit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixvoria.supertoolbox.R;

public class DragPrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, final String key) {
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        addPreferencesFromResource(R.xml.drag_prefs);
        // This must follow addPreferencesFromResource, because getPreferenceScreen returns the
        // screen that call creates and is null before it.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
}
