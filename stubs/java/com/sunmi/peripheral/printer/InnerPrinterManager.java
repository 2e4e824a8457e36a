/*
 * Plain stand-in for the Sunmi printer service (a device): binding succeeds and, as with a real
 * service connection, reports onConnected later on the main thread with an in-memory printer; on a
 * phone without the service (setServiceInstalled(false), the device's part) it binds nothing.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private final SunmiPrinterService mService = new SunmiPrinterService();
    private final Set<InnerPrinterCallback> mBound = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static volatile boolean sServiceInstalled = true;

    private InnerPrinterManager() {
    }

    /** The device's part: whether this phone has the Sunmi print service (a test sets it). */
    public static void setServiceInstalled(boolean installed) {
        sServiceInstalled = installed;
    }

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, final InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context and callback are required");
        }
        if (!sServiceInstalled) {
            return false;
        }
        synchronized (mBound) {
            mBound.add(callback);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean bound;
                synchronized (mBound) {
                    bound = mBound.contains(callback);
                }
                // A callback unbound before the connection arrived is not told.
                if (bound) {
                    callback.onConnected(mService);
                }
            }
        });
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (callback == null) {
            throw new InnerPrinterException("callback is required");
        }
        synchronized (mBound) {
            mBound.remove(callback);
        }
    }
}
