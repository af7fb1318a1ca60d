package app.availability;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.strings.codec.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class HashedBytes
        extends q.j.a.j.k.j.a
        implements q.j.a.j.h.i.e_2 {
    public int hash;

    public HashedBytes(byte[] bytes) {
        super(StringDecoder.decode(""));
        k.r.h.q_2.k(bytes.length == 25);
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
        if ((object == null) || (!(object instanceof q.j.a.j.h.i.e_2)))
            return false;
        try {
            q.j.a.j.h.i.e_2 other = (q.j.a.j.h.i.e_2) object;
            if (other.e() != hash)
                return false;
            q.j.a.j.j.a wrapper = other.l();
            if (wrapper == null)
                return false;
            byte[] otherBytes = (byte[]) q.j.a.j.j.h.t(wrapper);
            return Arrays.equals(getBytes(), otherBytes);
        } catch (RemoteException e) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""), e);
        }
        return false;
    }

    @Override
    public final int e() {
        return this.hash;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public final q.j.a.j.j.a l() {
        byte[] bytes = getBytes();
        return new q.j.a.j.j.h<>(bytes);
    }

    @Override
    public final boolean r(int code, Parcel data, Parcel reply, int flags) {
        boolean handled = true;
        switch (code) {
            case 1: {
                byte[] bytes = getBytes();
                q.j.a.j.j.h<byte[]> wrapper = new q.j.a.j.j.h<>(bytes);
                reply.writeNoException();
                int binderMarker = q.j.a.j.k.j.h.a;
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
                handled = false;
        }
        return handled;
    }

    public abstract byte[] getBytes();
}
