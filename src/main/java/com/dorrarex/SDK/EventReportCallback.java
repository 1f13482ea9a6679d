/*
 * Defines a progress and result callback that can cross process boundaries through Binder. Stub is
 * the receiving side: onTransact maps a transaction code to one of the five callback methods and
 * reads the arguments from the Parcel in the order Proxy wrote them. Proxy is the sending side:
 * each method packs its arguments into a Parcel, sends it with a blocking transact and rethrows
 * any exception the receiver recorded. Both sides and asInterface use the same descriptor string,
 * which must match exactly or enforceInterface rejects the call.
 */
package com.dorrarex.SDK;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 上报事件回调定义
 */
public interface EventReportCallback extends IInterface {

    /**
     * Concrete callbacks extend Stub and implement the five methods; when a Proxy in another
     * process transacts, the Binder runtime calls onTransact.
     */
    public static abstract class Stub extends Binder implements EventReportCallback {

        /**
         * Wraps a remote IBinder and runs no callback logic itself; each method only packs its
         * arguments and forwards them.
         */
        private static class Proxy implements EventReportCallback {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorrarex.SDK.IEventReportCallback");
                    // Transaction codes must match the cases in onTransact: 1 progress, 2 data, 3
                    // error, 4 complete, 5 cancel.
                    this.remote.transact(4, _data, _reply, 0);
                    // readException rethrows on this side an exception the receiver recorded in
                    // the reply, and returns normally after writeNoException.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(int progress, float duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorrarex.SDK.IEventReportCallback");
                    // Arguments are written int then float, and onTransact reads readInt then
                    // readFloat in that order; swapping either side corrupts both values.
                    _data.writeInt(progress);
                    _data.writeFloat(duration);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorrarex.SDK.IEventReportCallback");
                    _data.writeString(msg);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onData(Map data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorrarex.SDK.IEventReportCallback");
                    // writeMap pairs with readHashMap on the receiving side, so the receiver gets
                    // a HashMap whatever Map type was sent.
                    _data.writeMap(data);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorrarex.SDK.IEventReportCallback");
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Null in gives null out. An object already implementing this interface under the
         * descriptor is returned as is; anything else is wrapped in Proxy.
         */
        public static EventReportCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.dorrarex.SDK.IEventReportCallback");
            if (iin == null || !(iin instanceof EventReportCallback)) {
                return new Proxy(obj);
            }
            return (EventReportCallback) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 5 and INTERFACE_TRANSACTION are answered here with true; any other code
            // goes to Binder's default handling, and its result is returned.
            boolean _result = true;
            switch (code) {
                case 1:
                    // enforceInterface reads the token the Proxy wrote and throws
                    // SecurityException if the token names another interface.
                    data.enforceInterface("com.dorrarex.SDK.IEventReportCallback");
                    onProgress(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.dorrarex.SDK.IEventReportCallback");
                    // The class loader of the concrete Stub subclass resolves any custom types
                    // stored in the map.
                    onData(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    break;
                case 3:
                    data.enforceInterface("com.dorrarex.SDK.IEventReportCallback");
                    onError(data.readString());
                    reply.writeNoException();
                    break;
                case 4:
                    data.enforceInterface("com.dorrarex.SDK.IEventReportCallback");
                    onComplete();
                    reply.writeNoException();
                    break;
                case 5:
                    data.enforceInterface("com.dorrarex.SDK.IEventReportCallback");
                    onCancel();
                    reply.writeNoException();
                    break;
                // Answers the framework's descriptor query with the same string written into every
                // token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.dorrarex.SDK.IEventReportCallback");
                    break;
                default:
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }
    }

    /**
     * 任务完成
     */
    public void onComplete() throws RemoteException;

    /**
     * 执行进度
     */
    public void onProgress(int total, float current) throws RemoteException;

    /**
     * 任务执行错误
     */
    public void onError(String msg) throws RemoteException;

    /**
     * 结果返回
     */
    public void onData(Map data) throws RemoteException;

    /**
     * 任务被取消
     */
    public void onCancel() throws RemoteException;
}
