/*
 * Checks the native-ad screen: it takes a NativeAd from a static field on FacebookNative, hides
 * its action bar, puts exactly one view into its ad container, and finishes when the exit button
 * is clicked.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.ixvoria.adservinglibrary.FacebookNative;
import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H9FacebookNativeTest {

    @Test
    public void showsTheNativeAdAndExitCloses() {
        // The ad is held in a static field. It is assigned before the screen is built, so it is
        // already in place when setup() runs the screen's lifecycle.
        FacebookNative.nativeAd = new NativeAd(RuntimeEnvironment.getApplication(), "placement");
        FacebookNative screen = Robolectric.buildActivity(FacebookNative.class).setup().get();
        assertFalse(screen.getActionBar().isShowing());
        ViewGroup container = screen.findViewById(R.id.adContainerId);
        assertEquals(1, container.getChildCount());

        screen.findViewById(R.id.exitButtonId).performClick();
        assertTrue(screen.isFinishing());
    }
}
