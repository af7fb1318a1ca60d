/*
 * Decides whether the services package named in GooglePlayConstants can be used on this device,
 * maps each case to an int code, and builds an Intent that helps the user resolve codes 1, 2 and
 * 3. checkGooglePlayServices first checks the caller's manifest meta-data version, then looks the
 * package up, verifies its signature through GoogleSignatureVerifier, compares versions and reads
 * its enabled flag. At the end it turns code 1 into 18 when an installer session or an enabled
 * package entry is found. State shared across calls lives in static fields of CommonConstants,
 * ParcelUtils, GoogleSignatureVerifier and ApplicationContextHolder, filled on first use.
 */
package app.availability;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import app.availability.internal.CommonConstants;
import app.availability.wrappers.ContextHolder;
import app.availability.wrappers.ContextHolders;
import app.strings.codec.StringDecoder;
import app.util.ParcelUtils;

import com.ixvoria.supertoolbox.R;

import java.util.List;

/**
 * Helper to check if Google Play services is available on this device.
 */
public class GooglePlayAvailability {
    /**
     * Passed as a query parameter in update intents and as the scheme-specific part of the
     * settings intent's URI.
     */
    public static final String PACKAGE_NAME = StringDecoder.decode("");
    public static final int SDK_VERSION;
    public static final GooglePlayAvailability INSTANCE;

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        // SDK_VERSION mirrors GooglePlayConstants.GMS_VERSION_CODE, so it is 12451000 and goes
        // into the tracking text of update intents.
        SDK_VERSION = GooglePlayConstants.GMS_VERSION_CODE;
        // INSTANCE is created after SDK_VERSION is set; the class has no instance fields, so one
        // shared object serves every caller.
        INSTANCE = new GooglePlayAvailability();
    }

    /**
     * Codes 1 and 2 get an intent to install or update the package, code 3 gets an intent carrying
     * a package URI, and any other code gets null; context may be null, in which case the
     * instant-app branch and the caller-specific parts of the tracking text are skipped.
     */
    public Intent getErrorResolutionIntent(Context context, int errorCode, String gmsCoreMinApkVersion) {
        switch (errorCode) {
            case 2:
            case 1:
                // Instant apps get a fixed decoded action and target package instead of the
                // query-string intent built below.
                if (context != null && ParcelUtils.isInstantApp(context)) {
                    Intent instantAppIntent = new Intent(StringDecoder.decode(""));
                    instantAppIntent.setPackage(StringDecoder.decode(""));
                    return instantAppIntent;
                }

                // Builds the tracking text from decoded separators, SDK_VERSION, the optional
                // minimum APK version, and the caller's package name and version code, in that
                // order; a null or empty gmsCoreMinApkVersion leaves its slot empty.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(StringDecoder.decode(""));
                stringBuilder.append(SDK_VERSION);
                stringBuilder.append(StringDecoder.decode(""));
                if (!TextUtils.isEmpty(gmsCoreMinApkVersion)) {
                    stringBuilder.append(gmsCoreMinApkVersion);
                }
                stringBuilder.append(StringDecoder.decode(""));
                if (context != null) {
                    stringBuilder.append(context.getPackageName());
                }
                stringBuilder.append(StringDecoder.decode(""));
                if (context != null) {
                    try {
                        ContextHolder holder = ContextHolders.of(context);
                        String packageName = context.getPackageName();
                        // If the caller's own package cannot be found, its version code is left
                        // off and the intent is still built.
                        stringBuilder.append(holder.context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
                    } catch (NameNotFoundException e) {
                    }
                }
                String trackingInfo = stringBuilder.toString();
                Intent update = new Intent(StringDecoder.decode(""));
                // The base URI gets PACKAGE_NAME as one query parameter and, when non-empty, the
                // tracking text as a second one.
                Uri.Builder builder = Uri.parse(StringDecoder.decode("")).buildUpon().appendQueryParameter(StringDecoder.decode(""), PACKAGE_NAME);
                if (!TextUtils.isEmpty(trackingInfo)) {
                    builder.appendQueryParameter(StringDecoder.decode(""), trackingInfo);
                }
                update.setData(builder.build());
                update.setPackage(StringDecoder.decode(""));
                update.addFlags(524288);
                return update;

            case 3:
                // Code 3 puts PACKAGE_NAME into an opaque URI built by Uri.fromParts with no
                // fragment, used as the intent's data.
                Uri uri = Uri.fromParts(StringDecoder.decode(""), PACKAGE_NAME, null);
                Intent settings = new Intent(StringDecoder.decode(""));
                settings.setData(uri);
                return settings;
            default:
                return null;
        }
    }

    /**
     * Returns 0 when usable, 1 when the package or its ApplicationInfo is missing, 2 when its
     * version is below gmsCoreMinVersion, 3 when it is disabled, and 9 when a signature check
     * fails or the other package is missing; code 1 may become 18 at the end, and an
     * IllegalStateException is thrown when the caller's meta-data version is 0 or differs from
     * GMS_VERSION_CODE.
     */
    public int checkGooglePlayServices(Context context, int gmsCoreMinVersion) {
        int gmsVersionCode = GooglePlayConstants.GMS_VERSION_CODE;
        try {
            // A failed lookup of this string resource is only logged, and the check carries on
            // either way.
            context.getResources().getString(R.string.availability_check);
        } catch (Throwable e) {
            Log.e(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""));
        }

        // The caller's meta-data check is skipped when the calling app is the services package
        // itself or when skipCheck has been set.
        boolean isGmsCore =
                GooglePlayConstants.GMS_PACKAGE_NAME.equals(context.getPackageName()) || GooglePlayConstants.skipCheck.get();

        if (!isGmsCore) {
            // Read the version declared in the manifest meta-data only once
            synchronized (CommonConstants.lock) {
                // loaded is set before the lookup, so a missing package or absent meta-data is
                // never retried later in the process, and every later call reuses metaDataVersion.
                if (!CommonConstants.loaded) {
                    CommonConstants.loaded = true;
                    String packageName = context.getPackageName();
                    ContextHolder holder = ContextHolders.of(context);
                    try {
                        Bundle metaData = holder.context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
                        if (metaData != null) {
                            metaData.getString(StringDecoder.decode(""));
                            CommonConstants.metaDataVersion = metaData.getInt(StringDecoder.decode(""));
                        }
                    } catch (NameNotFoundException e) {
                        Log.wtf(
                                StringDecoder.decode(""),
                                StringDecoder.decode(""),
                                e);
                    }
                }
            }
            int metadataVersion = CommonConstants.metaDataVersion;

            // With the shipped constant 12451000, the manifest must declare exactly that integer:
            // 0 throws one message, and any other value, for example 12210000, throws a message
            // holding both numbers.
            if (metadataVersion == 0) {
                throw new IllegalStateException(StringDecoder.decode(""));
            } else if (metadataVersion != gmsVersionCode) {
                throw new IllegalStateException(
                        new StringBuilder(320)
                                .append(StringDecoder.decode(""))
                                .append(gmsVersionCode)
                                .append(StringDecoder.decode(""))
                                .append(metadataVersion)
                                .append(StringDecoder.decode(""))
                                .toString());
            }
        }

        boolean isGoogleProvider = false;

        // isGoogleProvider stays false for instant apps; otherwise it is true only when neither of
        // the two decoded system features is present.
        if (!ParcelUtils.isInstantApp(context)) {
            // The feature answer is cached in ParcelUtils.cachedFeature, so only the first call
            // that reaches here queries the PackageManager.
            if (ParcelUtils.cachedFeature == null) {
                ParcelUtils.cachedFeature = context.getPackageManager().hasSystemFeature(StringDecoder.decode(""))
                        || context.getPackageManager().hasSystemFeature(StringDecoder.decode(""));
            }
            isGoogleProvider = !ParcelUtils.cachedFeature;
        }

        ParcelUtils.checkArgument(gmsCoreMinVersion >= 0);

        int result;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo otherPackageInfo = null;
        // otherPackageFound starts true so that, when isGoogleProvider is false, the second
        // package is never looked up and the flow goes straight to the services package;
        // otherPackageInfo then stays null.
        boolean otherPackageFound = true;

        if (isGoogleProvider) {
            try {
                otherPackageInfo = packageManager.getPackageInfo(GooglePlayConstants.OTHER_PACKAGE_NAME, 8256);
            } catch (NameNotFoundException nameNotFoundException) {
                otherPackageFound = false;
            }
        }

        if (!otherPackageFound) {
            Log.w(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""));
            result = 9;
        } else {
            PackageInfo gmsPackageInfo = null;
            boolean gmsFound = true;
            try {
                // Signatures are requested because isGoogleSignature reads PackageInfo.signatures;
                // without them it returns false and the result would be 9.
                gmsPackageInfo = packageManager.getPackageInfo(GooglePlayConstants.GMS_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            } catch (NameNotFoundException nameNotFoundException) {
                Log.w(
                        StringDecoder.decode(""),
                        StringDecoder.decode(""));
                gmsFound = false;
            }

            if (!gmsFound) {
                result = 1;
            } else {
                ParcelUtils.ensureInitialized(context);
                // The verifier singleton and the stored application context are created once,
                // under nested class locks taken in the order GoogleSignatureVerifier then
                // ApplicationContextHolder; if the holder is already filled, its value is kept and
                // a warning is logged.
                synchronized (GoogleSignatureVerifier.class) {
                    if (GoogleSignatureVerifier.instance == null) {
                        synchronized (ApplicationContextHolder.class) {
                            if (ApplicationContextHolder.applicationContext == null) {
                                ApplicationContextHolder.applicationContext = context.getApplicationContext();
                            } else {
                                Log.w(
                                        StringDecoder.decode(""),
                                        StringDecoder.decode(""));
                            }
                        }
                        GoogleSignatureVerifier.instance = new GoogleSignatureVerifier(context);
                    }
                }

                if (GoogleSignatureVerifier.isGoogleSignature(gmsPackageInfo, true)) {
                    // When isGoogleProvider is true, the other package must also match a provider,
                    // and its first signature must equal the services package's first one; when it
                    // is false, the short-circuit means the null otherPackageInfo is never
                    // touched.
                    boolean otherPackageTrusted = !isGoogleProvider
                            || (
                            GoogleSignatureVerifier.isGoogleSignature(otherPackageInfo, true)
                                    && otherPackageInfo
                                    .signatures[0]
                                    .equals(
                                            gmsPackageInfo
                                                    .signatures[0]));

                    if (!otherPackageTrusted) {
                        Log.w(
                                StringDecoder.decode(""),
                                StringDecoder.decode(""));
                        result = 9;
                    } else {
                        int clientVersion = gmsPackageInfo.versionCode;

                        // Versions are compared in thousands: a client 12451123 and a minimum
                        // 12451000 both become 12451 and pass, while a minimum of 12452000 gives
                        // 12452, which exceeds 12451, and yields 2; -1 on either side stays -1.
                        if ((clientVersion == -1 ? -1 : clientVersion / 1000)
                                < (gmsCoreMinVersion != -1 ? gmsCoreMinVersion / 1000 : -1)) {
                            Log.w(
                                    StringDecoder.decode(""),
                                    new StringBuilder(77)
                                            .append(StringDecoder.decode(""))
                                            .append(gmsCoreMinVersion)
                                            .append(StringDecoder.decode(""))
                                            .append(clientVersion)
                                            .toString());

                            result = 2;
                        } else {
                            ApplicationInfo applicationInfo = gmsPackageInfo.applicationInfo;
                            boolean applicationInfoFound = true;

                            // PackageInfo may come back without applicationInfo, so it is fetched
                            // separately; if that also fails, the result falls back to 1.
                            if (applicationInfo == null) {
                                try {
                                    applicationInfo =
                                            packageManager.getApplicationInfo(GooglePlayConstants.GMS_PACKAGE_NAME, 0);
                                } catch (NameNotFoundException nameNotFoundException) {
                                    Log.wtf(
                                            StringDecoder.decode(""),
                                            StringDecoder.decode(""),
                                            nameNotFoundException);

                                    applicationInfoFound = false;
                                }
                            }

                            if (!applicationInfoFound) {
                                result = 1;
                            } else {
                                // A package that is installed, correctly signed and new enough but
                                // disabled yields 3.
                                result = !applicationInfo.enabled ? 3 : 0;
                            }
                        }
                    }
                } else {
                    Log.w(
                            StringDecoder.decode(""),
                            StringDecoder.decode(""));
                    result = 9;
                }
            }
        }

        boolean isUpdateAvailable = false;

        // Only code 1 is re-examined below; every other code is returned as it is.
        if (result == 18) {
            isUpdateAvailable = true;
        } else if (result == 1) {
            String packageName = GooglePlayConstants.GMS_PACKAGE_NAME;
            boolean isGmsPackage = packageName.equals(packageName);

            List<PackageInstaller.SessionInfo> allSessions = null;
            boolean sessionsLoaded = false;

            // Any exception while listing installer sessions leaves sessionsLoaded false, so the
            // result stays 1.
            try {
                allSessions = context.getPackageManager()
                        .getPackageInstaller()
                        .getAllSessions();
                sessionsLoaded = true;
            } catch (Exception e) {
            }

            if (sessionsLoaded) {
                boolean found = false;

                // A pending install session counts as an update in progress
                for (PackageInstaller.SessionInfo session : allSessions) {
                    if (packageName.equals(session.getAppPackageName())) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    isUpdateAvailable = true;
                } else {
                    PackageManager packageManager2 = context.getPackageManager();

                    try {
                        // MATCH_UNINSTALLED_PACKAGES also finds entries of packages that were
                        // uninstalled but kept their record; if the package is still unknown,
                        // NameNotFoundException leaves the result at 1.
                        ApplicationInfo applicationInfo =
                                packageManager2.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);

                        // With isGmsPackage set, an enabled entry turns code 1 into 18 and a
                        // disabled one keeps 1.
                        if (isGmsPackage) {
                            isUpdateAvailable = applicationInfo.enabled;
                        } else if (applicationInfo.enabled) {
                            Bundle appRestrictions =
                                    ((UserManager)
                                            context.getSystemService(StringDecoder.decode("")))
                                            .getApplicationRestrictions(context.getPackageName());

                            boolean restricted =
                                    appRestrictions != null
                                            && StringDecoder.decode("")
                                            .equals(
                                                    appRestrictions.getString(
                                                            StringDecoder.decode("")));
                            isUpdateAvailable = !restricted;
                        }
                    } catch (NameNotFoundException e2) {
                    }
                }
            }
        }

        return isUpdateAvailable ? 18 : result;
    }
}
