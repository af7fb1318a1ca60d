package app.availability.internal;

// The services version read once from the manifest meta-data.
public final class CommonConstants {
    public static final Object lock = new Object();
    public static boolean loaded;
    public static int metaDataVersion;
}
