/* Stand-in for the Facebook Audience Network native ad: holds its placement id; no ad network here. */
package com.facebook.ads;

import android.content.Context;

public class NativeAd {
    final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }
}
