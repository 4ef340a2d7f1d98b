/*
 * Carries SmartService's device calls across processes with Binder. Proxy writes a call's
 * arguments into a Parcel behind the interface token. Stub.onTransact reads them back in the same
 * order, runs the real method and writes a reply that starts with the exception status.
 * Stub.asInterface picks the direct object within one process and a Proxy otherwise. Both sides
 * must agree on DESCRIPTOR, on each TRANSACTION_ code and on the argument order of every call, so
 * any change has to be made to Proxy and onTransact together.
 */
package com.obbetia.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of SmartService: device catalogue and list, configuration, discovery, transmit
 * and light calls.
 */
public interface ISmart extends IInterface {

	/**
	 * Server side: a service subclasses Stub, implements the ISmart methods and returns the Stub
	 * as its binder.
	 */
	public abstract class Stub extends Binder implements ISmart {

		/**
		 * Written as the interface token by every Proxy call and checked by enforceInterface, so
		 * both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.obbetia.aidl.ISmart";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can return it without a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object when the binder is in the same process. Otherwise it wraps the
		 * remote binder in a Proxy.
		 */
		public static ISmart asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local interface of another type fails the instanceof test and still gets a Proxy.
			if (iin != null && iin instanceof ISmart) {
				return (ISmart) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Codes are assigned in declaration order from FIRST_CALL_TRANSACTION, so inserting or
		 * reordering one shifts every later code. The range check in onTransact assumes
		 * registerCallback is the lowest code and getLightColorControlData the highest.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getAllDeviceType = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getAllDeviceNameWithType = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_addDevice = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_addDeviceToList = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_deleteDevice = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getDevicesList = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getDeviceWithDeviceUID = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_startConfig = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_stopConfig = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_search = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_connectDevice = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_disConnectDevice = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_connectAllDevice = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_sendLightData = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_getLightTag = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_getLightColorControlData = (IBinder.FIRST_CALL_TRANSACTION + 18);

		/**
		 * A Device travels as an int flag (0 for null) followed by its fields.
		 */
		static Device readDevice(Parcel data) {
			return data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
		}

		/**
		 * Mirror of readDevice: the flag 1 or 0 must precede the fields so the reader knows
		 * whether to build a Device.
		 */
		static void writeDevice(Parcel data, Device device) {
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// INTERFACE_TRANSACTION asks for the descriptor and carries no interface token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface's range go to Binder's default handling, which returns
			// false for codes it does not know.
			if (code < TRANSACTION_registerCallback || code > TRANSACTION_getLightColorControlData) {
				return super.onTransact(code, data, reply, flags);
			}
			// Each case reads the arguments in the order the Proxy writes them.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_registerCallback:
				// A null binder comes back from asInterface as null, so the implementation
				// receives null when the client passed no callback.
				this.registerCallback(ISmartCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_unregisterCallback:
				this.unregisterCallback(ISmartCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_getAllDeviceType:
				List<String> types = this.getAllDeviceType();
				// The status comes before the result because Proxy.call runs readException before
				// the result is read.
				reply.writeNoException();
				reply.writeStringList(types);
				return true;
			case TRANSACTION_getAllDeviceNameWithType:
				List<String> names = this.getAllDeviceNameWithType(data.readString());
				reply.writeNoException();
				reply.writeStringList(names);
				return true;
			case TRANSACTION_addDevice:
				// Java evaluates arguments left to right, so the three readString calls take
				// deviceUID, type and name in the order Proxy wrote them.
				boolean added = this.addDevice(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				// Booleans travel as an int: 1 for true, 0 for false.
				reply.writeInt(added ? 1 : 0);
				return true;
			case TRANSACTION_addDeviceToList:
				boolean listed = this.addDeviceToList(readDevice(data));
				reply.writeNoException();
				reply.writeInt(listed ? 1 : 0);
				return true;
			case TRANSACTION_deleteDevice:
				boolean deleted = this.deleteDevice(readDevice(data));
				reply.writeNoException();
				reply.writeInt(deleted ? 1 : 0);
				return true;
			case TRANSACTION_getDevicesList:
				List<Device> devices = this.getDevicesList();
				reply.writeNoException();
				// Read on the Proxy side by createTypedArrayList with Device.CREATOR.
				reply.writeTypedList(devices);
				return true;
			case TRANSACTION_getDeviceWithDeviceUID:
				Device device = this.getDeviceWithDeviceUID(data.readString());
				reply.writeNoException();
				// Uses the null flag, so a missing device reaches the client as null.
				writeDevice(reply, device);
				return true;
			case TRANSACTION_startConfig:
				// The four strings are read as ssid, password, deviceType and deviceName, the
				// order in which startConfig writes them.
				this.startConfig(data.readString(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_stopConfig:
				this.stopConfig();
				break;
			case TRANSACTION_search:
				this.search();
				break;
			case TRANSACTION_connectDevice:
				this.connectDevice(readDevice(data));
				break;
			case TRANSACTION_disConnectDevice:
				this.disConnectDevice(readDevice(data));
				break;
			case TRANSACTION_sendData:
				// The device with its flag comes first, then the byte array.
				this.sendData(readDevice(data), data.createByteArray());
				break;
			case TRANSACTION_connectAllDevice:
				this.connectAllDevice();
				break;
			case TRANSACTION_sendLightData:
				this.sendLightData(data.readString());
				break;
			case TRANSACTION_getLightTag:
				String tag = this.getLightTag(data.readString());
				reply.writeNoException();
				reply.writeString(tag);
				return true;
			case TRANSACTION_getLightColorControlData:
				// The four bytes arrive in the order R, G, B, W after the device.
				byte[] control = this.getLightColorControlData(readDevice(data), data.readByte(),
						data.readByte(), data.readByte(), data.readByte());
				reply.writeNoException();
				reply.writeByteArray(control);
				return true;
			}
			// The calls that return nothing only report that no exception was thrown.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements ISmart {
			/**
			 * The remote binder on which every call of this Proxy transacts.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Returns the same token that start writes into every request.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Sends the written arguments and returns the reply after checking it for an
			 * exception; the caller reads the result and recycles the reply.
			 */
			private Parcel call(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				// Set only once transact and readException both succeed. If either throws, the
				// reply is recycled here; otherwise the caller owns it.
				boolean ok = false;
				try {
					// Flags 0 makes a two-way call that waits for the reply.
					mRemote.transact(code, _data, _reply, 0);
					// Throws on this side any exception the service reported in its reply status.
					_reply.readException();
					ok = true;
				} finally {
					// The request Parcel is always recycled, so it must not be used after call
					// returns.
					_data.recycle();
					if (!ok)
						_reply.recycle();
				}
				return _reply;
			}

			private Parcel start() {
				Parcel _data = Parcel.obtain();
				// Must be written before any argument, since enforceInterface in onTransact reads
				// it first.
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			private void callVoid(int code, Parcel _data) throws RemoteException {
				// The reply holds only the status, which call has already checked.
				call(code, _data).recycle();
			}

			private boolean callBoolean(int code, Parcel _data) throws RemoteException {
				Parcel _reply = call(code, _data);
				try {
					// Any nonzero int means true, matching the 1 or 0 that onTransact writes.
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
				}
			}

			private List<String> callStringList(int code, Parcel _data) throws RemoteException {
				Parcel _reply = call(code, _data);
				try {
					// Reads the list written by writeStringList; a list sent as null comes back as
					// null.
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void registerCallback(ISmartCallback callback) throws RemoteException {
				Parcel _data = start();
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				callVoid(Stub.TRANSACTION_registerCallback, _data);
			}

			@Override
			public void unregisterCallback(ISmartCallback callback) throws RemoteException {
				Parcel _data = start();
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				callVoid(Stub.TRANSACTION_unregisterCallback, _data);
			}

			@Override
			public List<String> getAllDeviceType() throws RemoteException {
				// Calls without arguments send only the interface token.
				return callStringList(Stub.TRANSACTION_getAllDeviceType, start());
			}

			@Override
			public List<String> getAllDeviceNameWithType(String type) throws RemoteException {
				Parcel _data = start();
				_data.writeString(type);
				return callStringList(Stub.TRANSACTION_getAllDeviceNameWithType, _data);
			}

			@Override
			public boolean addDevice(String deviceUID, String type, String name) throws RemoteException {
				Parcel _data = start();
				_data.writeString(deviceUID);
				_data.writeString(type);
				_data.writeString(name);
				return callBoolean(Stub.TRANSACTION_addDevice, _data);
			}

			@Override
			public boolean addDeviceToList(Device device) throws RemoteException {
				Parcel _data = start();
				writeDevice(_data, device);
				return callBoolean(Stub.TRANSACTION_addDeviceToList, _data);
			}

			@Override
			public boolean deleteDevice(Device device) throws RemoteException {
				Parcel _data = start();
				writeDevice(_data, device);
				return callBoolean(Stub.TRANSACTION_deleteDevice, _data);
			}

			@Override
			public List<Device> getDevicesList() throws RemoteException {
				// The reply is recycled in finally even if reading the list throws.
				Parcel _reply = call(Stub.TRANSACTION_getDevicesList, start());
				try {
					// Rebuilds each Device with Device.CREATOR, matching writeTypedList in
					// onTransact.
					return _reply.createTypedArrayList(Device.CREATOR);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public Device getDeviceWithDeviceUID(String deviceUID) throws RemoteException {
				Parcel _data = start();
				_data.writeString(deviceUID);
				Parcel _reply = call(Stub.TRANSACTION_getDeviceWithDeviceUID, _data);
				try {
					// Returns null when the service wrote the 0 flag.
					return readDevice(_reply);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void startConfig(String ssid, String password, String deviceType, String deviceName) throws RemoteException {
				Parcel _data = start();
				_data.writeString(ssid);
				_data.writeString(password);
				_data.writeString(deviceType);
				_data.writeString(deviceName);
				callVoid(Stub.TRANSACTION_startConfig, _data);
			}

			@Override
			public void stopConfig() throws RemoteException {
				callVoid(Stub.TRANSACTION_stopConfig, start());
			}

			@Override
			public void search() throws RemoteException {
				callVoid(Stub.TRANSACTION_search, start());
			}

			@Override
			public void connectDevice(Device device) throws RemoteException {
				Parcel _data = start();
				writeDevice(_data, device);
				callVoid(Stub.TRANSACTION_connectDevice, _data);
			}

			@Override
			public void disConnectDevice(Device device) throws RemoteException {
				Parcel _data = start();
				writeDevice(_data, device);
				callVoid(Stub.TRANSACTION_disConnectDevice, _data);
			}

			@Override
			public void sendData(Device device, byte[] data) throws RemoteException {
				Parcel _data = start();
				writeDevice(_data, device);
				// The array follows the device so onTransact can read it with createByteArray.
				_data.writeByteArray(data);
				callVoid(Stub.TRANSACTION_sendData, _data);
			}

			@Override
			public void connectAllDevice() throws RemoteException {
				callVoid(Stub.TRANSACTION_connectAllDevice, start());
			}

			@Override
			public void sendLightData(String tag) throws RemoteException {
				Parcel _data = start();
				_data.writeString(tag);
				callVoid(Stub.TRANSACTION_sendLightData, _data);
			}

			@Override
			public String getLightTag(String name) throws RemoteException {
				Parcel _data = start();
				_data.writeString(name);
				Parcel _reply = call(Stub.TRANSACTION_getLightTag, _data);
				try {
					return _reply.readString();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public byte[] getLightColorControlData(Device device, byte R, byte G, byte B, byte W) throws RemoteException {
				Parcel _data = start();
				writeDevice(_data, device);
				// The colour bytes are written after the device, in the order onTransact reads
				// them.
				_data.writeByte(R);
				_data.writeByte(G);
				_data.writeByte(B);
				_data.writeByte(W);
				Parcel _reply = call(Stub.TRANSACTION_getLightColorControlData, _data);
				try {
					// Returns the array written by writeByteArray; an array sent as null comes
					// back as null.
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
				}
			}
		}
	}

	void registerCallback(ISmartCallback callback) throws RemoteException;

	void unregisterCallback(ISmartCallback callback) throws RemoteException;

	List<String> getAllDeviceType() throws RemoteException;

	List<String> getAllDeviceNameWithType(String type) throws RemoteException;

	boolean addDevice(String deviceUID, String type, String name) throws RemoteException;

	boolean addDeviceToList(Device device) throws RemoteException;

	boolean deleteDevice(Device device) throws RemoteException;

	List<Device> getDevicesList() throws RemoteException;

	Device getDeviceWithDeviceUID(String deviceUID) throws RemoteException;

	void startConfig(String ssid, String password, String deviceType, String deviceName) throws RemoteException;

	void stopConfig() throws RemoteException;

	void search() throws RemoteException;

	void connectDevice(Device device) throws RemoteException;

	void disConnectDevice(Device device) throws RemoteException;

	void sendData(Device device, byte[] data) throws RemoteException;

	void connectAllDevice() throws RemoteException;

	void sendLightData(String tag) throws RemoteException;

	String getLightTag(String name) throws RemoteException;

	byte[] getLightColorControlData(Device device, byte R, byte G, byte B, byte W) throws RemoteException;
}
