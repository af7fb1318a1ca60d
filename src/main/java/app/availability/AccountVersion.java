/*
 * Immutable parcelable pairing an account name with a version value, stored either as a long
 * timestamp or as a deprecated int code. Equality, hashing, the string form and the parcel all use
 * the value from resolve(). Two instances are therefore equal when their names match and their
 * resolved longs match, even if one kept the value in legacyCode and the other in timestamp. A
 * parcel carries three numbered fields: the name, the int code and the resolved long.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import app.strings.codec.StringDecoder;
import app.util.ParcelUtils;

import java.util.Arrays;

public class AccountVersion
        implements Parcelable {
    public static final Parcelable.Creator<AccountVersion> CREATOR = new AccountVersionCreator();

    public final String accountName;
    @Deprecated
    public final int legacyCode;
    /**
     * -1 marks that no long value was set, and resolve() then falls back to legacyCode.
     */
    public final long timestamp;

    public AccountVersion(String accountName, int legacyCode, long timestamp) {
        this.accountName = accountName;
        this.legacyCode = legacyCode;
        this.timestamp = timestamp;
    }

    public boolean equals(Object other) {
        if ((other instanceof AccountVersion)) {
            AccountVersion otherVersion = (AccountVersion) other;
            // A null name equals only another null name.
            return ((accountName != null
                    ? accountName.equals(otherVersion.accountName)
                    : otherVersion.accountName == null))
                    && (resolve() == otherVersion.resolve());
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{accountName, Long.valueOf(resolve())});
    }

    public String toString() {
        ParcelUtils.ToStringHelper helper = ParcelUtils.toStringHelper(this);
        helper.add(StringDecoder.decode(""), accountName);
        helper.add(StringDecoder.decode(""), resolve());
        return helper.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelUtils.beginObjectHeader(parcel, ParcelUtils.OBJECT_HEADER);
        ParcelUtils.writeStringField(parcel, 1, accountName, false);
        ParcelUtils.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(legacyCode);
        // Field 3 is written with the resolved value, so an instance built with legacyCode 7 and
        // timestamp -1 parcels 7 rather than -1.
        long resolved = resolve();
        ParcelUtils.writeFieldHeader(parcel, 3, 8);
        parcel.writeLong(resolved);
        ParcelUtils.finishObjectHeader(parcel, start);
    }

    // Falls back to the deprecated int value when no long value was set.
    public long resolve() {
        // Example: (name, 5, -1) resolves to 5, while (name, 5, 1000) resolves to 1000 and the int
        // is ignored.
        return timestamp == -1L ? legacyCode : timestamp;
    }
}
