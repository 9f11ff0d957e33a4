package com.obsara.android.baracodamanager;

import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * A connected reader as the reader-manager app's service shows it: it answers each raw frame written
 * to it with the next reply of its script, handed to the registered callbacks' onRawDataRead (as the
 * manager app does), and keeps the frames it received.
 */
class ReaderStandIn extends IObsaraReaderService.Stub {

    private final int mModel;
    private final Deque<byte[]> mReplies = new ArrayDeque<>();
    private final List<IObsaraReaderServiceCallback> mCallbacks = new ArrayList<>();
    final List<byte[]> mFrames = new ArrayList<>();
    boolean mRawMode;

    ReaderStandIn(int model, byte[]... replies) {
        mModel = model;
        mReplies.addAll(Arrays.asList(replies));
    }

    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (byte) values[i];
        return result;
    }

    @Override public int getConnectionState() { return 2; }
    @Override public int getModel() { return mModel; }
    @Override public void connect(String address) { }
    @Override public void disconnect() { }
    @Override public void registerCallback(IObsaraReaderServiceCallback callback) { mCallbacks.add(callback); }
    @Override public void unregisterCallback(IObsaraReaderServiceCallback callback) { mCallbacks.remove(callback); }
    @Override public boolean getApplicationAck() { return false; }
    @Override public void setApplicationAck(boolean applicationAck) { }
    @Override public boolean getRawMode() { return mRawMode; }
    @Override public void setRawMode(boolean rawMode) { mRawMode = rawMode; }
    @Override public boolean getAutoConnect() { return false; }
    @Override public void setAutoConnect(boolean autoConnect) { }
    @Override public String getAddress() { return "00:11:22:33:44:55"; }
    @Override public String getName() { return "orKan"; }

    @Override
    public int rawWrite(byte[] data, int offset, int count) throws RemoteException {
        mFrames.add(Arrays.copyOfRange(data, offset, offset + count));
        byte[] reply = mReplies.poll();
        if (reply != null)
            for (IObsaraReaderServiceCallback callback : mCallbacks)
                callback.onRawDataRead(reply);
        return 0;
    }
}
