package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class H8AdsTest {

    @Before
    @After
    public void freshAdState() {
        App.sdkInitialized = false;
        App.primaryInterstitial = null;
        App.secondaryInterstitial = null;
        App.adsDisabled = false;
    }

    @Test
    public void bannerAndInterstitialsGoThroughApp() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        H1StartTest.answerPermissions(main, PackageManager.PERMISSION_DENIED);
        // The first resume starts the ad SDK, which makes and loads the primary interstitial.
        assertTrue(App.sdkInitialized);
        assertTrue(App.primaryInterstitial.isReady());
        assertFalse(App.secondaryInterstitial.isReady());

        // A tool screen with a banner: its onCreate loads the banner and shows the primary.
        main.findViewById(R.id.buttonAccelerometer).performClick();
        AccelerometerMainActivity tool = Robolectric.buildActivity(AccelerometerMainActivity.class,
                shadowOf(main).getNextStartedActivity()).create().get();
        MoPubView banner = tool.findViewById(R.id.adView);
        assertEquals(tool.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        assertTrue(banner.isLoaded());
        assertFalse(App.primaryInterstitial.isReady());
        assertTrue(App.secondaryInterstitial.isReady());

        // The next one shows the secondary and replaces the primary with a loaded one.
        MoPubInterstitial primary = App.primaryInterstitial;
        App.showInterstitial(tool);
        assertNotSame(primary, App.primaryInterstitial);
        assertTrue(App.primaryInterstitial.isReady());
        assertFalse(App.secondaryInterstitial.isReady());

        // Back home nothing already loaded is reloaded; with ads off nothing is touched.
        home.pause().resume();
        App.adsDisabled = true;
        primary = App.primaryInterstitial;
        App.showInterstitial(tool);
        assertTrue(primary.isReady());
    }
}
