/*
 * Checks AccountVersion. With timestamp -1, resolve falls back to the second argument, 5. An
 * instance built as (account, 0, 5) is equal to it, while one with a different name is not. The
 * copy read back from a Parcel reports timestamp 5 although the original was built with -1.
 */
package app.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class L6AccountVersionTest {
    @Test
    public void l6_resolveFallsBackToLegacyCode_parcelKeepsIt() {
        AccountVersion legacy = new AccountVersion("account", 5, -1L);
        assertEquals(5L, legacy.resolve());
        assertEquals(legacy, new AccountVersion("account", 0, 5L));
        assertNotEquals(legacy, new AccountVersion("other", 5, -1L));

        Parcel parcel = Parcel.obtain();
        legacy.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AccountVersion read = AccountVersion.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(legacy, read);
        assertEquals(5L, read.timestamp);
    }
}
