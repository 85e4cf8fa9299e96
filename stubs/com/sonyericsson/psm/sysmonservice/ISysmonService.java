/*
 * Stand-in for the device's thermal service interface, which only the device has. The device
 * hands in a binder for it; its Stub is the local binder of a service in the same process.
 */
package com.sonyericsson.psm.sysmonservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISysmonService extends IInterface {

    int getThermalLevelForCamera() throws RemoteException;

    abstract class Stub extends Binder implements ISysmonService {

        private static final String DESCRIPTOR = "com.sonyericsson.psm.sysmonservice.ISysmonService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISysmonService asInterface(IBinder obj) {
            return obj == null ? null : (ISysmonService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
