/*
 * Gives a Binder the IInterface side so it can serve its own calls. Incoming transactions reach
 * dispatchTransaction first.
 */
package app.availability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// A local binder that answers its own interface; subclasses handle the calls by code.
public abstract class BinderStub extends Binder implements IInterface {
    public BinderStub(String descriptor) {
        // This registers the object as the local interface for the descriptor, so a same-process
        // lookup with that descriptor gets this object itself.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // When the subclass returns false for a code, Binder's own onTransact handles it.
        return dispatchTransaction(code, data, reply, flags) || super.onTransact(code, data, reply, flags);
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
