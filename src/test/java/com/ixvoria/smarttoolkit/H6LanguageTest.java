/*
 * Checks that a language picked in the settings screen reaches the home screen. The prefs activity
 * is built from the intent the settings button started, and the "language" value is set. On the
 * next resume the home activity is rebuilt with that locale, and only once.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.ListPreference;

import com.ixvoria.supertoolbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class H6LanguageTest {

    /**
     * App.languageCode and recreateHome are static, so they are reset for later tests.
     */
    @After
    public void resetLanguage() {
        App.languageCode = null;
        App.recreateHome = false;
    }

    @Test
    public void languageChangeRecreatesTheHomeScreenInThatLanguage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        H1StartTest.answerPermissions(main, PackageManager.PERMISSION_DENIED);
        main.findViewById(R.id.buttonSettings).performClick();
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListPreference) prefs.findPreference("language")).setValue("fr");
        // Finishing the prefs screen is the user going back, before the home screen resumes.
        prefs.finish();

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity rebuilt = controller.get();
        assertNotSame(main, rebuilt);
        assertEquals("fr", rebuilt.getResources().getConfiguration().locale.getLanguage());
        // The rebuild clears recreateHome, which is why the second resume below keeps the same
        // activity.
        assertFalse(App.recreateHome);
        // Once rebuilt, a later return does not rebuild it again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rebuilt, controller.get());
    }
}
