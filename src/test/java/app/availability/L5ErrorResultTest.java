/*
 * Round-trips an ErrorResult through a Parcel. The copy read back by CREATOR must equal the
 * original and keep version 1, and the original must differ from an ErrorResult built with the
 * two-argument constructor.
 */
package app.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class L5ErrorResultTest {
    @Test
    public void l5_parcelRoundTrip_readsBackEqual() {
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        ErrorResult result = new ErrorResult(1, 6, intent, "resolution needed");

        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so the parcel is rewound to 0; without this,
        // createFromParcel would start reading past the data.
        parcel.setDataPosition(0);
        ErrorResult read = ErrorResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(result, read);
        assertEquals(1, read.version);
        assertNotEquals(result, new ErrorResult(7, intent));
    }
}
