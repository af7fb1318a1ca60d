/*
 * Robolectric test that clicks each of eight home tiles in turn and builds whatever activity that
 * click started. For each screen it checks the title and that the window is shown. All four
 * runtime permissions are granted first.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T35PlainToolsTest {

    @Test
    public void eachOfTheEightOpensFromItsTile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tiles = {R.id.buttonLocation, R.id.buttonMirror, R.id.buttonScanner, R.id.buttonProtractor,
                R.id.buttonTime, R.id.buttonNight, R.id.buttonPedometer, R.id.buttonTranslator};
        // Kept in the same order as tiles: index i pairs a tile with its expected title.
        int[] titles = {R.string.location, R.string.mirror, R.string.scanner, R.string.protractor,
                R.string.time_zones, R.string.night_mode, R.string.pedometer, R.string.translator};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // Taking the next started intent consumes it, so each pass sees only the activity its
            // own click launched.
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The target class comes from the intent's component. asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> tool = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(tool, intent).setup().get();
            assertEquals(main.getString(titles[i]), screen.getTitle().toString());
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }
}
