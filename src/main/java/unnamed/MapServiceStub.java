/*
 * Receives binder transactions for DESCRIPTOR, reads each call's arguments out of the Parcel on
 * the binder thread, and posts a task built from them to a Handler on the main looper, so the work
 * itself runs on the main thread. Each transaction code has a fixed argument layout and maps to
 * one task type: ResultTask, StatusTask, or a TaskRunnable variant chosen by its constructor
 * arguments. Codes 4, 5 and 7 write a no-exception reply. The other handled codes post their task
 * and return with nothing written to the reply. Codes the switch does not handle go to Binder's
 * default handling.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * asBinder returns this object, so the stub acts as its own binder for the IProgressCallback
 * interface.
 */
public final class MapServiceStub extends Binder implements IProgressCallback {
    public final Callback listener;
    public final Handler handler;

    public MapServiceStub(Callback listener) {
        this.listener = listener;
        // Registers this object as the local implementation for DESCRIPTOR, so a caller in the
        // same process that queries that descriptor gets this object directly and not a proxy.
        this.attachInterface(this, DESCRIPTOR);
        // Tasks posted here run on the main thread in the order their transactions arrive.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // Only codes in the user call range carry an interface token, so only they are checked.
        // The check throws if the caller wrote a different descriptor. System codes such as
        // INTERFACE_TRANSACTION must skip it.
        if (code >= 1 && code <= 0xFFFFFF) {
            data.enforceInterface(DESCRIPTOR);
        }

        // Answers the standard descriptor query with the interface name.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
            case 2: {
                // Fields must be read in exactly the order the caller wrote them: here an int,
                // then a Bundle.
                int state = data.readInt();
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new ResultTask(state, this, args));
                return true;
            }
            case 3: {
                String json = data.readString();
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new TaskRunnable(this, json, args, 3));
                return true;
            }
            case 4: {
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new TaskRunnable(4, this, args));
                // The success reply is written as soon as the task is queued, before it runs, so
                // it reports only that the call was accepted, not the task's outcome.
                reply.writeNoException();
                return true;
            }
            case 5: {
                String notification = data.readString();
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new TaskRunnable(this, notification, args, 5));
                reply.writeNoException();
                return true;
            }
            case 6: {
                int notificationId = data.readInt();
                Uri uri = (Uri) PmTilesUtil.readNullableParcelable(data, Uri.CREATOR);
                // The boolean travels as an int, and any nonzero value reads as true.
                boolean cancel = data.readInt() != 0;
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new TaskRunnable(this, notificationId, uri, cancel, args));
                return true;
            }
            case 7: {
                // Posts no task: the string and Bundle are read off the parcel, and the reply is a
                // no-exception header followed by the int 0.
                data.readString();
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }
            case 8: {
                int a = data.readInt();
                int b = data.readInt();
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new TaskRunnable(this, a, b, args));
                return true;
            }
            case 9: {
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                // The int given to TaskRunnable is not the transaction code: code 9 passes 8 and
                // code 12 passes 2, while code 4 passes 4.
                handler.post(new TaskRunnable(8, this, args));
                return true;
            }
            case 10: {
                int a = data.readInt();
                int b = data.readInt();
                int c = data.readInt();
                int d = data.readInt();
                int e = data.readInt();
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new TaskRunnable(this, a, b, c, d, e, args));
                return true;
            }
            case 11: {
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new StatusTask(this, args));
                return true;
            }
            case 12: {
                Bundle args = (Bundle) PmTilesUtil.readNullableParcelable(data, Bundle.CREATOR);
                handler.post(new TaskRunnable(2, this, args));
                return true;
            }
            default:
                // Unhandled codes, including those outside 2 to 12, get Binder's default
                // processing, which returns false for unknown codes.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
