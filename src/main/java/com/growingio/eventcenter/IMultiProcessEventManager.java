/*
 * Declares seven remote operations of the event manager and carries both ends of the Binder
 * transport for them. Stub is the receiving side: it decodes each incoming transaction code and
 * its Parcel arguments, then calls the matching method that the service implements. Proxy is the
 * calling side: for each method it writes the interface token and the arguments, calls transact
 * with the matching code, then reads back the exception header and any result. asInterface decides
 * which side a caller uses. Both sides must agree on the codes and on the exact order in which
 * values are written and read.
 */
package com.growingio.eventcenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMultiProcessEventManager extends IInterface {

    void multiProcessPost(MultiProcessEvent event) throws RemoteException;

    void multiProcessPostSticky(MultiProcessEvent event) throws RemoteException;

    void registerListener(MultiProcessListener listener) throws RemoteException;

    void unregisterListener(MultiProcessListener listener) throws RemoteException;

    /**
     * Returns null when nothing is stored under eventName. Across processes, that null travels as
     * a 0 flag.
     */
    MultiProcessEvent getStickyEvent(String eventName) throws RemoteException;

    /**
     * Matches by type: the result holds events whose class is eventName or a subtype of it.
     */
    List<MultiProcessEvent> getInheritanceStickyEvents(String eventName) throws RemoteException;

    /**
     * Removes every stored sticky event. It does not notify listeners.
     */
    void clearStickyEvents() throws RemoteException;

    public abstract static class Stub extends Binder implements IMultiProcessEventManager {
        /**
         * Proxy passes these codes as literal numbers 1 to 7, so each number there must equal its
         * constant here. For example, registerListener sends 3, which lands in case
         * TRANSACTION_registerListener.
         */
        static final int TRANSACTION_multiProcessPost = 1;
        static final int TRANSACTION_multiProcessPostSticky = 2;
        static final int TRANSACTION_registerListener = 3;
        static final int TRANSACTION_unregisterListener = 4;
        static final int TRANSACTION_getStickyEvent = 5;
        static final int TRANSACTION_getInheritanceStickyEvents = 6;
        static final int TRANSACTION_clearStickyEvents = 7;

        /**
         * Attaching under the descriptor is what lets queryLocalInterface return this object to
         * callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.growingio.eventcenter.IMultiProcessEventManager");
        }

        /**
         * A null binder gives null. A binder that lives in this process returns the Stub itself,
         * so calls skip parceling. Any other binder is wrapped in a Proxy that parcels each call.
         */
        public static IMultiProcessEventManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                return iin != null && iin instanceof IMultiProcessEventManager ? (IMultiProcessEventManager) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, which throws on mismatch. It then reads arguments
         * in the order Proxy wrote them, calls the implementation, and writes the no-exception
         * header before any result. Codes not listed fall through to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries with the same string that Proxy writes as its token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.growingio.eventcenter.IMultiProcessEventManager");
                    return true;
                }
                case TRANSACTION_multiProcessPost: {
                    data.enforceInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                    MultiProcessEvent _arg0;
                    // Presence flag: 0 stands for a null event; any other value means the event's
                    // fields follow.
                    if (0 != data.readInt()) {
                        _arg0 = MultiProcessEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.multiProcessPost(_arg0);
                    // Proxy's readException reads this header first, so it must precede any result
                    // data.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_multiProcessPostSticky: {
                    data.enforceInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                    MultiProcessEvent _arg0;
                    // Same presence flag as in the plain post case.
                    if (0 != data.readInt()) {
                        _arg0 = MultiProcessEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.multiProcessPostSticky(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                    // The binder read here becomes a MultiProcessListener: a proxy when the
                    // listener lives in another process.
                    MultiProcessListener _arg0 = MultiProcessListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                    // A fresh wrapper is made from the same binder, so matching against the
                    // registered listener relies on binder identity, not on this wrapper object.
                    MultiProcessListener _arg0 = MultiProcessListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStickyEvent: {
                    data.enforceInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                    String _arg0 = data.readString();
                    MultiProcessEvent _result = getStickyEvent(_arg0);
                    reply.writeNoException();
                    // Writes flag 1 followed by the event, or 0 for null. Proxy's getStickyEvent
                    // reads the values in this same order.
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. MultiProcessEvent's
                        // writeToParcel ignores the flags.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getInheritanceStickyEvents: {
                    data.enforceInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                    String _arg0 = data.readString();
                    List<MultiProcessEvent> _result = this.getInheritanceStickyEvents(_arg0);
                    reply.writeNoException();
                    // writeTypedList writes the count, or -1 for a null list, and then each
                    // element behind a presence marker. Proxy reads it back with
                    // createTypedArrayList.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_clearStickyEvents: {
                    data.enforceInterface("com.growingio.eventcenter.IMultiProcessEventManager");
                    this.clearStickyEvents();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the remote binder. Each method obtains two pooled parcels and recycles them in
         * finally, so they return to the pool even when transact or readException throws.
         */
        private static class Proxy implements IMultiProcessEventManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void multiProcessPost(MultiProcessEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.growingio.eventcenter.IMultiProcessEventManager");
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 make the call synchronous: the caller blocks until the service
                    // returns. readException rethrows an exception that the service wrote into the
                    // reply.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }

            }

            public void multiProcessPostSticky(MultiProcessEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.growingio.eventcenter.IMultiProcessEventManager");
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Code 2 must match TRANSACTION_multiProcessPostSticky on the Stub side.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }

            }

            public void registerListener(MultiProcessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.growingio.eventcenter.IMultiProcessEventManager");
                    // A null listener is sent as a null binder. The Stub then turns it into a null
                    // listener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }

            }

            public void unregisterListener(MultiProcessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.growingio.eventcenter.IMultiProcessEventManager");
                    // The same binder identity as in registerListener is what lets the service
                    // find the entry to remove.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }

            }

            public MultiProcessEvent getStickyEvent(String eventName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                MultiProcessEvent _result;
                try {
                    _data.writeInterfaceToken("com.growingio.eventcenter.IMultiProcessEventManager");
                    _data.writeString(eventName);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the Stub: flag 0 means no sticky event, otherwise the event's fields
                    // follow.
                    if (0 != _reply.readInt()) {
                        _result = MultiProcessEvent.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }

                return _result;
            }

            public List<MultiProcessEvent> getInheritanceStickyEvents(String eventName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List _result;
                try {
                    _data.writeInterfaceToken("com.growingio.eventcenter.IMultiProcessEventManager");
                    _data.writeString(eventName);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service wrote -1 for a null list. Otherwise it holds
                    // one entry per element written.
                    _result = _reply.createTypedArrayList(MultiProcessEvent.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }

                return _result;
            }

            public void clearStickyEvents() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.growingio.eventcenter.IMultiProcessEventManager");
                    // Code 7 matches TRANSACTION_clearStickyEvents. No result follows the
                    // exception header.
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }

            }
        }
    }
}
