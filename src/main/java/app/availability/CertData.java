package app.availability;

import android.os.IInterface;
import android.os.RemoteException;

// Certificate bytes behind a binder: their hash and the bytes themselves.
public interface CertData extends IInterface {
    int getHash() throws RemoteException;

    IInterface getWrappedBytes() throws RemoteException;
}
