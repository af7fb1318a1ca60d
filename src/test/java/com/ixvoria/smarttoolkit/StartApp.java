/*
 * Runs the launcher screen under Robolectric as a command-line entry point. It grants five
 * permission groups, builds MainActivity through its full lifecycle, and prints the visible text
 * of its view tree. When the tile system property names a view id, it clicks that view, takes the
 * intent the click started, builds that activity and prints it the same way.
 */
package com.ixvoria.smarttoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts MainActivity as the launcher does, prints the screen, and with
 * -Dtile=ID taps that tile and prints the screen it opens. It only does the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only entries 1 to 5 of GROUP_PERMISSIONS are granted, so entry 0 stays ungranted.
        shadowOf(app).grantPermissions(PermissionHelper.GROUP_PERMISSIONS[1], PermissionHelper.GROUP_PERMISSIONS[2],
                PermissionHelper.GROUP_PERMISSIONS[3], PermissionHelper.GROUP_PERMISSIONS[4], PermissionHelper.GROUP_PERMISSIONS[5]);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        String tile = System.getProperty("tile", "");
        if (tile.isEmpty())
            return;
        // getIdentifier turns the tile name given on the command line into the numeric view id
        // within the app's package.
        main.findViewById(main.getResources().getIdentifier(tile, "id", main.getPackageName())).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            System.out.println("(no screen opened)");
            return;
        }
        // The started activity's class is loaded by name, so any screen a tile opens can be built
        // without naming its type here.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(screen, next).setup().get());
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first and prints the text of each non-empty TextView, which includes
     * buttons. A view that is not VISIBLE hides its whole subtree. Indent grows by two spaces only
     * below ViewGroups that have an id, so layouts without an id add no depth.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
    }
}
