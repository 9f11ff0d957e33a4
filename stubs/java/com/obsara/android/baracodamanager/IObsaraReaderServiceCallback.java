/*
 * Stand-in for com.obsara.android.baracodamanager.IObsaraReaderServiceCallback, the AIDL callback
 * interface of the Obsara reader-manager app's reader service (not served by any registry), written by
 * hand as aidl generates it. Data types: 0 barcode, 1 RFID.
 */
package com.obsara.android.baracodamanager;

public interface IObsaraReaderServiceCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends android.os.Binder implements com.obsara.android.baracodamanager.IObsaraReaderServiceCallback {
        private static final java.lang.String DESCRIPTOR = "com.obsara.android.baracodamanager.IObsaraReaderServiceCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IObsaraReaderServiceCallback interface, generating a proxy if needed.
         */
        public static com.obsara.android.baracodamanager.IObsaraReaderServiceCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof com.obsara.android.baracodamanager.IObsaraReaderServiceCallback) {
                return (com.obsara.android.baracodamanager.IObsaraReaderServiceCallback) iin;
            }
            return new com.obsara.android.baracodamanager.IObsaraReaderServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReaderChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onReaderChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onConnectionStateChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAutoConnectChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAutoConnectChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationAckChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onApplicationAckChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataRead: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onDataRead(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataReadWithApplicationAck: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.onDataReadWithApplicationAck(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onImageRead: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    this.onImageRead(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRawDataRead: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    this.onRawDataRead(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRawModeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRawModeChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPrefixChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPrefixChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSeparatorChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSeparatorChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSuffixChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuffixChanged();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.obsara.android.baracodamanager.IObsaraReaderServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onReaderChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onReaderChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConnectionStateChanged(int connectionState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connectionState);
                    mRemote.transact(Stub.TRANSACTION_onConnectionStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAutoConnectChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onAutoConnectChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onApplicationAckChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onApplicationAckChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDataRead(int type, java.lang.String data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_onDataRead, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDataReadWithApplicationAck(int isAck, int type, java.lang.String data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isAck);
                    _data.writeInt(type);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_onDataReadWithApplicationAck, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onImageRead(byte[] image) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(image);
                    mRemote.transact(Stub.TRANSACTION_onImageRead, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRawDataRead(byte[] data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onRawDataRead, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRawModeChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onRawModeChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPrefixChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onPrefixChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSeparatorChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onSeparatorChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSuffixChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onSuffixChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onReaderChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onConnectionStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onAutoConnectChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onApplicationAckChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onDataRead = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onDataReadWithApplicationAck = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onImageRead = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onRawDataRead = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onRawModeChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onPrefixChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onSeparatorChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onSuffixChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    }

    void onReaderChanged() throws android.os.RemoteException;

    void onConnectionStateChanged(int connectionState) throws android.os.RemoteException;

    void onAutoConnectChanged() throws android.os.RemoteException;

    void onApplicationAckChanged() throws android.os.RemoteException;

    void onDataRead(int type, java.lang.String data) throws android.os.RemoteException;

    void onDataReadWithApplicationAck(int isAck, int type, java.lang.String data) throws android.os.RemoteException;

    void onImageRead(byte[] image) throws android.os.RemoteException;

    void onRawDataRead(byte[] data) throws android.os.RemoteException;

    void onRawModeChanged() throws android.os.RemoteException;

    void onPrefixChanged() throws android.os.RemoteException;

    void onSeparatorChanged() throws android.os.RemoteException;

    void onSuffixChanged() throws android.os.RemoteException;
}
