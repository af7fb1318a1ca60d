/*
 * Shows a preference screen loaded from the sound preferences XML resource, after applying the
 * app's language setting.
 */
package com.ixvoria.smarttoolkit;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixvoria.supertoolbox.R;

public class SoundPrefsActivity extends PreferenceActivity { 
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        App.applyLanguage(this);
        addPreferencesFromResource(R.xml.sound_prefs);
    } 
}
