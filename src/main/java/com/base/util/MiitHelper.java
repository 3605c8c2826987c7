/*
 * Requests device identifiers through MdidSdkHelper and passes the resulting OAID to an
 * AppIdsUpdater on the main thread. getDeviceIds starts the SDK with this object as its listener
 * and only logs the SDK's return code. The SDK later calls OnSupport, which reads the OAID and
 * posts it to the main looper.
 */
package com.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener = null;

    public MiitHelper(AppIdsUpdater listener) {
        _listener = listener;
    }

    public void getDeviceIds(Context cxt) {
        int errCode = CallFromReflect(cxt);
        Log.i("MiitHelper", "return value: " + String.valueOf(errCode));
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends the callback silently, so the updater is never notified in that
        // case.
        if (_supplier == null) {
            return;
        }

        final String oaid = _supplier.getOAID();


        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (_listener != null) {
                    _listener.OnIdsAvalid(oaid);
                }
            }
        });
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
