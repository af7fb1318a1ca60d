package app.availability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// Carries an object across a binder call in the same process.
public final class ObjectWrapper<T> extends Binder implements IInterface {
    private final T value;

    public ObjectWrapper(T value) {
        this.value = value;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static Object unwrap(IInterface wrapper) {
        return ((ObjectWrapper<?>) wrapper).value;
    }
}
