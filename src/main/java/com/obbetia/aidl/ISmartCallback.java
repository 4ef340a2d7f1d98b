/*
 * Binder interface with a single one-way call, connectedResult(boolean). Stub receives incoming
 * transactions and dispatches them to the implementation, while Proxy packs the call into a Parcel
 * for a remote binder. asInterface returns the local object when the binder has this descriptor
 * attached in-process, and otherwise wraps it in a Proxy.
 */
package com.obbetia.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmartCallback extends IInterface {

	public abstract class Stub extends Binder implements ISmartCallback {

		private static final String DESCRIPTOR = "com.obbetia.aidl.ISmartCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISmartCallback asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISmartCallback) {
				return (ISmartCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Proxy and onTransact must use the same code for the call to be dispatched.
		 */
		static final int TRANSACTION_connectedResult = (IBinder.FIRST_CALL_TRANSACTION);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_connectedResult:
				// Checks the interface token that Proxy writes before the argument.
				data.enforceInterface(DESCRIPTOR);
				this.connectedResult(data.readInt() != 0);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISmartCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void connectedResult(boolean status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(status ? 1 : 0);
					// FLAG_ONEWAY with no reply Parcel: transact returns without waiting for the
					// remote side.
					mRemote.transact(Stub.TRANSACTION_connectedResult, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	void connectedResult(boolean status) throws RemoteException;
}
