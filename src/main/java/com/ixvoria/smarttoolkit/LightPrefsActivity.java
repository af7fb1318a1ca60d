/*
 * Preference screen that applies the app's language setting and then shows the preferences from
 * the light_prefs XML resource.
 */
package com.ixvoria.smarttoolkit;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixvoria.supertoolbox.R;

public class LightPrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	      App.applyLanguage(this);
		addPreferencesFromResource(R.xml.light_prefs);
	}
	

}
