package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import app.strings.codec.StringDecoder;

import java.util.Arrays;

public class AccountVersion
        extends q.j.a.j.h.i.l.a {
    public static final Parcelable.Creator<AccountVersion> CREATOR = new q.j.a.j.h.c_2();

    public final String accountName;
    @Deprecated
    public final int legacyCode;
    public final long timestamp;

    public AccountVersion(String accountName, int legacyCode, long timestamp) {
        this.accountName = accountName;
        this.legacyCode = legacyCode;
        this.timestamp = timestamp;
    }

    public boolean equals(Object other) {
        if ((other instanceof AccountVersion)) {
            AccountVersion otherVersion = (AccountVersion) other;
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
        q.j.a.j.h.i.k_2 helper = k.r.h.q_2.L(this);
        helper.a(StringDecoder.decode(""), accountName);
        helper.a(StringDecoder.decode(""), resolve());
        return helper.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        int start = k.r.h.q_2.P(parcel, 20293);
        k.r.h.q_2.O(parcel, 1, accountName, false);
        k.r.h.q_2.S(parcel, 2, 4);
        parcel.writeInt(legacyCode);
        long l = resolve();
        k.r.h.q_2.S(parcel, 3, 8);
        parcel.writeLong(l);
        k.r.h.q_2.R(parcel, start);
    }

    // Falls back to the deprecated int value when no long value was set.
    public long resolve() {
        return timestamp == -1L ? legacyCode : timestamp;
    }
}
