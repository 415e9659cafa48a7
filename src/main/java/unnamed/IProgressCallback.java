package unnamed;

import android.os.IInterface;

/** The binder interface MapServiceStub serves; DESCRIPTOR is its interface token. */
public interface IProgressCallback extends IInterface {
    // By binder convention the token is the interface's full name.
    String DESCRIPTOR = IProgressCallback.class.getName();
}
