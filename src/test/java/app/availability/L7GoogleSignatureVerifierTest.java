/*
 * Checks GoogleSignatureVerifier against packages installed into Robolectric's package manager. A
 * package signed with the same bytes as a candidate provider makes matchSignature return that very
 * provider object, and bytes matching no provider give null. isGoogleSignature is false for an
 * empty PackageInfo.
 */
package app.availability;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class L7GoogleSignatureVerifierTest {
    /**
     * Builds a 40-byte certificate whose bytes count up from the seed: seed 1 gives 1, 2, ..., 40,
     * so seeds 1, 2 and 50 give three different arrays.
     */
    private static byte[] certificate(int seed) {
        byte[] bytes = new byte[40];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i);
        }
        return bytes;
    }

    private static PackageInfo installSigned(String name, byte[] certificate) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(pm).installPackage(info);
        // Reading the package back with GET_SIGNATURES returns the info with its signatures filled
        // in, the form matchSignature inspects.
        return pm.getPackageInfo(name, PackageManager.GET_SIGNATURES);
    }

    @Test
    public void l7_packageSignedWithProviderBytes_matches_otherDoesNot() throws Exception {
        HashedBytes provider = new FixedBytes(certificate(1));
        HashedBytes otherProvider = new FixedBytes(certificate(50));

        assertSame(provider, GoogleSignatureVerifier.matchSignature(installSigned("test.signed", certificate(1)), otherProvider, provider));
        assertNull(GoogleSignatureVerifier.matchSignature(installSigned("test.other", certificate(2)), otherProvider, provider));
        assertFalse(GoogleSignatureVerifier.isGoogleSignature(new PackageInfo(), true));
    }
}
