/*
 * Builds an AccountVersion from a field-by-field parcel. readHeader gives the position where the
 * fields end. Each field header's low 16 bits pick the field: 1 is the name, 2 the code and 3 the
 * timestamp. Unknown ids are skipped by their size, and finishParcel checks that reading stopped
 * exactly at that end.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

public final class AccountVersionCreator
        implements Parcelable.Creator<AccountVersion> {
    @Override
    public final AccountVersion createFromParcel(Parcel parcel) {
        int fieldsEnd = ParcelUtils.readHeader(parcel);
        String accountName = null;
        int legacyCode = 0;
        // These defaults stay when a field is absent: a parcel without field 3 yields timestamp
        // -1.
        long timestamp = -1L;

        while (parcel.dataPosition() < fieldsEnd) {
            int element = parcel.readInt();
            // The low 16 bits hold the field id and the upper bits the size form, so 0x00080002
            // selects case 2.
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

        ParcelUtils.finishParcel(parcel, fieldsEnd);
        return new AccountVersion(accountName, legacyCode, timestamp);
    }

    @Override
    public final AccountVersion[] newArray(int size) {
        return new AccountVersion[size];
    }
}
