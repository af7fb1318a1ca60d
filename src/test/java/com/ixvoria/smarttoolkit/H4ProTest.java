/*
 * Tests the pro purchase flow on the home screen. While BillingClient reports the pro item unpaid,
 * the pro button and menu item change nothing. Once a purchase is set, pressing the button hides
 * it and sets App.adsDisabled, and the next resume rebuilds the home activity without the pro and
 * app wall buttons.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.ixvoria.supertoolbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class H4ProTest {

    /**
     * App's static fields can outlive one test, so the purchase and the flags it set are cleared
     * after each one.
     */
    @After
    public void unpaidAgain() {
        BillingClient.setPurchasedForTest(BillingManager.PRO_ITEM, false);
        App.adsDisabled = false;
        App.recreateHome = false;
    }

    @Test
    public void unpaidKeepsAdsAndAPurchaseHidesTheProButtons() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        H1StartTest.answerPermissions(main, PackageManager.PERMISSION_DENIED);
        View pro = main.findViewById(R.id.buttonPro);

        // The billing stand-in answers unpaid: nothing changes, from the button or the menu.
        pro.performClick();
        // The menu entry is tried as well, still with the unpaid answer.
        shadowOf(main).clickMenuItem(R.id.menu_pro);
        assertEquals(View.VISIBLE, pro.getVisibility());
        assertFalse(App.adsDisabled);

        // A purchase the test makes itself: the flow hides the pro button, and on return the home
        // screen is rebuilt without the ad wall button.
        BillingClient.setPurchasedForTest(BillingManager.PRO_ITEM, true);
        pro.performClick();
        assertEquals(View.GONE, pro.getVisibility());
        assertTrue(App.adsDisabled);
        controller.pause().resume();
        // Queued work on the main looper is run before the controller's activity is read, which
        // must now be a new instance.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity rebuilt = controller.get();
        assertNotSame(main, rebuilt);
        assertEquals(View.GONE, rebuilt.findViewById(R.id.buttonPro).getVisibility());
        assertEquals(View.GONE, rebuilt.findViewById(R.id.buttonAppWall).getVisibility());
    }
}
