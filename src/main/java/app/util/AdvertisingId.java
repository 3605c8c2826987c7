/*
 * Reads a device identifier by binding to an external service and calling it through raw Binder
 * transactions. getAdvertisingId binds with an AdServiceConnection, whose onServiceConnected
 * callback passes the IBinder through a one-slot queue to the waiting caller. IdBinder then wraps
 * that binder and sends parcels by transaction code. The calling thread blocks on the queue, which
 * is why the main looper is refused, and once binding succeeds the service is unbound in a finally
 * block.
 */
package app.util;

import codec.StringDecoder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingId {

    private static final class AdServiceConnection implements ServiceConnection {

        boolean                  connected   = false;

        /**
         * Capacity one means a second onServiceConnected would block in put until the first binder
         * is taken.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue =
                                                                       new LinkedBlockingQueue<IBinder>(1);

        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // put blocks while the slot is full; an interrupt here is swallowed and the binder
                // is dropped.
                binderQueue.put(binder);
            }
            catch (InterruptedException e) {}
        }

        public void onServiceDisconnected(ComponentName name) {}

        // Blocks until the service is connected; may only be called once.
        IBinder getBinder() throws InterruptedException {
            if (connected)
                throw new IllegalStateException();
            connected = true;
            return binderQueue.take();
        }
    }

    private static final class IdBinder implements IInterface {

        private IBinder binder;

        IdBinder(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String id;

            try {
                data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                // Code 1 with flag 0 is a synchronous call, and readException rethrows any remote
                // exception before the string is read.
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            }
            finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean enabled) throws RemoteException {

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limitAdTracking;

            try {
                data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                data.writeInt(enabled ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero int in the reply means true.
                limitAdTracking = 0 != reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTracking;

        }

    }

    public static String getAdvertisingId(final Context c) throws Exception {

        // Binding waits for the service, so it must not run on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper())
            return StringDecoder.decode(new byte[]{}, "");

        // getPackageInfo throws NameNotFoundException if the package is absent, so the method
        // fails before it tries to bind.
        c.getPackageManager().getPackageInfo(StringDecoder.decode(new byte[]{}, ""), 0);

        AdServiceConnection serviceConnection = new AdServiceConnection();

        Intent svc = new Intent(StringDecoder.decode(new byte[]{}, ""));
        svc.setPackage(StringDecoder.decode(new byte[]{}, ""));

        String id = "";

        // If bindService returns false, the empty id is returned without unbinding.
        if (c.bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE)) {

            try {

                // getBinder blocks until onServiceConnected delivers the binder; a fresh
                // connection on each call keeps its single-use check from throwing.
                IdBinder idBind = new IdBinder(serviceConnection.getBinder());

                id = idBind.getId();

            }

            finally {
                c.unbindService(serviceConnection);
            }

        }

        return id;

    }
}
