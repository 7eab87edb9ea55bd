/*
 * Defines a Binder interface that delivers a MultiProcessEvent to a listener in another process,
 * either as a plain post or a sticky post. Stub is the receiving side: a subclass implements
 * onPost and onPostSticky, and onTransact unpacks incoming Parcels and calls them. Proxy is the
 * calling side: it packs the event into a Parcel and sends it through the remote IBinder. Both
 * sides must agree on DESCRIPTOR, the transaction codes and the Parcel layout of interface token,
 * presence int, then event.
 */
package com.growingio.eventcenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiProcessListener extends IInterface {
    void onPost(MultiProcessEvent realEvent) throws RemoteException;

    void onPostSticky(MultiProcessEvent realEvent) throws RemoteException;

    public abstract static class Stub extends Binder implements MultiProcessListener {
        /**
         * Written by writeInterfaceToken on the Proxy side and checked by enforceInterface on the
         * Stub side, so both must hold the same string.
         */
        private static final String DESCRIPTOR = "com.growingio.eventcenter.MultiProcessListener";
        /**
         * Proxy sends these codes and onTransact switches on them, so a mismatch would route a
         * call to the wrong method or to super.onTransact.
         */
        static final int TRANSACTION_onPostSticky = 2;
        static final int TRANSACTION_onPost = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so a caller in
            // the same process gets it directly and no Parcel is built.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when one is attached under DESCRIPTOR,
         * and otherwise a Proxy that sends calls through the binder.
         */
        public static MultiProcessListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            Object iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof MultiProcessListener)) {
                return (MultiProcessListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays null when the sender wrote 0 for the presence int, so the listener method can
            // receive null.
            MultiProcessEvent realEvent = null;
            switch (code) {
                // The framework asks for the interface name with this code, and the reply carries
                // DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPost:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the write order in Proxy: token, presence int, then the
                    // event fields.
                    if (data.readInt() != 0) {
                        realEvent = MultiProcessEvent.CREATOR.createFromParcel(data);
                    }
                    onPost(realEvent);
                    // Marks the reply as successful so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPostSticky:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        realEvent = MultiProcessEvent.CREATOR.createFromParcel(data);
                    }
                    onPostSticky(realEvent);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes other than the two defined here are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MultiProcessListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onPost(MultiProcessEvent realEvent) throws RemoteException {
                // Parcels come from a pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 1 marks that an event follows, 0 that it is null
                    if (realEvent != null) {
                        _data.writeInt(1);
                        realEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call, so the caller waits until the remote
                    // onTransact has finished.
                    this.mRemote.transact(TRANSACTION_onPost, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPostSticky(MultiProcessEvent realEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same Parcel layout as onPost. Only the transaction code differs, so the Stub
                    // sends the event to onPostSticky.
                    if (realEvent != null) {
                        _data.writeInt(1);
                        realEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onPostSticky, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
