/*
 * Flashes new firmware onto a connected reader through an IObsaraReaderService, using a byte-level
 * request and acknowledgement exchange in raw mode. upgradeCpu and upgradeRfid check the listener,
 * the connection state and the model, then hand off to flashLegacyFirmware (three-byte frame
 * headers) or flashFirmware (four-byte frame headers, used for model 9). Each flash routine first
 * drains stale input and switches raw mode on. It then checks the battery through checkDeviceState
 * and reads the bootloader and hardware strings. It validates the file's eight-byte header and
 * size against them, then sends the size, the data chunks, a byte-sum checksum and, in
 * flashFirmware, a validate command, before closing the file and switching raw mode off. Replies
 * are never read from the service directly: incoming bytes enter only through onReceivedData,
 * which queues them in receiveBuffer, and readBytes waits for and consumes that queue.
 */
package com.obsara.android.baracodamanager;

import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Keeps no state between upgrades beyond the two buffers and the received count, which whichever
 * upgrade is running uses; all traffic goes to the single service given to the constructor.
 */
public final class FirmwareUpgradeTool {

    /**
     * @see #upgradeCpu(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     * @see #upgradeRfid(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     */
    public static final int SUCCESS = 0;

    /**
     * @see #upgradeCpu(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     * @see #upgradeRfid(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     */
    public static final int BATTERY_TOO_LOW = -1001;

    /**
     * @see #upgradeCpu(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     * @see #upgradeRfid(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     */
    public static final int OPEN_FILE_ERROR = -1002;

    /**
     * @see #upgradeCpu(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     * @see #upgradeRfid(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     */
    public static final int INCORRECT_FILE_TYPE = -1003;

    /**
     * @see #upgradeCpu(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     * @see #upgradeRfid(File, com.obsara.android.baracodamanager.FirmwareUpgradeListener)
     */
    public static final int OTHER_ERROR = -1004;

    /**
     * Inbound byte queue of fixed size 1000. onReceivedData appends at receivedCount, and
     * readBytes removes bytes from the front and shifts the rest down.
     */
    private final byte[] receiveBuffer = new byte[1000];
    /**
     * Scratch space for both outgoing frames and incoming replies. Each command is built from
     * index 0 and its reply is then read over it, so anything needed later, such as the version
     * strings, is copied out before the next command is written. The largest frame, a 512-byte
     * chunk plus five header bytes, uses 517 of its 1000 bytes.
     */
    private final byte[] commandBuffer = new byte[1000];
    /**
     * Number of valid bytes at the start of receiveBuffer. Changes are made under the instance
     * lock; it is volatile so the wait loop in readBytes, which reads it without the lock, sees
     * appends made by onReceivedData.
     */
    private volatile int receivedCount;

    /**
     * Used for every state query, raw write, auto-connect change and raw mode switch; assigned
     * only by the constructor.
     */
    private IObsaraReaderService readerService;

    /**
     * Constructor.
     *
     * @param readerService The reader service connected to the reader to use.
     */
    public FirmwareUpgradeTool(final IObsaraReaderService readerService) {
        receivedCount = 0;
        this.readerService = readerService;
    }

    /**
     * Method to upgrade the reader CPU firmware.
     *
     * <p>Warning: No other request or command will be done on the reader during the upgrade
     * process.
     *
     * @param firmwareFile The firmware file to upgrade the reader.
     * @param listener A listener to get the Cpu upgrade progression.
     * @return <ul><li><b>SUCCESS:</b> successful upgrade.</li>
     *             <li><b>BATTERY_TOO_LOW:</b> upgrade stopped because of the too low reader's battery.</li>
     *             <li><b>OPEN_FILE_ERROR:</b> file could not be opened.</li>
     *             <li><b>INCORRECT_FILE_TYPE:</b> incorrect firmware file selected.</li>
     *             <li><b>OTHER_ERROR:</b> other error.</li>
     *         </ul>
     * @throws IllegalStateException If the reader is not connected or the model is not recognized.
     * @throws NullPointerException If firmwareFile or listener is null.
     */
    public final int upgradeCpu(final File firmwareFile, final FirmwareUpgradeListener listener)
            throws IllegalStateException {
        // Stays -100 when a RemoteException escapes before a flash routine returns, because only a
        // completed flash call assigns res. Besides the public constants, the result can be any of
        // the flash routines' own negative step codes, which do not overlap the -1001 to -1004
        // range.
        int res = -100;
        try {
            // The listener is checked before any remote call, so a null listener is reported even
            // when the reader is offline.
            if (listener == null) {
                throw new NullPointerException("Listener is null.");
            }
            // Only a connection state of exactly 2 proceeds; any other value throws before raw
            // mode is touched, so nothing needs undoing.
            if (readerService.getConnectionState() != 2) {
                throw new IllegalStateException("The reader is not connected.");
            }

            // The model picks the protocol: 9 uses flashFirmware in CPU mode, and 1, 2, 4, 5 and 6
            // use flashLegacyFirmware. 0 and every other value throw IllegalStateException, whose
            // message tells the two cases apart.
            final int model = readerService.getModel();
            if (model == 0) {
                throw new IllegalStateException("Reader model not recognized.");
            } else if (model == 9) {
                res = flashFirmware(true, firmwareFile, listener);
            } else if (model == 1 || model == 2 || model == 4 || model == 5 || model == 6) {
                res = flashLegacyFirmware(firmwareFile, listener);
            } else {
                throw new IllegalStateException("Reader model not supported by FirmwareUpgradeTool.");
            }

        } catch (RemoteException e) {
            // A remote call ended the flash step early, so normal mode is restored here.
            try {
                // A second failure while switching back is swallowed, so the caller still gets the
                // initial -100.
                readerService.setRawMode(false);
            } catch (final RemoteException ignored) { }
        }
        return res;
    }

    /**
     * Method to upgrade the RFID application firmware.
     *
     * <p>Warning: No other request or command will be done on the reader during the upgrade
     * process.
     *
     * @param firmwareFile The firmware RFID application file to upgrade the reader.
     * @param listener A listener to get the upgrade progression.
     * @return <ul><li><b>SUCCESS:</b> successful upgrade.</li>
     *             <li><b>BATTERY_TOO_LOW:</b> upgrade stopped because of the too low reader's battery.</li>
     *             <li><b>OPEN_FILE_ERROR:</b> file could not be opened.</li>
     *             <li><b>INCORRECT_FILE_TYPE:</b> incorrect firmware file selected.</li>
     *             <li><b>OTHER_ERROR:</b> other error.</li>
     *         </ul>
     * @throws IllegalStateException If the reader is not connected or wrong model.
     * @throws NullPointerException If firmwareFile or listener is null.
     */
    public final int upgradeRfid(final File firmwareFile, final FirmwareUpgradeListener listener)
            throws IllegalStateException {
        int res = -100;
        try {
            if (listener == null) {
                throw new NullPointerException("Listener is null.");
            }
            if (readerService.getConnectionState() != 2) {
                throw new IllegalStateException("The reader is not connected.");
            }

            final int model = readerService.getModel();
            // Only model 9 takes the RFID path. flashFirmware with isCpu false requires a hardware
            // string containing RFID_HF instead of checking the file header bytes.
            if (model != 9) {
                throw new IllegalStateException("Reader model incorrect or not recognized.");
            }

            res = flashFirmware(false, firmwareFile, listener);
        } catch (RemoteException e) {
            // A remote call ended the flash step early, so normal mode is restored here.
            try {
                readerService.setRawMode(false);
            } catch (final RemoteException ignored) { }
        }
        return res;
    }

