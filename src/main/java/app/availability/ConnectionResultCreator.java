package app.availability;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

public final class ConnectionResultCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int elementsStart = ParcelUtils.readHeader(parcel);
        String title = null;
        int statusCode = 0;
        PendingIntent pendingIntent = null;
        int versionCode = 0;

        while (parcel.dataPosition() < elementsStart) {
            int element = parcel.readInt();
            switch (0xFFFF & element) {
                case 1:
                    versionCode = ParcelUtils.readIntField(parcel, element);
                    break;
                case 2:
                    statusCode = ParcelUtils.readIntField(parcel, element);
                    break;
                case 3:
                    pendingIntent = ParcelUtils.readParcelableField(parcel, element, PendingIntent.CREATOR);
                    break;
                case 4:
                    title = ParcelUtils.readStringField(parcel, element);
                    break;
                default:
                    ParcelUtils.skipUnknownField(parcel, element);
                    break;
            }
        }

        ParcelUtils.finishParcel(parcel, elementsStart);
        return new ErrorResult(versionCode, statusCode, pendingIntent, title);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ErrorResult[size];
    }
}
