package app.availability.internal;

import app.availability.GooglePlayConstants;

// The services version this code is built against.
public final class SdkVersionConstants {
    public static final int SDK_VERSION = GooglePlayConstants.GMS_VERSION_CODE;
}
