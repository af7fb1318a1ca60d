/*
 * initialize creates the shared client, and two listeners route both purchase updates and the
 * result of the setup query to handlePurchases, each only on an OK response. launchPurchaseFlow
 * and endConnection act on that static client, so they do nothing before initialize or after
 * endConnection.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;

import java.util.List;

/**
 * Asks the store whether the pro item is owned; when it is, ads are switched off, the pro button
 * hides and MainActivity is rebuilt without the ad buttons.
 */
public class BillingManager {
	static final String PRO_ITEM = "pro";
	static BillingClient billingClient;
	Button proButton;

	public void initialize(Activity activity, Button button) {
		proButton = button;
		billingClient = new BillingClient(activity, new BillingClient.PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(int responseCode, List<String> purchasedItems) {
				if (responseCode == BillingClient.OK)
					handlePurchases(purchasedItems);
			}
		});
		billingClient.startConnection(new BillingClient.BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				if (responseCode == BillingClient.OK)
					handlePurchases(billingClient.queryPurchases());
			}
		});
	}

	void handlePurchases(List<String> purchasedItems) {
		// A list without the pro item changes nothing.
		if (!purchasedItems.contains(PRO_ITEM))
			return;
		if (proButton != null)
			proButton.setVisibility(View.GONE);
		// The flags are set only when ads were still on, so repeated purchase reports request just
		// one rebuild.
		if (!App.adsDisabled) {
			App.adsDisabled = true;
			App.recreateHome = true;
		}
	}

	public static void launchPurchaseFlow(Activity activity) {
		if (billingClient != null)
			billingClient.launchBillingFlow(activity, PRO_ITEM);
	}

	public static void endConnection() {
		if (billingClient != null) {
			billingClient.endConnection();
			// Clearing the field makes later calls to launchPurchaseFlow and endConnection do
			// nothing until initialize runs again.
			billingClient = null;
		}
	}
}
