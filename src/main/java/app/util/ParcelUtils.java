/*
 * Writers put a header before each value and patch in the size once the value is written. Readers
 * call readHeader once, then read each field header int and pass it to a typed reader, which
 * consumes the size and the value, and finally call finishParcel. The class also keeps the
 * application context given to ensureInitialized.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// Field-by-field parcels (a header of field id and size before each value, one object header around them all)
// and the small checks that app.availability shares.
public final class ParcelUtils {
    /**
     * readHeader rejects any object header whose low 16 bits are not this id.
     */
    public static final int OBJECT_HEADER = 20293;

    public static Boolean cachedFeature;
    private static Context appContext;

    // Writing

    public static int beginObjectHeader(Parcel parcel, int id) {
        // All ones in the upper 16 bits mark the long form, where the size follows in its own int.
        // The 0 written here is a placeholder that finishObjectHeader overwrites. The returned
        // position is where the value starts.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder's position. A value written from 100 to 124 stores 24, and
        // the position then returns to the end so writing continues after the value.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeFieldHeader(Parcel parcel, int id, int size) {
        // Sizes below 0xFFFF fit in the header's upper 16 bits, so id 2 with size 8 gives
        // 0x00080002. Size 0xFFFF itself must use the long form, because all ones there already
        // mean that the size follows.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    public static void writeStringField(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            // A null value writes nothing unless writeNull is set. In that case an empty field is
            // written, which readStringField turns back into null.
            if (writeNull) {
                writeFieldHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    public static void writeParcelableField(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    // Reading

    // Returns the position where the object's fields end.
    public static int readHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        // Only the low 16 bits are compared. The size was read first, so the returned end is
        // measured from just after the header.
        if ((header & 0xFFFF) != OBJECT_HEADER) {
            throw new IllegalStateException("no object header: " + Integer.toHexString(header));
        }
        return parcel.dataPosition() + size;
    }

    private static int readSize(Parcel parcel, int header) {
        // In the short form the size is the upper 16 bits. In the long form the next int is read.
        // Either way the parcel is left at the value's first byte.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    public static int readIntField(Parcel parcel, int header) {
        // The size is consumed but not used: the int is read right after the header.
        readSize(parcel, header);
        return parcel.readInt();
    }

    public static long readLongField(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readLong();
    }

    public static String readStringField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // An empty field stands for null, as writeStringField writes it with writeNull.
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        // This moves to the field's declared end, whatever readString consumed, so the next header
        // is read from the right place.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T readParcelableField(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Skipping by the declared size lets a reader pass over field ids it does not handle.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void finishParcel(Parcel parcel, int end) {
        // This throws whenever the fields consumed did not stop exactly at the object's end,
        // whether reading fell short or went beyond it.
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("read past the object's end " + end);
        }
    }

    // Checks

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static boolean equal(Object a, Object b) {
        // a == b covers the case where both are null. Otherwise a's equals decides, and a null a
        // with a non-null b is false.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean hasWatchFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    public static boolean isInstantApp(Context context) {
        // The version check comes first, so PackageManager.isInstantApp, which exists from API 26,
        // is never called on older systems. There the result is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }

    // Keeps the application context that the signature checks run with, the first time.
    public static synchronized void ensureInitialized(Context context) {
        // Only the first call stores a context, and later calls change nothing. The application
        // context is kept rather than the caller's own context.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static ToStringHelper toStringHelper(Object instance) {
        return new ToStringHelper(instance);
    }

    // Builds "Name{field=value, ...}".
    public static final class ToStringHelper {
        private final Object instance;
        private final List<String> fields = new ArrayList<>();

        ToStringHelper(Object instance) {
            this.instance = instance;
        }

        public ToStringHelper add(String name, Object value) {
            // Values are joined by string concatenation, so a null value shows as "null".
            fields.add(name + "=" + value);
            return this;
        }

        @Override
        public String toString() {
            // Fields appear in the order they were added, so a Foo with a=1 and b=null gives
            // "Foo{a=1, b=null}".
            return instance.getClass().getSimpleName() + "{" + String.join(", ", fields) + "}";
        }
    }
}
