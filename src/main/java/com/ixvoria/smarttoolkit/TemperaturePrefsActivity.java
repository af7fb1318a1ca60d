/*
 * Shows the temperature preference screen from its XML resource in the chosen language, and
 * registers itself for preference changes, which it handles with an empty body.
 */
package com.ixvoria.smarttoolkit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixvoria.supertoolbox.R;

public class TemperaturePrefsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		addPreferencesFromResource(R.xml.temperature_prefs);
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called for each changed key while registered; no action is taken, so edits only reach shared
	 * preferences.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

}
