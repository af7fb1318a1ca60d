/*
 * Robolectric tests of the home screen. They cover the tile count, the first-run permission mask,
 * tiles that dim when they start a tool and brighten on return, and tools held back until their
 * permission group is granted. The helpers nextTool and answerPermissions are also used by the
 * other home tests. answerPermissions must follow a permission request, and nextTool consumes the
 * started-activity queue as it reads it.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class H1StartTest {

    /**
     * Counts clickable LinearLayouts in the tree, depth first: a view adds 1 when it is a
     * LinearLayout with a click listener, and a ViewGroup adds the counts of all its children, so
     * nested clickable layouts each count.
     */
    static int countTiles(View view) {
        int count = view instanceof LinearLayout && view.hasOnClickListeners() ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                count += countTiles(((ViewGroup) view).getChildAt(i));
        return count;
    }

    /** The next tool started, passing over the system's permission screens. */
    static Intent nextTool(MainActivity main) {
        Intent next;
        // Permission requests are recorded as started intents without a component, and the empty
        // loop body skips them; the result is the first intent that names an activity, or null
        // once the queue is empty.
        while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null)
            ;
        return next;
    }

    /** The user answers the system's permission screen that the activity opened last. */
    static void answerPermissions(MainActivity main, int result) {
        // Reads the last request the activity made, so a request has to have been made before this
        // is called.
        String[] names = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        // Granting in the shadow too keeps later permission checks in line with the answer, so a
        // granted group is not asked for again.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer as the framework does: dispatchActivityResult with the
        // "@android:requestPermissions:" prefix hands the names and results in the extras to the
        // activity's onRequestPermissionsResult, under the request code it used.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, shadowOf(main).getLastRequestedPermission().requestCode),
                ClassParameter.from(int.class, android.app.Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "test"));
    }

    @Test
    public void homeOpensToolsAndTilesBrightenOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(42, countTiles(main.findViewById(android.R.id.content)));
        // First run: the base permissions are asked for with the mask shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mask).getVisibility());
        // Denying the first-run request is enough to hide the mask.
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals(View.GONE, main.findViewById(R.id.mask).getVisibility());

        // A tile without permission groups starts its tool at once and dims.
        View ruler = main.findViewById(R.id.buttonRuler);
        ruler.performClick();
        assertEquals(0.5f, ruler.getAlpha(), 0);
        assertEquals(RulerMainActivity.class.getName(), nextTool(main).getComponent().getClassName());

        // A tile with a group goes through PermissionHelper: asked first, started once granted.
        main.findViewById(R.id.buttonCompass).performClick();
        assertNull(nextTool(main));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(CompassMainActivity.class.getName(), nextTool(main).getComponent().getClassName());

        // Once granted, the same tile starts at once; back on the home screen the tiles are bright again.
        main.findViewById(R.id.buttonCompass).performClick();
        assertTrue(nextTool(main) != null);
        // Pause and resume is the return to the home screen; it restores full alpha on every tile
        // that was pressed.
        controller.pause().resume();
        assertEquals(1f, ruler.getAlpha(), 0);
        assertEquals(1f, main.findViewById(R.id.buttonCompass).getAlpha(), 0);
    }

    @Test
    public void deniedPermissionKeepsToolClosedAndTellsUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        main.findViewById(R.id.buttonTuner).performClick();
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertNull(nextTool(main));
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // The request was cleared: a late result starts nothing.
        main.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(nextTool(main));
    }
}
