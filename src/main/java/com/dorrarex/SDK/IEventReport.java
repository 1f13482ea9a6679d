/*
 * Declares a cross-process event recording interface and its Binder plumbing, in the usual AIDL
 * stub and proxy shape. A caller gets an IEventReport from asInterface: inside the same process
 * that is the stub object itself, otherwise a proxy that writes the interface token and arguments
 * into a Parcel and calls transact with a numeric code. On the receiving side onTransact checks
 * the token, reads the arguments in the same order and calls the matching method that a concrete
 * subclass of the stub implements. Codes and argument order must match between proxy and
 * onTransact; only getCount and getSessionId wait for a reply, and the other calls are one-way.
 */
package com.dorrarex.SDK;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IEventReport extends IInterface {
    /**
     * The callback crosses as its binder; the receiving side rebuilds it with
     * EventReportCallback.Stub.asInterface.
     */
    public void addListener(EventReportCallback callback) throws RemoteException;

    public void clear() throws RemoteException;

    public int getCount() throws RemoteException;

    public String getSessionId() throws RemoteException;

    public void flush() throws RemoteException;

    /**
     * The map is raw; the receiver reads it back with readHashMap, so entries must be types
     * Parcel.writeMap can write.
     */
    public void recordEvent(Map event) throws RemoteException;

    public void recordFloat(int type, float value) throws RemoteException;

    public void recordMap(int type, Map values) throws RemoteException;

    public void removeListener(EventReportCallback callback) throws RemoteException;

    /**
     * A concrete service extends this and implements the interface methods; onTransact dispatches
     * incoming calls to them.
     */
    abstract class IEventReportStub extends Binder implements
            IEventReport {

        /**
         * Client side of a remote stub: each method marshals its arguments into a Parcel and sends
         * them over the held binder.
         */
        private static class IEventReportProxy implements IEventReport {
            private IBinder remote;

            IEventReportProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void addListener(EventReportCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token must equal the one onTransact enforces, otherwise enforceInterface
                    // rejects the call on the receiving side.
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    // A null callback is written as a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // FLAG_ONEWAY with a null reply: the call returns without waiting for a result,
                    // and remote exceptions aren't reported.
                    remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    remote.transact(7, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Two-way call: transact blocks until the stub replies, then readException rethrows
             * any exception it reported before the int is read.
             */
            @Override
            public int getCount() throws RemoteException {
                int res;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    res = reply.readInt();
                    return res;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same reply pattern as getCount but reads a String, which is null if the stub
             * returned null.
             */
            @Override
            public String getSessionId() throws RemoteException {
                String res;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    res = reply.readString();
                    return res;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    remote.transact(6, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void recordEvent(Map event) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    // readHashMap on the receiving side restores these entries as a HashMap.
                    data.writeMap(event);
                    remote.transact(4, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void recordFloat(int type, float value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    // onTransact reads the int type first and then the float, so this order must
                    // stay the same.
                    data.writeInt(type);
                    data.writeFloat(value);
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void recordMap(int type, Map values)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    // Type first, then the map, matching the reads in case 2 of onTransact.
                    data.writeInt(type);
                    data.writeMap(values);
                    remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void removeListener(EventReportCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrarex.SDK.IEventReport");
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(5, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface lets queryLocalInterface find this object, so asInterface in the same
         * process returns it with no marshalling.
         */
        public IEventReportStub() {
            attachInterface(this, "com.dorrarex.SDK.IEventReport");
        }

        /**
         * A null binder gives null. A binder with no local IEventReport is wrapped in a proxy,
         * otherwise the local object is returned as it is.
         */
        public static IEventReport asInterface(IBinder binder) {
            IEventReport result;
            if (binder == null) {
                result = null;
            } else {
                IInterface localInterface = binder
                        .queryLocalInterface("com.dorrarex.SDK.IEventReport");
                if ((localInterface == null)
                        || !(localInterface instanceof IEventReport)) {
                    result = new IEventReportProxy(binder);
                } else {
                    result = (IEventReport) localInterface;
                }
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first enforces the token, then reads arguments in the order the proxy wrote
         * them; for example, code 1 reads an int and then a float and calls recordFloat. One-way
         * codes write nothing to reply. Codes 8 and 9 write writeNoException and then the value,
         * which the proxy's readException and readInt or readString consume.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result;
            switch (code) {
                case 1:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    recordFloat(data.readInt(), data.readFloat());
                    result = true;
                    break;
                case 2:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    recordMap(data.readInt(),
                            data.readHashMap(getClass().getClassLoader()));
                    result = true;
                    break;
                case 3:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    addListener(EventReportCallback.Stub
                            .asInterface(data.readStrongBinder()));
                    result = true;
                    break;
                case 4:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    recordEvent(data
                            .readHashMap(getClass().getClassLoader()));
                    result = true;
                    break;
                case 5:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    removeListener(EventReportCallback.Stub.asInterface(data
                            .readStrongBinder()));
                    result = true;
                    break;
                case 6:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    flush();
                    result = true;
                    break;
                case 7:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    clear();
                    result = true;
                    break;
                case 8:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    int res = getCount();
                    reply.writeNoException();
                    reply.writeInt(res);
                    result = true;
                    break;
                case 9:
                    data.enforceInterface("com.dorrarex.SDK.IEventReport");
                    String sessionId = getSessionId();
                    reply.writeNoException();
                    reply.writeString(sessionId);
                    result = true;
                    break;
                // Answers descriptor queries with the interface token, without enforcing it.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.dorrarex.SDK.IEventReport");
                    result = true;
                    break;
                default:
                    // Other codes go to Binder's default handling, which covers the remaining
                    // system transactions and returns false for unknown codes.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }
    }
}
