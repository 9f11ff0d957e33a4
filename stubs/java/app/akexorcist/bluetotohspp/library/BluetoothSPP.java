/*
 * Stand-in for app.akexorcist.bluetotohspp.library.BluetoothSPP (Android-BluetoothSPPLibrary, not served
 * by any registry): a serial-port (SPP) link over an RFCOMM socket. It listens for a device, or connects to
 * the one picked in DeviceList, and hands every line it reads (CR/LF stripped) to OnDataReceivedListener.
 * State changes and events reach the listeners on the main thread.
 */
package app.akexorcist.bluetotohspp.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BluetoothSPP {
    // service states
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private static final String SERVICE_NAME = "Bluetooth Secure";
    private static final UUID UUID_ANDROID_DEVICE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private static final UUID UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    private final BluetoothAdapter mAdapter;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothStateListener mStateListener;
    private BluetoothConnectionListener mConnectionListener;
    private OnDataReceivedListener mDataReceivedListener;

    private boolean mServiceSetUp;
    private boolean mAndroidDevice;
    private int mState = STATE_NONE;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothSPP(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        mStateListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public void setupService() {
        mServiceSetUp = true;
        setState(STATE_NONE);
    }

    /**
     * Starts listening for a device.
     *
     * @param isAndroidDevice true for another Android device, false for any other serial device
     */
    public synchronized void startService(boolean isAndroidDevice) {
        if (!mServiceSetUp) {
            return;
        }
        mAndroidDevice = isAndroidDevice;
        listen();
    }

    public synchronized void stopService() {
        cancelThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /** Connects to the device whose address DeviceList returned. */
    public synchronized void connect(Intent data) {
        if (!mServiceSetUp || data == null || data.getExtras() == null) {
            return;
        }
        String address = data.getExtras().getString(DeviceList.EXTRA_DEVICE_ADDRESS);
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized void disconnect() {
        if (!mServiceSetUp) {
            return;
        }
        stopService();
        listen();
    }

    public synchronized int getServiceState() {
        return mState;
    }

    private UUID serviceUuid() {
        return mAndroidDevice ? UUID_ANDROID_DEVICE : UUID_OTHER_DEVICE;
    }

    private synchronized void listen() {
        cancelThreads();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    private synchronized void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void setState(final int state) {
        mState = state;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) {
                    mStateListener.onServiceStateChanged(state);
                }
            }
        });
    }

    private synchronized void connected(BluetoothSocket socket, final BluetoothDevice device) {
        cancelThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        final String name = device.getName();
        final String address = device.getAddress();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) {
                    mConnectionListener.onDeviceConnected(name, address);
                }
            }
        });
        setState(STATE_CONNECTED);
    }

    private void connectionFailed() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) {
                    mConnectionListener.onDeviceConnectionFailed();
                }
            }
        });
        synchronized (this) {
            mConnectThread = null;
            if (mServiceSetUp) {
                listen();
            }
        }
    }

    private void connectionLost() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) {
                    mConnectionListener.onDeviceDisconnected();
                }
            }
        });
        synchronized (this) {
            mConnectedThread = null;
            if (mServiceSetUp && mState != STATE_NONE) {
                listen();
            }
        }
    }

    private void lineRead(final byte[] data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataReceivedListener != null) {
                    mDataReceivedListener.onDataReceived(data, new String(data));
                }
            }
        });
    }

    /** Waits for a device to connect to this one. */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mServerSocket;
        private volatile boolean mCancelled;

        AcceptThread() {
            BluetoothServerSocket serverSocket = null;
            try {
                serverSocket = mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, serviceUuid());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mServerSocket = serverSocket;
        }

        @Override
        public void run() {
            if (mServerSocket == null) {
                return;
            }
            while (!mCancelled) {
                BluetoothSocket socket;
                try {
                    socket = mServerSocket.accept();
                } catch (IOException e) {
                    break;
                }
                if (socket != null) {
                    synchronized (BluetoothSPP.this) {
                        if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                            connected(socket, socket.getRemoteDevice());
                        } else {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    break;
                }
            }
        }

        void cancel() {
            mCancelled = true;
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Connects to one device. */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
            try {
                mSocket = device.createRfcommSocketToServiceRecord(serviceUuid());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            mAdapter.cancelDiscovery();
            try {
                if (mSocket == null) {
                    throw new IOException("No socket for " + mDevice.getAddress());
                }
                mSocket.connect();
            } catch (IOException e) {
                cancel();
                connectionFailed();
                return;
            }
            synchronized (BluetoothSPP.this) {
                mConnectThread = null;
            }
            connected(mSocket, mDevice);
        }

        void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads lines from the connected device. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private volatile boolean mCancelled;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            try {
                InputStream in = mSocket.getInputStream();
                int read;
                while ((read = in.read()) != -1) {
                    if (read == 0x0A) {
                        lineRead(line.toByteArray());
                        line.reset();
                    } else if (read != 0x0D) {
                        line.write(read);
                    }
                }
            } catch (IOException e) {
                // the link is gone
            }
            if (!mCancelled) {
                connectionLost();
            }
        }

        void cancel() {
            mCancelled = true;
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
