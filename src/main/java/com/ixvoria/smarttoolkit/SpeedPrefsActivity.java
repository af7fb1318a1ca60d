/*
 * Shows the speedometer preference screen from the speed_prefs resource after App.applyLanguage
 * runs, and registers itself as a change listener on the screen's shared preferences. Its
 * onSharedPreferenceChanged body is empty, so changes trigger nothing here.
 */
package com.ixvoria.smarttoolkit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixvoria.supertoolbox.R;

public class SpeedPrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        addPreferencesFromResource(R.xml.speed_prefs);
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
