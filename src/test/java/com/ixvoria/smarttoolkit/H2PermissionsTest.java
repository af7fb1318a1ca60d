/*
 * Checks that a tool needing two permission groups opens only once both are granted, and that a
 * second try asks only for what is still missing. The answer helper gives one result per requested
 * name and grants the granted ones one by one. It delivers them like H1StartTest.answerPermissions
 * and returns the names that were asked, so tests can check the request itself.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class H2PermissionsTest {

    /** The user answers the system's permission screen, one result per permission asked. */
    static String[] answer(MainActivity main, int... results) {
        String[] names = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // results needs at least as many entries as names; a shorter array fails with an index
        // error here.
        for (int i = 0; i < names.length; i++)
            if (results[i] == PackageManager.PERMISSION_GRANTED)
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, shadowOf(main).getLastRequestedPermission().requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "test"));
        return names;
    }

    @Test
    public void toolWithTwoGroupsOpensOnlyWhenBothAreGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first-run request is answered with denials, so nothing is granted before the
        // magnifier is pressed.
        answer(main, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);

        // Magnifier needs the camera and storage: one of the two denied keeps it closed.
        main.findViewById(R.id.buttonMagnifier).performClick();
        // Camera is granted at this step and storage denied; the grant stays in the shadow, which
        // is why the second press asks for storage alone.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                answer(main, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertNull(H1StartTest.nextTool(main));
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        // Next time only the missing one is asked; granted, the tool opens.
        main.findViewById(R.id.buttonMagnifier).performClick();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                answer(main, PackageManager.PERMISSION_GRANTED));
        // With both now granted, the answer starts the magnifier tool rather than showing a toast.
        assertEquals(MagnifierMainActivity.class.getName(), H1StartTest.nextTool(main).getComponent().getClassName());
    }
}