    /**
     * Runs the three-byte-header protocol, where a frame is a command byte followed by a two-byte
     * length, high byte first. Each failed step sets its own negative code and skips the remaining
     * steps. The labelled block lets file errors and chunk failures jump straight to the cleanup,
     * which closes the file and leaves raw mode. Returns 0 on success, the public constants for
     * battery, file-open and file-type failures, or -1 to -4, -8 to -14, -100, -101 or -102
     * otherwise.
     */
    private int flashLegacyFirmware(final File firmwareFile, final FirmwareUpgradeListener listener) throws RemoteException {
        // Empty the receive buffer
        while (readBytes(commandBuffer, 0, 100, 300) > 0) {}

        // The drain above repeats until a 300 ms window brings in nothing, so bytes left from
        // earlier traffic are not taken as replies below. -100 is returned unchanged if raw mode
        // cannot be switched on; at that point nothing has been sent and the file is not open.
        int res = -100;
        try {
            readerService.setRawMode(true);
        } catch (final RemoteException e) {
            return res;
        }

        BufferedInputStream inputStream = null;
        // Progress starts at 0, reaches 20 before the data transfer and climbs from 20 to 100
        // during it.
        listener.upgradeProgress(0);

        // Breaking out of this block skips every remaining protocol step but never the cleanup
        // after it.
        upgrade:
        {
            // Check battery level
            if (checkDeviceState() < 0) {
                // checkDeviceState returns -1 for a missing or malformed reply and -2 for a low
                // reading; both end up here as BATTERY_TOO_LOW.
                res = BATTERY_TOO_LOW;
            } else {
                // Query Bootloader version
                commandBuffer[0] = 'v';
                // The two zero bytes form an empty length field, so the query is these three bytes
                // alone.
                commandBuffer[1] = 0;
                commandBuffer[2] = 0;
                // Sent with rawWrite directly rather than writeBytes, so its return value is not
                // checked and a RemoteException propagates to the caller's catch, which turns raw
                // mode off.
                readerService.rawWrite(commandBuffer, 0, 3);

                // Read header
                if ((readBytes(commandBuffer, 0, 3, 1000) != 3) || (commandBuffer[0] != 'v')) {
                    // -1 when fewer than three header bytes arrive within one second or the echoed
                    // command byte differs. Byte 2 of the reply is the payload length that is read
                    // next.
                    res = -1;
                } else if (readBytes(commandBuffer, 3, commandBuffer[2], 1000) != commandBuffer[2]) {
                    // -2 when the payload is shorter than the length announced in byte 2. For
                    // example, a header of 'v', 0, 12 must be followed by exactly 12 bytes, which
                    // land at indices 3 to 14.
                    res = -2;
                } else {
                    // Copied out now because the hardware query below reuses commandBuffer from
                    // index 0; the bytes are decoded with the platform default charset.
                    final String bootloaderVersion = new String(commandBuffer, 3, commandBuffer[2]);

                    // Query Hardware
                    commandBuffer[0] = (byte) 0xE0;
                    commandBuffer[1] = 0;
                    commandBuffer[2] = 0;
                    readerService.rawWrite(commandBuffer, 0, 3);

                    // Read header
                    if ((readBytes(commandBuffer, 0, 3, 1000) != 3)
                            || (commandBuffer[0] != (byte) 0xE0)) {
                        // -3 and -4 are the hardware-reply counterparts of -1 and -2.
                        res = -3;
                    } else if (readBytes(commandBuffer, 3, commandBuffer[2], 1000)
                            != commandBuffer[2]) {
                        res = -4;
                    } else {
                        // Consulted only by the bootloader branches that match header byte 1
                        // against the hardware.
                        final String hardwareVersion = new String(commandBuffer, 3, commandBuffer[2]);

                        // Open file
                        long fileSize;
                        try {
                            // The length is read before opening. For a missing file, File.length()
                            // gives 0 and the FileInputStream constructor throws
                            // FileNotFoundException, which is reported as OPEN_FILE_ERROR.
                            fileSize = firmwareFile.length();
                            inputStream = new BufferedInputStream(new FileInputStream(firmwareFile));

                            // The first eight bytes of the file form its header and land in
                            // commandBuffer[0..7], where the version checks below read them; the
                            // stream is left at the first image byte.
                            inputStream.read(commandBuffer, 0, 8);
                        } catch (final IOException e) {
                            res = OPEN_FILE_ERROR;
                            // Goes straight to cleanup, which closes the stream only if it was
                            // opened and then resets raw mode.
                            break upgrade;
                        }
                        // From here fileSize counts only the image bytes after the header; it is
                        // the value sent to the device and the bound of the transfer loop.
                        fileSize -= 8;

                        // Check firmware file version
                        if (bootloaderVersion.indexOf("Bootloader") > 0) {
                            // Check file size
                            if ((fileSize < 112 * 1024) || (fileSize > 368 * 1024)) {
                                // This branch runs when "Bootloader" appears after the first
                                // character of the version string. Its image must be 114688 to
                                // 376832 bytes inclusive (112 and 368 times 1024), so a
                                // 100000-byte image fails with -6.
                                res = -6;
                            } else if ((commandBuffer[0] <= 0) || (commandBuffer[0] > 5)
                                    || ((commandBuffer[0] == 1)
                                    && ((commandBuffer[1] > 1) || (commandBuffer[2] != 0)
                                    || (commandBuffer[3] != 0) || (commandBuffer[4] != 0)
                                    || (commandBuffer[5] != 0) || (commandBuffer[6] != 0)
                                    || (commandBuffer[7] != 0)))
                                    || ((commandBuffer[0] == 2)
                                    && ((commandBuffer[1] > 2) || (commandBuffer[2] != 0)
                                    || (commandBuffer[3] != 0) || (commandBuffer[4] != 0)
                                    || (commandBuffer[5] != 0) || (commandBuffer[6] != 0)
                                    || (commandBuffer[7] != 0)))
                                    || ((commandBuffer[0] == 3)
                                    && ((commandBuffer[1] > 2) || (commandBuffer[2] > 1)
                                    || (commandBuffer[3] > 1) || (commandBuffer[4] != 0)
                                    || (commandBuffer[5] != 0) || (commandBuffer[6] != 0)
                                    || (commandBuffer[7] != 0)))
                                    || ((commandBuffer[0] == 4)
                                    && ((commandBuffer[1] != 0) || (commandBuffer[2] != 0)
                                    || (commandBuffer[3] != 0) || (commandBuffer[4] != 0)
                                    || (commandBuffer[5] != 0) || (commandBuffer[6] != 0)
                                    || (commandBuffer[7] != 0)))
                                    || ((commandBuffer[0] == 5)
                                    && ((commandBuffer[1] > 2) || (commandBuffer[2] != 0)
                                    || (commandBuffer[3] != 0) || (commandBuffer[4] != 0)
                                    || (commandBuffer[5] != 0) || (commandBuffer[6] != 0)
                                    || (commandBuffer[7] != 0)))
                                    ) {
                                // Header byte 0 must be 1 to 5 and selects which limits apply to
                                // the other seven bytes. For example, 3, 1, 1, 0, 0, 0, 0, 0
                                // passes because type 3 allows byte 1 up to 2 and bytes 2 and 3 up
                                // to 1, while 4, 1, 0, 0, 0, 0, 0, 0 fails because type 4 needs
                                // byte 1 to be 0.
                                res = -7;
                            } else {
                                // 0 here only marks the file as acceptable; nothing has been
                                // transferred yet.
                                res = 0;
                            }
                        } else if (bootloaderVersion.indexOf("BaracodaPencil2") == 0) {
                            // Check file size
                            if ((fileSize < 112 * 1024) || (fileSize > 288 * 1024)) {
                                // From this branch on, the bootloader name must start the version
                                // string (indexOf == 0). This family and the next allow 114688 to
                                // 294912 image bytes (288 KiB). This one accepts only header 1,
                                // then 0 or 1, then six zeros.
                                res = -6;
                            } else if ((commandBuffer[0] != 1) || (commandBuffer[1] > 1)
                                    || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                    || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                    || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                res = -7;
                            } else {
                                res = 0;
                            }
                        } else if (bootloaderVersion.indexOf("Obsara Libellule2") == 0) {
                            // Check file size
                            if ((fileSize < 112 * 1024) || (fileSize > 288 * 1024)) {
                                res = -6;
                            } else if ((commandBuffer[0] != 2) || (commandBuffer[1] > 2)
                                    || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                    || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                    || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                res = -7;
                            } else if (((hardwareVersion.indexOf("EV10") >= 0)
                                    || (hardwareVersion.indexOf("SE950") >= 0))
                                    && (commandBuffer[1] != 1)) {
                                // Header byte 1 is then matched to the hardware: a hardware string
                                // containing EV10 or SE950 needs 1, one containing CINO_380 needs
                                // 2, and any other hardware accepts 0, 1 or 2.
                                res = -7;
                            } else if ((hardwareVersion.indexOf("CINO_380") >= 0)
                                    && (commandBuffer[1] != 2)) {
                                res = -7;
                            } else {
                                res = 0;
                            }
                        } else if (bootloaderVersion.indexOf("Obsara RRNA") == 0) {
                            // Check file size
                            if ((fileSize < 112 * 1024) || (fileSize > 368 * 1024)) {
                                res = -6;
                            } else if ((commandBuffer[0] != 3) || (commandBuffer[1] > 2)
                                    || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                    || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                    || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                res = -7;
                            } else if (((hardwareVersion.indexOf("EV10") >= 0)
                                    && (commandBuffer[1] == 0))
                                    || ((hardwareVersion.indexOf("EV15") >= 0)
                                    && (commandBuffer[1] == 1))
                                    || ((hardwareVersion.indexOf("EV10") < 0)
                                    && (hardwareVersion.indexOf("EV15") < 0)
                                    && (commandBuffer[1] == 2))) {
                                // Byte 1 must agree with the hardware: 0 when EV10 appears, 1 when
                                // EV15 appears, 2 when neither appears. A hardware string
                                // containing EV10 with header 3, 1, 0, 0, 0, 0, 0, 0 fails all
                                // three clauses and gets -7.
                                res = 0;
                            } else {
                                res = -7;
                            }
                        } else if (bootloaderVersion.indexOf("Obsara RRT") == 0) {
                            // Check file size
                            if ((fileSize < 112 * 1024) || (fileSize > 368 * 1024)) {
                                res = -6;
                            } else if ((commandBuffer[0] != 4) || (commandBuffer[1] != 0)
                                    || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                    || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                    || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                // -7 for anything other than 4 followed by seven zero bytes; no
                                // hardware match follows for this family.
                                res = -7;
                            } else {
                                res = 0;
                            }
                        } else if (bootloaderVersion.indexOf("Obsara RRD") == 0) {
                            // Check file size
                            if ((fileSize < 112 * 1024) || (fileSize > 368 * 1024)) {
                                res = -6;
                            } else if ((commandBuffer[0] != 5) || (commandBuffer[1] > 2)
                                    || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                    || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                    || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                res = -7;
                            } else if (((hardwareVersion.indexOf("EV10") >= 0)
                                    || (hardwareVersion.indexOf("DUAL_1D") >= 0))
                                    && (commandBuffer[1] == 0)
                                    || ((hardwareVersion.indexOf("EV15") >= 0)
                                    && (commandBuffer[1] == 1))
                                    || ((hardwareVersion.indexOf("EV10") < 0)
                                    && (hardwareVersion.indexOf("DUAL_1D") < 0)
                                    && (hardwareVersion.indexOf("EV15") < 0)
                                    && (commandBuffer[1] == 2))) {
                                // The same matching as the RRNA branch, except that DUAL_1D counts
                                // with EV10 as needing byte 1 = 0. Since && binds tighter than ||,
                                // the first clause reads as (EV10 or DUAL_1D) and byte 1 is 0.
                                res = 0;
                            } else {
                                res = -7;
                            }
                        } else {
                            // Unknown bootloader version
                            res = -7;
                        }

                        // Check is acceptable firmware file
                        if (res < 0) {
                            // Every validation failure, whether size (-6) or header (-7), is
                            // reported as INCORRECT_FILE_TYPE, and nothing has been sent to the
                            // device beyond the queries.
                            res = INCORRECT_FILE_TYPE;
                        } else {
                            // When "Bootloader" occurs anywhere in the version string, the mode
                            // switch is skipped and the transfer starts at once. Otherwise
                            // enterBootloaderMode restarts the link and reports progress up to 18
                            // before returning.
                            if (bootloaderVersion.indexOf("Bootloader") >= 0) {
                                res = SUCCESS;
                            } else {
                                // Switch device into bootloader mode
                                res = enterBootloaderMode(listener);
                            }
                            // A -1 from enterBootloaderMode means its command could not be
                            // written, and that -1 is returned as the result.
                            if (res >= 0) {
                                listener.upgradeProgress(20);

                                // A 2000 ms quiet window discards anything the device sent during
                                // the mode change or reconnection before the size command goes
                                // out.
                                while (readBytes(commandBuffer, 0, 100, 2000) > 0) {}

                                // Send the firmware size
                                commandBuffer[0] = 126;
                                // Size frame: command 126, length 4, a zero byte, then the image
                                // size as 24 bits, high byte first. For 200000 bytes (0x030D40),
                                // bytes 4 to 6 are 0x03, 0x0D and 0x40; the size checks above keep
                                // the value well within 24 bits.
                                commandBuffer[1] = 0;
                                commandBuffer[2] = 4;
                                commandBuffer[3] = 0;
                                commandBuffer[4] = (byte) (((fileSize) & 0xFF0000) >> 16);
                                commandBuffer[5] = (byte) (((fileSize) & 0xFF00) >> 8);
                                commandBuffer[6] = (byte) ((fileSize) & 0xFF);
                                // writeBytes passes on the rawWrite result, where only 0 counts as
                                // success, or -3 if the remote call threw. The device then has up
                                // to 20 seconds to answer 126, 0, 2, 0, 1, otherwise -9.
                                if (writeBytes(commandBuffer, 0, 3 + 4) != 0) {
                                    // Updating internal error
                                    res = -8;
                                } else {
                                    // Wait for ACK
                                    if (readBytes(commandBuffer, 0, 2 + 3, 20000) != 2 + 3
                                            || commandBuffer[0] != 126
                                            || commandBuffer[1] != 0 || commandBuffer[2] != 2
                                            || commandBuffer[3] != 0 || commandBuffer[4] != 1) {
                                        // Device error
                                        res = -9;
                                    } else {
                                        // Offset of the next chunk within the image; it also
                                        // drives progress and ends the loop.
                                        int updFwdWrittenBytes = 0;
                                        // Running sum of every image byte taken as unsigned 0 to
                                        // 255. With at most 376832 bytes, the sum stays below 96.1
                                        // million and so fits the four bytes sent at the end.
                                        long checksum = 0;
                                        while (updFwdWrittenBytes < fileSize) {
                                            // Send one chunk
                                            int updateCmdLength = 256;
                                            // Chunks are 256 bytes except the last. A 200000-byte
                                            // image gives 781 full chunks and a final chunk of 64
                                            // bytes.
                                            final int remainingBytes = (int) fileSize - updFwdWrittenBytes;
                                            if (remainingBytes < updateCmdLength) {
                                                updateCmdLength = remainingBytes;
                                            }
                                            int i;
                                            commandBuffer[0] = 126;
                                            // Data frame layout: 126, then a two-byte length
                                            // counting everything after byte 2 (chunk length plus
                                            // 6), command 0x01, the chunk offset in three bytes,
                                            // the chunk length in two bytes, and the data from
                                            // index 9. For the final 64-byte chunk above, the
                                            // length is 70, the offset 199936 becomes 0x03, 0x0D,
                                            // 0x00, and bytes 7 and 8 are 0 and 64.
                                            commandBuffer[1] = (byte) (((updateCmdLength + 6) >> 8) & 0xFF);
                                            commandBuffer[1 + 1] = (byte) (updateCmdLength + 6);
                                            commandBuffer[1 + 1 + 1] = 0x01;
                                            commandBuffer[1 + 1 + 1 + 1] = (byte)
                                                    ((updFwdWrittenBytes >> 16) & 0xFF);
                                            commandBuffer[1 + 1 + 1 + 1 + 1] = (byte)
                                                    ((updFwdWrittenBytes >> 8) & 0xFF);
                                            commandBuffer[1 + 1 + 1 + 1 + 1 + 1] = (byte)
                                                    (updFwdWrittenBytes & 0xFF);
                                            commandBuffer[6 + 1] = (byte) ((updateCmdLength >> 8) & 0xFF);
                                            commandBuffer[6 + 2] = (byte) (updateCmdLength & 0xFF);
                                            try {
                                                // Data is read straight into place after the nine
                                                // header bytes. A read returning fewer bytes than
                                                // requested stops the loop with -10, as does an
                                                // IOException.
                                                if (inputStream.read(commandBuffer, 1 + 2 + 6, updateCmdLength)
                                                        != updateCmdLength) {
                                                    // Cannot read file
                                                    res = -10;
                                                    break;
                                                }
                                            } catch (final IOException e) {
                                                res = -10;
                                                break;
                                            }
                                            // Compute checksum
                                            for (i = 0; i < updateCmdLength; i++) {
                                                // Only the data bytes are summed, not the frame
                                                // header; masking with 0xFF keeps bytes above 127
                                                // from being added as negative numbers.
                                                checksum += (commandBuffer[1 + 2 + 6 + i] & 0xFF);
                                            }

                                            // Transmit packet
                                            if (writeBytes(commandBuffer, 0, 3 + 6 + updateCmdLength)
                                                    != 0) {
                                                // Updating internal error
                                                res = -11;
                                                break;
                                            } else {
                                                // Wait for ACK
                                                if (readBytes(commandBuffer, 0, 2 + 3, 3000) != 2 + 3
                                                        || commandBuffer[0] != 126
                                                        || commandBuffer[1] != 0 || commandBuffer[2] != 2
                                                        || commandBuffer[3] != 1 || commandBuffer[4] != 1) {
                                                    // Updating internal error
                                                    res = -12;
                                                    // Each chunk must be acknowledged with 126, 0, 2, 1,
                                                    // 1 within three seconds before the next chunk is
                                                    // built. -11 and -12 leave the loop with res
                                                    // negative.
                                                    break;
                                                }
                                            }
                                            updFwdWrittenBytes += updateCmdLength;

                                            // Maps the transfer onto 20 to 100: after 100000 of
                                            // 200000 bytes this gives 20 + 8000000 / 200000 = 60.
                                            // The product fits an int, since it is at most 376832
                                            // times 80.
                                            listener.upgradeProgress(20 + (updFwdWrittenBytes * 80) / (int)fileSize);
                                        }

                                        // A failed chunk leaves the image unfinished, so no checksum is sent.
                                        if (res < 0) {
                                            break upgrade;
                                        }

                                        // Send checksum
                                        commandBuffer[0] = 126;
                                        // Checksum frame: 126, length 5, command 3, then the sum
                                        // in four bytes, high byte first; a sum of 123456
                                        // (0x1E240) is sent as 0x00, 0x01, 0xE2, 0x40.
                                        commandBuffer[1] = 0;
                                        commandBuffer[2] = 5;
                                        commandBuffer[3] = 3;
                                        commandBuffer[4] = (byte) (((checksum) & 0xFF000000) >> 24);
                                        commandBuffer[5] = (byte) (((checksum) & 0xFF0000) >> 16);
                                        commandBuffer[6] = (byte) (((checksum) & 0xFF00) >> 8);
                                        commandBuffer[7] = (byte) ((checksum) & 0xFF);

                                        if (writeBytes(commandBuffer, 0, 3 + 5) != 0) {
                                            // Updating internal error
                                            res = -13;
                                        } else {
                                            // Wait for ACK
                                            if (readBytes(commandBuffer, 0, 2 + 3, 3000) != 2 + 3
                                                    || commandBuffer[0] != 126
                                                    || commandBuffer[1] != 0 || commandBuffer[2] != 2
                                                    || commandBuffer[3] != 3 || commandBuffer[4] != 1) {
                                                // Updating internal error
                                                res = -14;
                                            } else {
                                                // 100 is reported only after the reply 126, 0, 2, 3,
                                                // 1; res is still the 0 set before the transfer.
                                                listener.upgradeProgress(100);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs on every path out of the labelled block. A failed close replaces res, even a
        // success, with -101.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (final IOException e) {
                res = -101;
            }
        }
        try {
            // Raw mode is switched off last, and a failure here overrides any earlier result with
            // -102.
            readerService.setRawMode(false);
        } catch (final RemoteException e) {
            res = -102;
        }

        return res;
    }

    /**
     * Runs the same sequence as flashLegacyFirmware with newer framing: every frame starts with 0
     * and a command byte, then a two-byte length with its low byte at index 3. The differences are
     * no size ceiling, a mode switch by command 124 in place of enterBootloaderMode, 512-byte
     * chunks without offsets, a checksum sent low byte first, and a final validate step. Returns
     * 0, the public constants, or step codes -1 to -4, -8 to -18, -100, -101 and -102.
     */
    private int flashFirmware(final boolean isCpu, final File firmwareFile, final FirmwareUpgradeListener listener)
            throws IllegalStateException, RemoteException {
        // Empty the receive buffer
        while (readBytes(commandBuffer, 0, 100, 300) > 0) {}

        // -100 when raw mode cannot be enabled, before any progress is reported.
        int res = -100;
        try {
            readerService.setRawMode(true);
        } catch (final RemoteException e) {
            return res;
        }

        BufferedInputStream inputStream = null;
        // Progress goes to 10 before the mode switch, from 10 to 70 across the transfer, then
        // jumps to 100 after validation.
        listener.upgradeProgress(0);

        upgrade:
        {
            // Check battery level
            if (checkDeviceState() < 0) {
                res = BATTERY_TOO_LOW;
            } else {
                // Query Bootloader version
                commandBuffer[0] = 0;
                // Four-byte query: 0, the command byte, and a two-byte length of zero.
                commandBuffer[1] = 'v';
                commandBuffer[2] = 0;
                commandBuffer[3] = 0;
                // As in the legacy routine, sent with rawWrite so that a RemoteException leaves
                // through the caller's catch.
                readerService.rawWrite(commandBuffer, 0, 4);

                // Read header
                if ((readBytes(commandBuffer, 0, 4, 1000) != 4)
                        || (commandBuffer[0] != 0) || (commandBuffer[1] != 'v')) {
                    // -1 when the four-byte header is short or does not echo 0 and 'v'; byte 3
                    // holds the payload length.
                    res = -1;
                } else if (readBytes(commandBuffer, 4, commandBuffer[3], 1000)
                        != commandBuffer[3]) {
                    // -2 when fewer payload bytes arrive than announced; the payload lands from
                    // index 4.
                    res = -2;
                } else {
                    // Copied out before the hardware query overwrites commandBuffer.
                    final String bootloaderVersion = new String(commandBuffer, 4, commandBuffer[3]);

                    // Query Hardware
                    commandBuffer[0] = 0;
                    commandBuffer[1] = (byte) 0xE0;
                    commandBuffer[2] = 0;
                    commandBuffer[3] = 0;
                    readerService.rawWrite(commandBuffer, 0, 4);

                    // Read header
                    if ((readBytes(commandBuffer, 0, 4, 1000) != 4)
                            || (commandBuffer[0] != 0)
                            || (commandBuffer[1] != (byte) 0xE0)) {
                        // -3 and -4 are the hardware-reply counterparts of -1 and -2.
                        res = -3;
                    } else if (readBytes(commandBuffer, 4, commandBuffer[3], 1000)
                            != commandBuffer[3]) {
                        res = -4;
                    } else {
                        final String hardwareVersion = new String(commandBuffer, 4, commandBuffer[3]);

                        // Open file
                        final long fileSize;
                        try {
                            // The eight header bytes are subtracted at once, so fileSize counts
                            // only the image data that will be sent.
                            fileSize = firmwareFile.length() - 8;
                            inputStream = new BufferedInputStream(new FileInputStream(firmwareFile));
                            // The header bytes land at commandBuffer[0..7] for the checks below.
                            inputStream.read(commandBuffer, 0, 8);
                        } catch (final IOException e) {
                            res = OPEN_FILE_ERROR;
                            break upgrade;
                        }

                        // Check firmware file version
                        if (fileSize < 1024) {
                            // The only size rule on this path is at least 1024 image bytes, so a
                            // 1031-byte file (1023 after the header) fails with -6; there is no
                            // upper bound.
                            res = -6;
                        } else {
                            if (!isCpu) {
                                // Check is RFID file
                                if (hardwareVersion.indexOf("RFID_HF") < 0) {
                                    // RFID upgrades skip the file header bytes entirely and
                                    // require only a hardware string containing RFID_HF.
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3_v") == 0
                                    && hardwareVersion.indexOf("EV10") == 0) {
                                // Check it is an EV10 firmware
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 0)
                                        || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    // CPU files need header byte 0 = 6 and bytes 3 to 7 = 0. Byte
                                    // 1 names the hardware (EV10 0, EV15 1, HHP5180 2, EA15 3).
                                    // Byte 2 names the variant: 0 for COX3_v, 1 for COX3 RFID_v
                                    // with hardware RFID_HF_F and byte 1 = 0, 2 for COX3 DUAL_v
                                    // with RFID_HF_S, and 3 for COX3 DUAL_v with RFID_HF_L. A
                                    // reader reporting EA15 RFID_HF_S needs 6, 3, 2, 0, 0, 0, 0,
                                    // 0.
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3_v") == 0
                                    && hardwareVersion.indexOf("EV15") == 0) {
                                // Check it is an EV15 firmware
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 1)
                                        || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3_v") == 0
                                    && hardwareVersion.indexOf("HHP5180") == 0) {
                                // Check it is a HHP5180 firmware
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 2)
                                        || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3_v") == 0
                                    && hardwareVersion.indexOf("EA15") == 0) {
                                // Check it is an EA15 firmware
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 3)
                                        || (commandBuffer[2] != 0) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 RFID_v") == 0 // COX3 RFID file
                                    && hardwareVersion.indexOf("RFID_HF_F") == 0) {
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 0)
                                        || (commandBuffer[2] != 1) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 DUAL_v") == 0 // COX3 DUAL file
                                    && hardwareVersion.indexOf("EV10 RFID_HF_S") == 0) {
                                // A hardware string such as EV10 RFID_HF_S also starts with EV10,
                                // but the earlier EV10 branch is not taken for it, because that
                                // branch needs the bootloader string to start with Obsara COX3_v.
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 0)
                                        || (commandBuffer[2] != 2) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 DUAL_v") == 0 // COX3 DUAL file
                                    && hardwareVersion.indexOf("EV15 RFID_HF_S") == 0) {
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 1)
                                        || (commandBuffer[2] != 2) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 DUAL_v") == 0 // COX3 DUAL file
                                    && hardwareVersion.indexOf("HHP5180 RFID_HF_S") == 0) {
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 2)
                                        || (commandBuffer[2] != 2) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 DUAL_v") == 0 // COX3 DUAL file
                                    && hardwareVersion.indexOf("EA15 RFID_HF_S") == 0) {
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 3)
                                        || (commandBuffer[2] != 2) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 DUAL_v") == 0 // COX3 DUAL file
                                    && hardwareVersion.indexOf("EV10 RFID_HF_L") == 0) {
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 0)
                                        || (commandBuffer[2] != 3) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 DUAL_v") == 0 // COX3 DUAL file
                                    && hardwareVersion.indexOf("EV15 RFID_HF_L") == 0) {
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 1)
                                        || (commandBuffer[2] != 3) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else if (bootloaderVersion.indexOf("Obsara COX3 DUAL_v") == 0 // COX3 DUAL file
                                    && hardwareVersion.indexOf("EA15 RFID_HF_L") == 0) {
                                if ((commandBuffer[0] != 6) || (commandBuffer[1] != 3)
                                        || (commandBuffer[2] != 3) || (commandBuffer[3] != 0)
                                        || (commandBuffer[4] != 0) || (commandBuffer[5] != 0)
                                        || (commandBuffer[6] != 0) || (commandBuffer[7] != 0)) {
                                    res = -7;
                                } else {
                                    res = 0;
                                }
                            } else {
                                // Unknown bootloader version
                                res = -7;
                            }
                        }

                        // Check is acceptable firmware file
                        if (res < 0) {
                            // Size and header failures alike become INCORRECT_FILE_TYPE before any
                            // mode switch is sent.
                            res = INCORRECT_FILE_TYPE;
                        } else {
                            // Switch device into bootloader mode
                            listener.upgradeProgress(10);

                            // A 2000 ms quiet window clears the queue so the acknowledgement below
                            // is not confused with earlier bytes.
                            while (readBytes(commandBuffer, 0, 100, 2000) > 0) {}

                            commandBuffer[0] = 0;
                            // Mode switch frame: 0, 124, length 4, then the ASCII letters A to D.
                            // The device must answer 0, 124, 0, 1, 1 within three seconds,
                            // otherwise -9.
                            commandBuffer[1] = 124;
                            commandBuffer[2] = 0;
                            commandBuffer[3] = 4;
                            commandBuffer[4] = 'A';
                            commandBuffer[5] = 'B';
                            commandBuffer[6] = 'C';
                            commandBuffer[7] = 'D';
                            if (writeBytes(commandBuffer, 0, 4 + 4) != 0) {
                                // Updating internal error
                                res = -8;
                            } else {
                                // Wait for ACK
                                if ((readBytes(commandBuffer, 0, 4 + 1, 3000) != 4 + 1)
                                        || (commandBuffer[0] != 0)
                                        || (commandBuffer[1] != 124)
                                        || (commandBuffer[2] != 0) || (commandBuffer[3] != 1)
                                        || (commandBuffer[4] != 1)) {
                                    // Device error
                                    res = -9;
                                } else {
                                    // Send the firmware size
                                    commandBuffer[0] = 0;
                                    // Size frame: 0, 126, length 4, sub-command 4, then the 24-bit
                                    // size high byte first, eight bytes in all. The
                                    // acknowledgement echoes sub-command 4 and ends with 1.
                                    commandBuffer[1] = 126;
                                    commandBuffer[2] = 0;
                                    commandBuffer[3] = 4;
                                    commandBuffer[4] = 4;
                                    commandBuffer[5] = (byte) (((fileSize) & 0xFF0000) >> 16);
                                    commandBuffer[6] = (byte) (((fileSize) & 0xFF00) >> 8);
                                    commandBuffer[7] = (byte) ((fileSize) & 0xFF);
                                    if (writeBytes(commandBuffer, 0, 5 + 3) != 0) {
                                        // Updating internal error
                                        res = -10;
                                    } else {
                                        // Wait for ACK
                                        if ((readBytes(commandBuffer, 0, 5 + 1, 3000) != 5 + 1)
                                                || (commandBuffer[0] != 0)
                                                || (commandBuffer[1] != 126)
                                                || (commandBuffer[2] != 0) || (commandBuffer[3] != 2)
                                                || (commandBuffer[4] != 4)
                                                || (commandBuffer[5] != 1)) {
                                            // Device error
                                            res = -11;
                                        } else {
                                            // Running offset and unsigned byte sum, kept as in the
                                            // legacy routine.
                                            int updFwdWrittenBytes = 0;
                                            long checksum = 0;
                                            while (updFwdWrittenBytes < fileSize) {
                                                // Send one chunk
                                                int updateCmdLength = 512;

                                                // Calc remaining bytes to check if smaller than a
                                                // chunk
                                                final int remainingBytes = (int)
                                                        (fileSize - updFwdWrittenBytes);
                                                // Chunks are 512 bytes except the last, so 1500
                                                // image bytes go out as 512, 512 and 476.
                                                if (remainingBytes < updateCmdLength) {
                                                    updateCmdLength = remainingBytes;
                                                }

                                                // Prepare command header
                                                commandBuffer[0] = 0;
                                                commandBuffer[1] = 126;
                                                // The length field counts the 0x01 command byte plus
                                                // the data: 513 is written as 0x02, 0x01, and the
                                                // last 476-byte chunk gives 477, written as 0x01,
                                                // 0xDD.
                                                commandBuffer[2] = (byte) (
                                                        ((updateCmdLength + 1) >> 8) & 0xFF);
                                                commandBuffer[3] = (byte) (updateCmdLength + 1);
                                                commandBuffer[4] = 0x01; // Transfer command

                                                // Create command and transfer
                                                try {
                                                    // Data is read into place right after the five
                                                    // header bytes; a short read or an IOException gives
                                                    // -12.
                                                    if (inputStream.read(commandBuffer, 5,
                                                            updateCmdLength) != updateCmdLength) {
                                                        res = -12;
                                                        break; // Break the while
                                                    }
                                                } catch (final IOException e) {
                                                    res = -12;
                                                    break;
                                                }

                                                // Calc checksum
                                                for (int i = 0; i < updateCmdLength; i++) {
                                                    checksum += (commandBuffer[5 + i] & 0xFF);
                                                }

                                                // Transmit packet
                                                if (writeBytes(commandBuffer, 0,
                                                        4 + 1 + updateCmdLength) != 0) {
                                                    // Updating internal error
                                                    res = -13;
                                                    break; // Break the while
                                                } else {
                                                    // Wait for ACK
                                                    if ((readBytes(commandBuffer, 0, 5 + 1, 10000)
                                                            != 5 + 1) || (commandBuffer[0] != 0)
                                                            || (commandBuffer[1] != 126)
                                                            || (commandBuffer[2] != 0)
                                                            || (commandBuffer[3] != 2)
                                                            || (commandBuffer[4] != 1)
                                                            || (commandBuffer[5] != 1)) {
                                                        // Updating internal error
                                                        res = -14;
                                                        // Each chunk needs the reply 0, 126, 0, 2, 1, 1
                                                        // within ten seconds, otherwise -14 ends the loop.
                                                        break; // break the while
                                                    }
                                                }
                                                updFwdWrittenBytes += updateCmdLength;

                                                // Maps the transfer onto 10 to 70 with integer
                                                // division. With 1500 bytes, the three chunks report
                                                // 10 + 30720 / 1500 = 30, then 50, then 70.
                                                listener.upgradeProgress(10 + (updFwdWrittenBytes * 60) / (int)fileSize);
                                            }

                                            // A failed chunk leaves the image unfinished, so no checksum is sent.
                                            if (res < 0) {
                                                break upgrade;
                                            }

                                            // Send checksum
                                            commandBuffer[0] = 0;
                                            // Checksum frame: 0, 126, length 5, sub-command 2,
                                            // then the sum low byte first, the reverse of the
                                            // legacy order; 123456 is sent as 0x40, 0xE2, 0x01,
                                            // 0x00.
                                            commandBuffer[1] = 126;
                                            commandBuffer[2] = 0;
                                            commandBuffer[3] = 5;
                                            commandBuffer[4] = 2;
                                            commandBuffer[5] = (byte) ((checksum) & 0xFF);
                                            commandBuffer[6] = (byte) (((checksum) & 0xFF00) >> 8);
                                            commandBuffer[7] = (byte) (((checksum) & 0xFF0000) >> 16);
                                            commandBuffer[8] = (byte) (((checksum) & 0xFF000000) >> 24);

                                            if (writeBytes(commandBuffer, 0, 5 + 4) != 0) {
                                                // Updating internal error
                                                res = -15;
                                            } else {
                                                // Wait for ACK
                                                if ((readBytes(commandBuffer, 0, 5 + 1, 3000)
                                                        != 5 + 1)
                                                        || (commandBuffer[0] != 0)
                                                        || (commandBuffer[1] != 126)
                                                        || (commandBuffer[2] != 0)
                                                        || (commandBuffer[3] != 2)
                                                        || (commandBuffer[4] != 2)
                                                        || (commandBuffer[5] != 1)) {
                                                    // Updating internal error
                                                    res = -16;
                                                } else {
                                                    // Validate the firmware
                                                    commandBuffer[0] = 0;
                                                    // Validate frame: 0, 126, length 2, sub-command 3,
                                                    // value 1. Its reply gets up to 90 seconds, far
                                                    // longer than any other step.
                                                    commandBuffer[1] = 126;
                                                    commandBuffer[2] = 0;
                                                    commandBuffer[3] = 2;
                                                    commandBuffer[4] = 3;
                                                    commandBuffer[5] = 1; // Validate command

                                                    if (writeBytes(commandBuffer, 0, 4 + 2) != 0) {
                                                        // Updating internal error
                                                        res = -17;
                                                    } else {
                                                        // Wait for ACK
                                                        if ((readBytes(commandBuffer, 0, 4 + 2, 90000)
                                                                != 4 + 2) || (commandBuffer[0] != 0)
                                                                || (commandBuffer[1] != 126)
                                                                || (commandBuffer[2] != 0)
                                                                || (commandBuffer[3] != 2)
                                                                || (commandBuffer[4] != 3)
                                                                || (commandBuffer[5] != 1)) {
                                                            // Updating internal error
                                                            res = -18;
                                                        } else {
                                                            // Only a full validate acknowledgement reports 100;
                                                            // after a failure, progress stays at 70.
                                                            listener.upgradeProgress(100);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The same cleanup as the legacy routine: -101 for a failed close and -102 for a failed
        // raw mode reset, each replacing the previous result.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (final IOException e) {
                res = -101;
            }
        }
        try {
            readerService.setRawMode(false);
        } catch (final RemoteException e) {
            res = -102;
        }

        return res;
    }

    /**
     * Sends the legacy bootloader switch command, then waits a fixed time, disconnects and waits
     * for the link to return, reporting progress from 0 to 18. It returns -1 only when the command
     * cannot be written. Every later outcome returns 0, including a reconnection that never
     * happens and a logged exception.
     */
    private int enterBootloaderMode(final FirmwareUpgradeListener listener)
            throws RemoteException {
        int res = 0;

        // Frame: 124, length 4, then four fixed bytes. It is built before the auto-connect calls
        // and sent in a single write.
        commandBuffer[0] = 124;
        commandBuffer[1] = 0;
        commandBuffer[2] = 4;
        commandBuffer[3] = (byte) 0xA1;
        commandBuffer[4] = (byte) 0xA2;
        commandBuffer[5] = (byte) 0xA3;
        commandBuffer[6] = (byte) 0xA4;

        // The current setting is saved so the finally block can restore it on every path,
        // exceptions included.
        final boolean isAutoConnect = readerService.getAutoConnect();
        if (isAutoConnect) {
            // Auto-connect stays off through the first wait and the disconnect; it is switched on
            // only after the disconnect completes.
            readerService.setAutoConnect(false);
        }

        try {
            if (writeBytes(commandBuffer, 0, 3 + 4) == 0) {
                // Wait for 24 seconds
                int count = 0;
                // A fixed 24-second wait in twelve 2-second steps. Progress is count / 2, so 0
                // after the first step and 6 after the last.
                do {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) { }

                    count += 1;
                    listener.upgradeProgress(count / 2);
                } while (count < 12);

                // Disconnect from the reader
                readerService.disconnect();

                // Wait to be disconnected
                do {
                    // Polls every 3 seconds until the state reads 0. This loop has no upper limit,
                    // and an interrupt only cuts one sleep short.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) { }
                } while (readerService.getConnectionState() != 0);

                // Enabled unconditionally before the reconnect poll; the finally block later
                // restores whatever setting was saved.
                readerService.setAutoConnect(true);

                // Wait to be connected
                count = 0;
                // Up to 20 polls two seconds apart, about 40 seconds, ending early once the state
                // is 2. Progress 6 + count / 2 runs from 6 to 16. If the state never reaches 2,
                // the loop simply ends and res stays 0.
                do {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) { }

                    count += 1;
                    listener.upgradeProgress(6 + count / 2);
                } while (readerService.getConnectionState() != 2
                        && count < 20);

                // Wait for 2 seconds
                for (int i = 0; i < 2; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) { }

                    // Two final one-second waits report 16 and 18, so the caller's 20 follows in
                    // order.
                    listener.upgradeProgress(16 + (i << 1));
                }
            } else {
                res = -1;
            }
        } catch (final Exception e) {
            // Catches every exception, RemoteException included, so a failure during the restart
            // is only logged and res stays 0.
            Log.d("ObsaraManager", "SetToBootloaderPlatform2 error: " + e.getMessage());
        } finally {
            readerService.setAutoConnect(isAutoConnect);
        }

        return res;
    }

    /**
     * Asks the reader for its battery state in the framing that matches the model. Returns 0, -1
     * for a missing, short or mismatched reply, or -2 when the level byte is below 25 while bit 0
     * of the flag byte is clear. Callers treat both negative results as BATTERY_TOO_LOW.
     */
    private int checkDeviceState() throws RemoteException {
        int res = 0;

        // Models other than 9 use three-byte framing. The reply is a three-byte header plus two
        // data bytes: flags at index 3 and level at index 4.
        if (readerService.getModel() != 9) {
            // Query battery level
            commandBuffer[0] = '`';
            commandBuffer[1] = 0;
            commandBuffer[2] = 0;
            readerService.rawWrite(commandBuffer, 0, 3);

            // Read battery level
            if ((readBytes(commandBuffer, 0, 3 + 2, 1000) != 3 + 2)
                    || (commandBuffer[0] != '`')) {
                res = -1;
            } else if (((commandBuffer[3] & 0x01) == 0) && (commandBuffer[4] < 25)) {
                // For example, flags 0x00 with level 20 gives -2, while flags 0x01 with level 20
                // passes, as does any level of 25 or more.
                res = -2;
            }
        } else {
            // Query battery level
            commandBuffer[0] = 2;
            // Model 9 uses four-byte framing. Its reply puts the level at index 4 and the flags at
            // index 5.
            commandBuffer[1] = 120;
            commandBuffer[2] = 0;
            commandBuffer[3] = 0;
            readerService.rawWrite(commandBuffer, 0, 4);

            // Read battery level
            if ((readBytes(commandBuffer, 0, 4 + 2, 1000) != 4 + 2)
                    || (commandBuffer[0] != 2)
                    || (commandBuffer[1] != 120)) {
                res = -1;
            } else if (((commandBuffer[5] & 0x01) == 0) && (commandBuffer[4] < 25)) {
                res = -2;
            }
        }

        return res;
    }

    /**
     * Appends one block of incoming bytes to receiveBuffer under the instance lock; it is the only
     * code that adds to the queue. A block that does not fit in the remaining space is dropped
     * whole: with 990 bytes queued, a 20-byte block is discarded and receivedCount stays 990.
     */
    public final void onReceivedData(final byte[] data) {
        synchronized (this) {
            if (data.length <= (receiveBuffer.length - receivedCount)) {
                System.arraycopy(data, 0, receiveBuffer, receivedCount, data.length);
                receivedCount += data.length;
            }
        }
    }

    /**
     * Waits up to timeoutInMs for at least readSize queued bytes, then moves up to readSize bytes
     * from the front of receiveBuffer into readBytes at startIndex. Returns -1 if nothing is
     * queued when the wait ends. Otherwise it returns the number copied, which is less than
     * readSize after a timeout, so callers compare it with the size they need.
     */
    private int readBytes(final byte[] readBytes, final int startIndex, final int readSize, final int timeoutInMs) {
        int res = -1;
        final long startTime = System.currentTimeMillis();

        // Polls in 200 ms steps without the lock, so the wait can overrun the timeout by up to one
        // step. Bytes arriving beyond readSize stay queued for the next call.
        while ((receivedCount < readSize) && ((System.currentTimeMillis()) < startTime + timeoutInMs)) {
            try {
                Thread.sleep(200);
            } catch (final InterruptedException e) {
                // The interrupt flag is restored and waiting stops at once; whatever is already
                // queued is still returned.
                Thread.currentThread().interrupt();
                break;
            }
        }
        synchronized (this) {
            if (receivedCount == 0) {
                res = -1;
            } else {
                // Example: with 7 bytes queued and readSize 5, five bytes are copied,
                // receivedCount drops to 2, and the last two bytes move to indices 0 and 1.
                res = Math.min(receivedCount, readSize);
                if (res > 1) {
                    System.arraycopy(receiveBuffer, 0, readBytes, startIndex, res);
                    receivedCount -= res;
                    System.arraycopy(receiveBuffer, res, receiveBuffer, 0, receivedCount);
                } else {
                    // A single byte is handled on its own path, with the same effect as the copy
                    // above.
                    final byte b = receiveBuffer[0];
                    receivedCount--;
                    System.arraycopy(receiveBuffer, 1, receiveBuffer, 0, receivedCount);
                    readBytes[startIndex] = b;
                }
            }
        }

        return res;
    }

    /**
     * Returns the service's rawWrite result, which callers treat as success only when it is 0, or
     * -3 when the remote call throws. A remote failure during a transfer therefore becomes a step
     * error code rather than an exception.
     */
    private int writeBytes(final byte[] writeBytes, final int offset, final int writeSize) {
        int res = -3;

        try {
            res = readerService.rawWrite(writeBytes, offset, writeSize);
        } catch (final RemoteException e) {}

        return res;
    }
}
