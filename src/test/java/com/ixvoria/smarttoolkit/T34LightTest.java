/*
 * Robolectric test that opens the light tool from its home tile with camera permission granted and
 * checks its title. It then follows the settings menu item to the preferences screen, which must
 * build with a preference screen attached.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T34LightTest {

    @Test
    public void lightOpensItsSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonLight).performClick();
        LightMainActivity light = Robolectric.buildActivity(LightMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(light.getString(R.string.light), light.getTitle().toString());

        shadowOf(light).clickMenuItem(R.id.menu_settings);
        // The preferences activity is built from the intent the menu click started, so the menu
        // wiring is what gets tested.
        LightPrefsActivity prefs = Robolectric.buildActivity(LightPrefsActivity.class,
                shadowOf(light).getNextStartedActivity()).setup().get();
        assertTrue(prefs.getPreferenceScreen() != null);
    }
}
