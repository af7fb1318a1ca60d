/*
 * Base for byte data that can be compared locally or queried over a binder. The constructor hashes
 * exactly 25 bytes once and keeps that hash. equals against any CertData compares hashes first,
 * then unwraps the other side's bytes and compares them with this side's getBytes.
 * dispatchTransaction answers code 1 with the bytes wrapped in an ObjectWrapper and code 2 with
 * the stored hash.
 */
package app.availability;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.strings.codec.StringDecoder;
import app.util.ParcelUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class HashedBytes
        extends BinderStub
        implements CertData {
    public int hash;

    public HashedBytes(byte[] bytes) {
        super(StringDecoder.decode(""));
        // checkArgument rejects any array whose length is not 25 before the hash is computed.
        ParcelUtils.checkArgument(bytes.length == 25);
        this.hash = Arrays.hashCode(bytes);
    }

    public static byte[] stringToBytes(String value) {
        try {
            return value.getBytes(StringDecoder.decode(""));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        if ((object == null) || (!(object instanceof CertData)))
            return false;
        try {
            CertData other = (CertData) object;
            // The hash check runs before unwrapping, so a differing hash skips the byte
            // comparison, and a null wrapper counts as unequal.
            if (other.getHash() != hash)
                return false;
            IInterface wrapper = other.getWrappedBytes();
            if (wrapper == null)
                return false;
            byte[] otherBytes = (byte[]) ObjectWrapper.unwrap(wrapper);
            return Arrays.equals(getBytes(), otherBytes);
        } catch (RemoteException e) {
            // A RemoteException from the other side is logged and treated as not equal.
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""), e);
        }
        return false;
    }

    @Override
    public final int getHash() {
        return this.hash;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public final IInterface getWrappedBytes() {
        byte[] bytes = getBytes();
        return new ObjectWrapper<>(bytes);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        boolean handled = true;
        switch (code) {
            case 1: {
                byte[] bytes = getBytes();
                ObjectWrapper<byte[]> wrapper = new ObjectWrapper<>(bytes);
                // The no-exception marker is written before the payload, in the order callers read
                // replies.
                reply.writeNoException();
                reply.writeStrongBinder(wrapper);
                break;
            }
            case 2: {
                int currentHash = hash;
                reply.writeNoException();
                reply.writeInt(currentHash);
                break;
            }
            default:
                // Unlisted codes report false, meaning the transaction was not handled here.
                handled = false;
        }
        return handled;
    }

    public abstract byte[] getBytes();
}
