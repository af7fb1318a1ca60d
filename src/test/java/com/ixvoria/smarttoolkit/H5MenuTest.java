/*
 * Walks the home menu and link buttons. Shortcuts first asks for permission group 5, settings
 * starts the prefs screen directly, and the privacy and Facebook links open http pages with
 * ACTION_VIEW.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5MenuTest {

    @Test
    public void menuItemsAndLinks() {
        // These four are granted before the activity is built, yet the shortcuts entry still sends
        // a request whose first name is GROUP_PERMISSIONS[5].
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Shortcuts go through group 5 first.
        shadowOf(main).clickMenuItem(R.id.menu_shortcuts);
        // Only the permission screen was started, so nextTool, which skips it, finds nothing.
        assertNull(H1StartTest.nextTool(main));
        assertEquals(PermissionHelper.GROUP_PERMISSIONS[5], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        H1StartTest.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(ShortcutActivity.class.getName(), H1StartTest.nextTool(main).getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // No permission screen comes first here, so the next started intent is read directly.
        assertEquals(PrefsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.menu_privacy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http", privacy.getData().getScheme());

        // The Facebook link is a button on the home layout, not a menu item.
        main.findViewById(R.id.buttonFacebook).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http", facebook.getData().getScheme());
    }
}
