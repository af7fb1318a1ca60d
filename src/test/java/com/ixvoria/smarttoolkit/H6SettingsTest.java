/*
 * Checks that each settings change reaches App at once, without restarting anything. This covers
 * units, temperature units, the ruler and protractor corrections written as strings, and the
 * language, which also marks the home screen for rebuild.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.ixvoria.supertoolbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class H6SettingsTest {
    @After
    public void resetLanguage() {
        App.languageCode = null;
        App.recreateHome = false;
    }

    @Test
    public void settingsChangesReachApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings item is handled by calling onOptionsItemSelected with a RoboMenuItem rather
        // than through an inflated menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        PreferenceActivity prefs = Robolectric.buildActivity(PrefsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        App app = (App) main.getApplication();

        ListPreference units = (ListPreference) prefs.findPreference("units");
        units.setValue("I");
        assertTrue(app.imperialUnits);
        ((ListPreference) prefs.findPreference("temperature_units")).setValue("F");
        assertTrue(app.fahrenheit);
        // Corrections are stored as strings; "5" is read as 0.05, that is, five hundredths.
        prefs.getPreferenceScreen().getSharedPreferences().edit().putString("ruler_correction", "5").commit();
        assertEquals(0.05f, app.rulerCorrection, 1e-6);
        prefs.getPreferenceScreen().getSharedPreferences().edit().putString("protractor_correction", "35").commit();
        // Written as "35", the protractor correction is read back as 20, so the stored text is not
        // used as is.
        assertEquals(20f, app.protractorCorrection, 0);
        units.setValue("M");
        assertFalse(app.imperialUnits);
        // A cleared correction field keeps the last correction, and the settings after it still load.
        ((EditTextPreference) prefs.findPreference("ruler_correction")).setText("");
        units.setValue("I");
        assertTrue(app.imperialUnits);
        assertEquals(0.05f, app.rulerCorrection, 1e-6);

        ((ListPreference) prefs.findPreference("language")).setValue("de");
        assertEquals("de", App.languageCode);
        assertTrue(App.recreateHome);
    }
}
