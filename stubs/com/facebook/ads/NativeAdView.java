/* Stand-in for the Facebook Audience Network renderer: a plain text view in place of the ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd) {
        TextView view = new TextView(context);
        view.setText(nativeAd != null ? "Ad: " + nativeAd.placementId : "Ad");
        return view;
    }
}
