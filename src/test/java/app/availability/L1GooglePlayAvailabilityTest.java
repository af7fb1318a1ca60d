/*
 * Checks GooglePlayAvailability.checkGooglePlayServices against the app's manifest meta-data under
 * Robolectric. With the version entry present but no services package installed, the result is 9;
 * with no entry at all, the check throws IllegalStateException.
 */
package app.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import app.availability.internal.CommonConstants;
import app.strings.codec.StringDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class L1GooglePlayAvailabilityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommonConstants.loaded = false; // the meta-data is read once per process
        // The stored version is reset as well, so the test without meta-data starts from zero
        // rather than from the value a previous test left behind.
        CommonConstants.metaDataVersion = 0;
    }

    @Test
    public void l1_withoutServicesPackage_returnsInvalidCode() {
        Bundle metaData = new Bundle();
        metaData.putInt(StringDecoder.decode(""), GooglePlayConstants.GMS_VERSION_CODE);
        // The meta-data is written straight into the shadow package info of the test app, so only
        // this package carries it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        assertEquals(9, GooglePlayAvailability.INSTANCE.checkGooglePlayServices(app, 0));
    }

    @Test
    public void l1_withoutVersionMetaData_throws() {
        assertThrows(IllegalStateException.class,
                () -> GooglePlayAvailability.INSTANCE.checkGooglePlayServices(app, 0));
    }
}
