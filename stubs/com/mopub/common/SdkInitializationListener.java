/* Stand-in for the MoPub ads SDK's initialization callback. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
