package com.obsara.android.baracodamanager;

import static com.obsara.android.baracodamanager.ReaderStandIn.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each reader tool talks to a connected reader through the service; the owner hands the reader's raw
 * bytes (onRawDataRead) to the tool's onReceivedData, as the library asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObsaraReaderToolsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** What an application registers with the reader service while a tool runs. */
    private static class RawDataForwarder extends IObsaraReaderServiceCallback.Stub {
        private final Consumer<byte[]> mTool;

        RawDataForwarder(Consumer<byte[]> tool) { mTool = tool; }

        @Override public void onRawDataRead(byte[] data) { mTool.accept(data); }
        @Override public void onReaderChanged() { }
        @Override public void onConnectionStateChanged(int connectionState) { }
        @Override public void onAutoConnectChanged() { }
        @Override public void onApplicationAckChanged() { }
        @Override public void onDataRead(int type, String data) { }
        @Override public void onDataReadWithApplicationAck(int isAck, int type, String data) { }
        @Override public void onImageRead(byte[] image) { }
        @Override public void onRawModeChanged() { }
        @Override public void onPrefixChanged() { }
        @Override public void onSeparatorChanged() { }
        @Override public void onSuffixChanged() { }
    }

    @Test
    public void orKanListsItsDatabases() throws Exception {
        ReaderStandIn reader = new ReaderStandIn(9,
                bytes(6, -122, 0, 14, 2, 5, 's', 't', 'o', 'c', 'k', 6, 'p', 'r', 'i', 'c', 'e', 's'));
        OrkanDatabaseTool tool = new OrkanDatabaseTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));

        Vector<String> names = new Vector<>();
        tool.listDatabases(names);

        assertEquals(Arrays.asList("stock", "prices"), names);
        assertArrayEquals(bytes(6, -122, 0, 0), reader.mFrames.get(0));
    }

    @Test
    public void uploadToolCountsTheBufferedScans() throws Exception {
        ReaderStandIn reader = new ReaderStandIn(1, bytes(0xCE, 0, 4, 0, 0, 0x03, 0xE8, 0, 0, 0, 0, 0));
        UploadTool tool = new UploadTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));

        assertEquals(1000, tool.GetBufferedDataQuantity());
        assertArrayEquals(bytes(0xCE, 0, 2, 0, 0), reader.mFrames.get(0));
        assertFalse(reader.mRawMode);
    }

    @Test
    public void uploadToolCountsTheScansOfAnOrKanBlock() throws Exception {
        ReaderStandIn reader = new ReaderStandIn(9, bytes(0, 118, 0, 10, '_', 'v', '2', '.', '4', '0', '.', '1', '0', '2'),
                bytes(2, 0x6e, 0, 4, 0, 0, 0x03, 0xE8));
        UploadTool tool = new UploadTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));

        assertEquals(1000, tool.GetBufferedDataQuantityFromOrKan(5));
        assertArrayEquals(bytes(2, 0x6e, 0, 3, 0, 0, 5), reader.mFrames.get(1));
    }

    @Test
    public void uploadToolSumsTheScansOfAnOrKanHoldingManyBlocks() throws Exception {
        ReaderStandIn reader = new ReaderStandIn("orKan_v2.40.102");
        for (int address = 1; address <= 130; address++)
            reader.block(address, address == 64 ? "stock of the van ".repeat(8) : "block" + address, "52012345" + (10000 + address));
        reader.block(130, "prices", "5012345678900", "5000112548167");
        UploadTool tool = new UploadTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));

        assertEquals(131, tool.GetBufferedDataQuantityFromOrKan(-1));
    }

    @Test
    public void uploadToolUploadsTheScansOfEachOrKanBlock() throws Exception {
        ReaderStandIn reader = new ReaderStandIn("orKan_v2.31.005")
                .block(3, "stock of the van ".repeat(8), "5201234567890", "5209876543210")
                .block(7, "returns")
                .block(255, "prices", "4006381333931");
        UploadTool tool = new UploadTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));

        StringBuffer scans = new StringBuffer();
        assertEquals(0, tool.UploadBufferedDataFromOrKan(scans, -1));
        assertEquals("5201234567890\n5209876543210\n4006381333931\n", scans.toString());
    }

    @Test
    public void rfidToolReadsTheUidAndBlocksOfATag() throws Exception {
        byte[] reply = new byte[4 + 12 + 11 * 5];
        System.arraycopy(bytes(2, 0xF2, 0, 12 + 11 * 5, 0, 4, 13, 8, 0xE0, 7, 1, 2, 3, 4, 5, 6), 0, reply, 0, 16);
        for (int block = 0; block < 11; block++)
            for (int i = 0; i < 4; i++)
                reply[16 + block * 5 + 1 + i] = (byte) (block * 16 + i);
        ReaderStandIn reader = new ReaderStandIn(9, reply);
        RfidTool tool = new RfidTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));

        byte[] out = new byte[64];
        assertEquals(0, tool.ReadTagData(RfidTool.TAG_IT_HFISTD, (byte) 0, (byte) 1, out));

        assertArrayEquals(bytes(8, 0xE0, 7, 1, 2, 3, 4, 5, 6, 0, 1, 2, 3, 16, 17, 18, 19), Arrays.copyOf(out, 17));
        assertArrayEquals(bytes(2, 0xF2, 0, 5, 0, 4, 13, 0, 0xFF), reader.mFrames.get(0));
        assertFalse(reader.mRawMode);
    }

    @Test
    public void firmwareUpgradeStopsOnALowBattery() throws Exception {
        ReaderStandIn reader = new ReaderStandIn(9, bytes(2, 120, 0, 2, 10, 0));
        FirmwareUpgradeTool tool = new FirmwareUpgradeTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));
        final List<Integer> progress = new ArrayList<>();

        int result = tool.upgradeCpu(mFolder.newFile("cpu.bin"), new FirmwareUpgradeListener() {
            @Override
            public void upgradeProgress(int value) {
                progress.add(value);
            }
        });

        assertEquals(FirmwareUpgradeTool.BATTERY_TOO_LOW, result);
        assertEquals(Arrays.asList(0), progress);
        assertArrayEquals(bytes(2, 120, 0, 0), reader.mFrames.get(0));
        assertFalse(reader.mRawMode);
    }

    @Test
    public void uploadToolLeavesRawModeAfterAnEmptyOrKanBlock() throws Exception {
        ReaderStandIn reader = new ReaderStandIn("orKan_v2.31.005").block(7, "returns");
        UploadTool tool = new UploadTool(reader);
        reader.registerCallback(new RawDataForwarder(tool::onReceivedData));

        assertEquals(0, tool.UploadBufferedDataFromOrKan(new StringBuffer(), 7));
        assertFalse(reader.mRawMode);
    }
}
