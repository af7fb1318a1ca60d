/*
 * Builds an ErrorResult from a field-by-field parcel. Field 1 is the version code, 2 the status
 * code, 3 a nested PendingIntent and 4 the message. Unknown ids are skipped, and finishParcel
 * requires reading to end exactly at the object's end. Absent fields keep the defaults of null or
 * 0.
 */
package app.availability;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

public final class ErrorResultCreator
        implements Parcelable.Creator<ErrorResult> {
    @Override
    public final ErrorResult createFromParcel(Parcel parcel) {
        int fieldsEnd = ParcelUtils.readHeader(parcel);
        String errorMessage = null;
        int statusCode = 0;
        PendingIntent pendingIntent = null;
        int versionCode = 0;

        while (parcel.dataPosition() < fieldsEnd) {
            int element = parcel.readInt();
            switch (0xFFFF & element) {
                case 1:
                    versionCode = ParcelUtils.readIntField(parcel, element);
                    break;
                case 2:
                    statusCode = ParcelUtils.readIntField(parcel, element);
                    break;
                case 3:
                    // The nested PendingIntent is read by its own creator. readParcelableField
                    // then moves to the field's declared end, and a zero-size field gives null.
                    pendingIntent = ParcelUtils.readParcelableField(parcel, element, PendingIntent.CREATOR);
                    break;
                case 4:
                    errorMessage = ParcelUtils.readStringField(parcel, element);
                    break;
                default:
                    ParcelUtils.skipUnknownField(parcel, element);
                    break;
            }
        }

        ParcelUtils.finishParcel(parcel, fieldsEnd);
        // The constructor's argument order differs from the field-id order, so a new field must be
        // placed by its argument, not by its id.
        return new ErrorResult(versionCode, statusCode, pendingIntent, errorMessage);
    }

    @Override
    public final ErrorResult[] newArray(int size) {
        return new ErrorResult[size];
    }
}
