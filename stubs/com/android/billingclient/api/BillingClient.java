/*
 * Stand-in for the store's billing service: there is no store here. It always answers "not purchased";
 * only a test's own call to setPurchasedForTest can make it report a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<String> purchasedItems);
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);
    }

    private static final Set<String> purchased = new HashSet<String>();
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Tests only: makes the service report the item as owned. */
    public static void setPurchasedForTest(String item, boolean owned) {
        if (owned)
            purchased.add(item);
        else
            purchased.remove(item);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(OK);
    }

    public List<String> queryPurchases() {
        return connected ? new ArrayList<String>(purchased) : new ArrayList<String>();
    }

    /** No payment can be made here: the flow ends as cancelled unless a test already set the item owned. */
    public int launchBillingFlow(Activity activity, String item) {
        int code = connected && purchased.contains(item) ? OK : USER_CANCELED;
        listener.onPurchasesUpdated(code, code == OK ? queryPurchases() : new ArrayList<String>());
        return code;
    }

    public void endConnection() {
        connected = false;
    }
}
