package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

public final class AccountVersionCreator
        implements Parcelable.Creator<AccountVersion> {
    @Override
    public final AccountVersion createFromParcel(Parcel parcel) {
        int elementsStart = ParcelUtils.readHeader(parcel);
        String accountName = null;
        int legacyCode = 0;
        long timestamp = -1L;

        while (parcel.dataPosition() < elementsStart) {
            int element = parcel.readInt();
            switch (0xFFFF & element) {
                case 1:
                    accountName = ParcelUtils.readStringField(parcel, element);
                    break;
                case 2:
                    legacyCode = ParcelUtils.readIntField(parcel, element);
                    break;
                case 3:
                    timestamp = ParcelUtils.readLongField(parcel, element);
                    break;
                default:
                    ParcelUtils.skipUnknownField(parcel, element);
                    break;
            }
        }

        ParcelUtils.finishParcel(parcel, elementsStart);
        return new AccountVersion(accountName, legacyCode, timestamp);
    }

    @Override
    public final AccountVersion[] newArray(int size) {
        return new AccountVersion[size];
    }
}
