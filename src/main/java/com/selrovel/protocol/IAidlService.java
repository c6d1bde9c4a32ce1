/*
 * Hand-written Binder IPC for a remote service with six calls. A caller turns an IBinder into an
 * IAidlService through asInterface, which gives back the local object when the binder lives in the
 * same process and otherwise wraps it in a proxy. Each proxy method writes the interface token and
 * its arguments into a Parcel, sends it under a transaction code, and reads back any exception.
 * The stub's onTransact checks the token, reads the arguments in the same order and calls the
 * abstract method on the implementing subclass. Transaction codes and parcel layout must stay
 * identical on both sides, or calls reach the wrong method or read garbage.
 */
package com.selrovel.protocol;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call may cross processes through the proxy
 * below.
 */
public  interface IAidlService  extends IInterface {
    void send(Bundle data) throws RemoteException;
    void logout() throws RemoteException;
    void disconnect() throws RemoteException;
    void tokenChanged(String uid, String token) throws RemoteException;
    void refreshCacheHeader() throws RemoteException;
    void refreshAladdinCaches() throws RemoteException;

    /**
     * Subclasses supply the six methods; the constructor attaches this object under DESCRIPTOR so
     * queryLocalInterface in the same process finds it.
     */
    public static abstract class AidlServiceStub extends Binder implements IAidlService{
        /**
         * The proxy writes this as the interface token and enforceInterface in onTransact checks
         * it, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.selrovel.protocol.IAidlService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method; proxy and onTransact
         * share these constants, so reordering them renumbers the calls for both sides at once.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_tokenChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_refreshCacheHeader = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_refreshAladdinCaches = IBinder.FIRST_CALL_TRANSACTION + 5;

        public AidlServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A same-process binder returns the stub itself, so calls skip
         * marshalling; any other binder gets a new proxy on each call.
         */
        public static IAidlService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAidlService) {
                return (IAidlService) iin;
            }
            return new AidlServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int arg0, Parcel arg1, Parcel arg2, int arg3)
                throws RemoteException {
            // Codes not listed here fall through to Binder.onTransact.
            switch (arg0) {
            // Replies with the descriptor so a caller can ask which interface this binder
            // implements.
            case INTERFACE_TRANSACTION:
                arg2.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_send: {
                arg1.enforceInterface(DESCRIPTOR);
                Bundle data = null;
                // A leading int tells whether a Bundle follows: 0 means the caller passed null and
                // send receives null; any other value means the Bundle was written after it.
                if (0 != arg1.readInt()) {
                    data = Bundle.CREATOR.createFromParcel(arg1);
                }
                send(data);
                // Reached only when the method returned normally, so the proxy's readException
                // finds no error; an exception from the method leaves onTransact before this line.
                arg2.writeNoException();
                return true;
            }
            case TRANSACTION_logout: {
                arg1.enforceInterface(DESCRIPTOR);
                logout();
                arg2.writeNoException();
                return true;
            }
            case TRANSACTION_disconnect: {
                arg1.enforceInterface(DESCRIPTOR);
                disconnect();
                arg2.writeNoException();
                return true;
            }
            case TRANSACTION_tokenChanged: {
                arg1.enforceInterface(DESCRIPTOR);
                // Read as uid then token, the order tokenChanged in the proxy writes them; either
                // may be null.
                String _uid = arg1.readString();
                String _token = arg1.readString();
                tokenChanged(_uid, _token);
                arg2.writeNoException();
                return true;
            }
            case TRANSACTION_refreshCacheHeader: {
                arg1.enforceInterface(DESCRIPTOR);
                refreshCacheHeader();
                arg2.writeNoException();
                return true;
            }
            case TRANSACTION_refreshAladdinCaches: {
                arg1.enforceInterface(DESCRIPTOR);
                refreshAladdinCaches();
                arg2.writeNoException();
                return true;
            }
            }
            return super.onTransact(arg0, arg1, arg2, arg3);
        }

        /**
         * Used when the binder belongs to another process; transact with flags 0 blocks until the
         * remote side has run the method and written its reply.
         */
        static class AidlServiceProxy implements IAidlService{
            
            private IBinder remote;
            
            AidlServiceProxy(IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(Bundle data) throws RemoteException{
                // Both parcels come from the pool and the finally block recycles them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the flag that onTransact reads first: 1 followed by the Bundle, or 0
                    // alone for null.
                    if(null != data){
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    }else{
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_send, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply.
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void tokenChanged(String uid, String token) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match the reads in onTransact: uid first, then token.
                    _data.writeString(uid);
                    _data.writeString(token);
                    remote.transact(TRANSACTION_tokenChanged, _data, _reply, 0);
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void refreshCacheHeader() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refreshCacheHeader, _data, _reply, 0);
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void refreshAladdinCaches() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refreshAladdinCaches, _data, _reply, 0);
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

}
