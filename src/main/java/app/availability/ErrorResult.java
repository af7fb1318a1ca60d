/*
 * Immutable parcelable result holding an error code, an optional PendingIntent that can resolve
 * it, an optional message, and a version that goes into the parcel. errorString maps codes to
 * fixed names for toString, with a numeric form for codes it does not list. Equality and hashing
 * use the code, intent and message but not the version. DEFAULT is code 0 with no intent or
 * message.
 */
package app.availability;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.strings.codec.StringDecoder;
import app.util.ParcelUtils;

import java.util.Arrays;

public final class ErrorResult
  implements Parcelable
{
  public static final ErrorResult DEFAULT = new ErrorResult(0);
  public static final Parcelable.Creator<ErrorResult> CREATOR = new ErrorResultCreator();
  /**
   * Both short constructors set this to 1; only the full constructor accepts another value.
   */
  public final int version;
  public final int errorCode;
  public final PendingIntent pendingIntent;
  public final String errorMessage;

  public ErrorResult(int version, int errorCode, PendingIntent pendingIntent, String errorMessage)
  {
    this.version = version;
    this.errorCode = errorCode;
    this.pendingIntent = pendingIntent;
    this.errorMessage = errorMessage;
  }

  public ErrorResult(int errorCode, PendingIntent pendingIntent) {
    this(1, errorCode, pendingIntent, null);
  }

  public ErrorResult(int errorCode) {
    this(1, errorCode, null, null);
  }

  public final String toString() {
    ParcelUtils.ToStringHelper helper = ParcelUtils.toStringHelper(this);
    helper.add(StringDecoder.decode(""), errorString(errorCode));
    helper.add(StringDecoder.decode(""), pendingIntent);
    helper.add(StringDecoder.decode(""), errorMessage);
    return helper.toString();
  }

  /**
   * The outer switch gives 1500 and 99 their own strings and sends every other code to the inner
   * switch. There, -1 and 0 through 21, except 12, each return a fixed string, and anything else
   * is built from the number.
   */
  public static String errorString(int errorCode) {
    switch (errorCode) {
      default:
        switch (errorCode) {
          default:
            // Unlisted codes, such as 12 or 42, are rendered from their decimal value.
            return new StringBuilder(31).append("").append(errorCode).append("").toString();
          case 21:
            return StringDecoder.decode("");
          case 20:
            return StringDecoder.decode("");
          case 19:
            return StringDecoder.decode("");
          case 18:
            return StringDecoder.decode("");
          case 17:
            return StringDecoder.decode("");
          case 16:
            return StringDecoder.decode("");
          case 15:
            return StringDecoder.decode("");
          case 14:
            return StringDecoder.decode("");
          case 13:
            return StringDecoder.decode("");
          case 11:
            return StringDecoder.decode("");
          case 10:
            return StringDecoder.decode("");
          case 9:
            return StringDecoder.decode("");
          case 8:
            return StringDecoder.decode("");
          case 7:
            return StringDecoder.decode("");
          case 6:
            return StringDecoder.decode("");
          case 5:
            return StringDecoder.decode("");
          case 4:
            return StringDecoder.decode("");
          case 3:
            return StringDecoder.decode("");
          case 2:
            return StringDecoder.decode("");
          case 1:
            return StringDecoder.decode("");
          case 0:
            return StringDecoder.decode("");
          // -1 has no return of its own and falls out of the inner switch to the return that
          // follows it.
          case -1:
        }
        return StringDecoder.decode("");
      case 1500:
        return StringDecoder.decode("");
      // 99 likewise falls out of the outer switch to the final return.
      case 99:
    }
    return StringDecoder.decode("");
  }

  public final boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof ErrorResult)) {
      return false;
    }
    ErrorResult other = (ErrorResult)object;
    // The intent and message are compared through ParcelUtils.equal, and version takes no part,
    // which matches hashCode.
    return (errorCode == other.errorCode) && (ParcelUtils.equal(pendingIntent, other.pendingIntent)) && (ParcelUtils.equal(errorMessage, other.errorMessage));
  }

  public final int hashCode()
  {
    return Arrays.hashCode(new Object[] { Integer.valueOf(errorCode), pendingIntent, errorMessage });
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel parcel, int flags) {
    // Fields 1 to 4 carry version, code, intent and message; the start position returned here is
    // what finishObjectHeader needs to close the object header.
    int start = ParcelUtils.beginObjectHeader(parcel, ParcelUtils.OBJECT_HEADER);
    ParcelUtils.writeFieldHeader(parcel, 1, 4);
    parcel.writeInt(version);
    ParcelUtils.writeFieldHeader(parcel, 2, 4);
    parcel.writeInt(errorCode);
    ParcelUtils.writeParcelableField(parcel, 3, pendingIntent, flags, false);
    ParcelUtils.writeStringField(parcel, 4, errorMessage, false);
    ParcelUtils.finishObjectHeader(parcel, start);
  }
}
