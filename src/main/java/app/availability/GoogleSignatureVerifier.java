/*
 * Matches the single signing certificate of a package against HashedBytes providers, either all of
 * Providers.PROVIDERS or only the first. The static instance is created lazily by
 * checkGooglePlayServices under this class's lock.
 */
package app.availability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import app.strings.codec.StringDecoder;

import javax.annotation.CheckReturnValue;

@CheckReturnValue
public class GoogleSignatureVerifier {
    public static GoogleSignatureVerifier instance;

    public GoogleSignatureVerifier(Context context) {
        context.getApplicationContext();
    }

    public static HashedBytes matchSignature(PackageInfo packageInfo, HashedBytes... providers) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }

        // Packages with zero or several signatures are rejected outright, so a multi-signer
        // package never matches.
        if (signatures.length != 1) {
            Log.w(StringDecoder.decode(""),
                    StringDecoder.decode(""));

            return null;
        } else {
            // The certificate bytes are wrapped in FixedBytes and compared through each provider's
            // equals, and the first equal provider is returned.
            FixedBytes signature = new FixedBytes(packageInfo.signatures[0].toByteArray());
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].equals(signature)) {
                    return providers[i];
                }
            }

            return null;
        }
    }

    /**
     * With allProviders false only Providers.PROVIDERS[0] is tried; a null package or a null
     * signature array yields false.
     */
    public static boolean isGoogleSignature(PackageInfo packageInfo, boolean allProviders) {
        return (packageInfo != null
                && packageInfo.signatures != null
                && (allProviders
                ? matchSignature(packageInfo, Providers.PROVIDERS)
                : matchSignature(packageInfo, Providers.PROVIDERS[0])) != null);
    }
}
