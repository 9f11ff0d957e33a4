package com.obsara.android.baracodamanager;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A connected reader as the reader-manager app's service shows it: it answers each raw frame written
 * to it with the next reply of its script, handed to the registered callbacks' onRawDataRead (as the
 * manager app does), and keeps the frames it received. An orKan made from its firmware name instead
 * answers from the blocks it holds.
 */
class ReaderStandIn extends IObsaraReaderService.Stub {

    private final int mModel;
    private final Deque<byte[]> mReplies = new ArrayDeque<>();
    private final List<IObsaraReaderServiceCallback> mCallbacks = new ArrayList<>();
    final List<byte[]> mFrames = new ArrayList<>();
    boolean mRawMode;
    private String mFirmware;
    private int mAddressBytes;
    private final Map<Integer, String> mBlockNames = new TreeMap<>();
    private final Map<Integer, List<String>> mBlockScans = new TreeMap<>();

    ReaderStandIn(int model, byte[]... replies) {
        mModel = model;
        mReplies.addAll(Arrays.asList(replies));
    }

    /** An orKan running the given firmware ("orKan_v2.40.102"); from 2.40.102 on its blocks have two-byte addresses. */
    ReaderStandIn(String firmware) {
        this(9);
        mFirmware = firmware;
        mAddressBytes = Integer.parseInt(firmware.substring(firmware.indexOf("_v") + 2).replace(".", "")) < 240102 ? 1 : 2;
    }

    /** Adds a block at that address, with its name and the scans it holds. */
    ReaderStandIn block(int address, String name, String... scans) {
        mBlockNames.put(address, name);
        mBlockScans.put(address, Arrays.asList(scans));
        return this;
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
        byte[] frame = Arrays.copyOfRange(data, offset, offset + count);
        mFrames.add(frame);
        byte[] reply = mFirmware == null ? mReplies.poll() : answer(frame);
        if (reply != null)
            for (IObsaraReaderServiceCallback callback : mCallbacks)
                callback.onRawDataRead(reply);
        return 0;
    }

    /** An orKan's answers: its version (118), its block list (0x85), a block's scan count, scans and end of upload (0x6e). */
    private byte[] answer(byte[] frame) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        List<String> sent = Collections.emptyList();
        if (frame[1] == 118) {
            payload.writeBytes(mFirmware.getBytes());
        } else if (frame[1] == (byte) 0x85) {
            payload.write(mBlockNames.size());
            for (Map.Entry<Integer, String> block : mBlockNames.entrySet()) {
                if (mAddressBytes == 2)
                    payload.write(block.getKey() >> 8);
                payload.write(block.getKey());
                if (mAddressBytes == 2)
                    payload.write(0);
                payload.write(block.getValue().length());
                payload.writeBytes(block.getValue().getBytes());
            }
        } else if (frame[1] == 0x6e) {
            int address = mAddressBytes == 1 ? frame[5] & 0xFF : ((frame[5] & 0xFF) << 8) + (frame[6] & 0xFF);
            List<String> scans = mBlockScans.getOrDefault(address, Collections.emptyList());
            if (frame[4] == 0) {
                payload.writeBytes(bytes(address >> 8, address, scans.size() >> 8, scans.size()));
            } else {
                payload.write(frame[4]);
                payload.write(frame, 5, mAddressBytes);
                payload.write(1);
                if (frame[4] == 1)
                    sent = scans;
            }
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.writeBytes(bytes(frame[0], frame[1], payload.size() >> 8, payload.size()));
        reply.writeBytes(payload.toByteArray());
        for (String scan : sent) {
            reply.writeBytes(bytes(0, 0x32, scan.length() >> 8, scan.length()));
            reply.writeBytes(scan.getBytes());
        }
        return reply.toByteArray();
    }
}
