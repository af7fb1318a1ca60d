/*
 * Shared constants for the availability check: two package names, the expected version code and
 * two process-wide flags.
 */
package app.availability;

import app.strings.codec.StringDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

public class GooglePlayConstants {
    @Deprecated
    public static final String GMS_PACKAGE_NAME = StringDecoder.decode("");
    public static final String OTHER_PACKAGE_NAME;

    @Deprecated
    public static final int GMS_VERSION_CODE;

    public static final AtomicBoolean initialized;
    /**
     * When set, checkGooglePlayServices skips the manifest meta-data version check.
     */
    public static final AtomicBoolean skipCheck;

    static {
        StringDecoder.decode("");
        OTHER_PACKAGE_NAME = StringDecoder.decode("");
        // The caller's manifest meta-data integer must equal this value, or
        // checkGooglePlayServices throws.
        GMS_VERSION_CODE = 12451000;
        initialized = new AtomicBoolean();
        skipCheck = new AtomicBoolean();
    }
}
