/*
 * Reads buffered upload data out of a barcode reader through an IObsaraReaderService, using two
 * separate byte protocols: one for model 9 readers and one for every other recognised model. Each
 * public method switches the service into raw mode, writes commands with writeRawCommand and
 * collects replies with readWithTimeout, which drains bytes that the host pushes in through
 * onReceivedData. Replies overwrite commandBuffer, the same array that held the outgoing command,
 * so each step reads its reply only after its write. The model 9 path first reads the firmware
 * version and uses the result to pick one-byte or two-byte block addresses.
 * GetBufferedDataQuantityFromOrKan and readOrKanBlocks then count and fetch the blocks.
 */
package com.obsara.android.baracodamanager;

import android.os.RemoteException;

/**
 * This class provide a simple way to manage 'Upload' function with readers.
 */
public class UploadTool {

    /**
     * Filled at the end by onReceivedData and emptied from the front by readWithTimeout;
     * receivedCount marks how many leading bytes are valid.
     */
    private final byte[] receiveBuffer = new byte[4000];
    /**
     * Holds each outgoing command and then the reply read back into it, so any byte checked after
     * a read is reply data, not the command sent.
     */
    private final byte[] commandBuffer = new byte[4000];
    /**
     * Volatile so that the polling loop in readWithTimeout, which checks it outside the lock, sees
     * counts added by onReceivedData on another thread.
     */
    private volatile int receivedCount = 0;
    private IObsaraReaderService readerService;
    /**
     * True only while UploadBufferedDataFromOrKan runs, so that GetBufferedDataQuantityFromOrKan
     * reuses firmwareVersion instead of sending its own version request in the middle of an
     * upload.
     */
    private boolean uploadInProgress;
    /**
     * Compared with 240102 to choose between one-byte and two-byte block addresses; a negative
     * error code from readFirmwareVersion falls below that value and selects the one-byte
     * protocol.
     */
    private int firmwareVersion;

    /**
     * Constructor
     * @param service reader service
     */
    public UploadTool(IObsaraReaderService service) {
        this.readerService = service;
    }

    /**
     * Read upload data from a reader other than orKan
     * Do not work with orKan. @see UploadBufferedDataFromOrKan
     * @param uploadedData data read from upload will be inserted on this buffer
     * @return 0 if success. Otherwise gives the error code
     * @throws IllegalStateException if reader is an orKan
     */
    public int UploadBufferedData(StringBuffer uploadedData) throws IllegalStateException {

        final int RETURN_OTHER_CONNECTION_IN_PROGRESS = -100;
        final int RETURN_ERROR_CANNOT_CHANGE_MODE = -101;

        final int RETURN_COMMAND_FAILED = -1;
        final int RETURN_ANSWER_INCORRECT = -2;
        final int RETURN_ANSWER_ERROR_PACKET = -3;
        final int RETURN_ERROR_READING_ANSWER = -4;
        final int RETURN_ERROR_BAD_ACK = -5;
        final int RETURN_ERROR_WITH_END_ANSWER = -6;
        final int RETURN_ERROR_BAD_QUANTITY_ON_END_COMMAND = -7;
        final int RETURN_ERROR_END_COMMAND_FAILED = -8;
        final int RETURN_ERROR_END_ANSWER_TIMEOUT = -9;
        final int RETURN_ERROR_COMMAND_FAILED = -10;
        final int RETURN_ERROR_BAD_QUANTITY = -11;
        final int RETURN_ERROR_BAD_DATA_LENGTH = -12;

        // Every branch below assigns result, so this starting value is never what gets returned.
        int result = RETURN_OTHER_CONNECTION_IN_PROGRESS;

        try {
            // Only RemoteException is caught here, so the IllegalStateException for model 9 or
            // model 0 reaches the caller, while a service failure becomes -100.
            if (readerService.getModel() == 9) { // orKan
                throw new IllegalStateException("This method cannot be used on orKan. Please use UploadBufferedDataFromOrKan instead");
            } else if (readerService.getModel() == 0) { // unknown model
                throw new IllegalStateException("Reader model not recognized.");
            }
        } catch (RemoteException ex) {
            return RETURN_OTHER_CONNECTION_IN_PROGRESS;
        }
        int block, status, quantity;

        // Called before raw mode is switched on here, because GetBufferedDataQuantity turns raw
        // mode on itself and off again before it returns.
        int rawDataQuantity = GetBufferedDataQuantity();
        if (rawDataQuantity == 0) {
            result = 0; // no upload data
        } else if (rawDataQuantity < 0) {
            result = RETURN_COMMAND_FAILED;
        } else {

            try {
                // Raw mode stays on from this point until the setRawMode(false) at the end, which
                // runs on every path after this one.
                readerService.setRawMode(true);
            } catch (RemoteException ex) {
                return RETURN_OTHER_CONNECTION_IN_PROGRESS;
            }

            // Send start command. (CE:00:02:02:00)
            commandBuffer[0] = (byte) 0xCE;
            commandBuffer[1] = 0;
            commandBuffer[2] = 2;
            commandBuffer[3] = 2;
            commandBuffer[4] = 0;
            // writeRawCommand returns 0 only when the service accepted the five bytes; any other
            // value skips the whole transfer and gives -2, but raw mode is still switched off
            // below.
            if (writeRawCommand(commandBuffer, 5) == 0) {

                // -- Start the blocks downloading. --
                //
                // Packet structure :
                //      Status (0x32 to 0x35)
                //      Data Length (MSB - LSB)
                //      Data Block
                //
                // Packets with status 0x33 or 0x35 are acknowledged.
                //

                block = 0;
                // Starts nonzero so that the first acknowledged packet is always appended; after
                // that packet it stays 0 and previousStatus decides.
                status = (byte) 1;
                byte previousStatus = (byte) 0;
                // Three-byte acknowledgement; the first two bytes are fixed and the third is
                // refilled for each packet before it is sent.
                byte[] acknowledge = new byte[3];

                acknowledge[0] = (byte) 0x06;
                acknowledge[1] = (byte) 0x01;

                result = 0;
                // block counts only packets that were appended, so repeated acknowledged packets
                // do not advance the loop.
                while (block < rawDataQuantity) {
                    // The header read passes offset 3 - quantity so partial reads add up: if the
                    // first read returns 2 bytes, the next one asks for 1 byte at offset 2.
                    quantity = 3;
                    do {
                        int read = readWithTimeout(commandBuffer, 3 - quantity, quantity, 7000);
                        // readWithTimeout returns -1 when nothing arrived within 7000 ms; that
                        // leaves quantity above zero and produces the error below.
                        if (read <= 0) {
                            break;
                        }
                        quantity -= read;
                    } while (quantity > 0);

                    // The first header byte must lie in 0x32..0x35; anything else, or a header
                    // shorter than three bytes, ends the loop with -3.
                    if (quantity > 0 || commandBuffer[0] < 0x32 || commandBuffer[0] > 0x35) {
                        result = RETURN_ANSWER_ERROR_PACKET;
                        break;
                    }

                    // Only status 0x33 and 0x35 need an acknowledgement; 0x32 and 0x34 do not.
                    boolean needAcknowledge = (commandBuffer[0] != 0x32) && (commandBuffer[0] != 0x34);
                    // Big-endian length from header bytes 1 and 2; for example 0x01 and 0x2C give
                    // 256 + 44 = 300.
                    int dataLength = ((commandBuffer[1] & 0xFF) << 8) + ((commandBuffer[2] & 0xFF));
                    // Lengths over 3997 are rejected so that the payload read below stays inside
                    // the 4000-byte commandBuffer.
                    if (dataLength > 3997) {
                        result = RETURN_ERROR_BAD_DATA_LENGTH;
                        break;
                    }

                    // Reads the payload from offset 0, over the header, in pieces of at most 200
                    // bytes: a length of 300 reads 200 at offset 0 and then 100 at offset 200.
                    quantity = dataLength;
                    do {
                        int read;
                        if (quantity < 200) {
                            read = readWithTimeout(commandBuffer, dataLength - quantity, quantity, 7000);
                        } else {
                            read = readWithTimeout(commandBuffer, dataLength - quantity, 200, 7000);
                        }
                        if (read <= 0) {
                            break;
                        }
                        quantity -= read;
                    } while (quantity > 0);

                    // A short payload, after a timeout or a read of nothing, ends the loop with
                    // -4.
                    if (quantity > 0) {
                        result = RETURN_ERROR_READING_ANSWER;
                        break;
                    }

                    if (needAcknowledge) {
                        // The payload read has replaced the header, so commandBuffer[0] here is
                        // the first payload byte, and that byte is echoed in the acknowledgement.
                        acknowledge[2] = commandBuffer[0];
                        if (writeRawCommand(acknowledge, 3) != 0) {
                            result = RETURN_ERROR_BAD_ACK;
                            break;
                        }
                        // First acknowledged packet: appended without comparing to previousStatus,
                        // and status is cleared so later packets take the next branch.
                        if (status != 0) {
                            status = 0;
                            block++;

                            // copy block To uploadedData
                            for (int i = 1; i < dataLength; i++) {
                                uploadedData.append((char) commandBuffer[i]);
                            }
                            uploadedData.append('\n');
                        } else if (previousStatus != commandBuffer[0]) {
                            block++;

                            // copy block To uploadedData
                            for (int i = 1; i < dataLength; i++) {
                                uploadedData.append((char) commandBuffer[i]);
                            }
                            uploadedData.append('\n');
                        }

                        // Remembers the marker byte for the repeat check on the next acknowledged
                        // packet.
                        previousStatus = commandBuffer[0];
                    } else {
                        // Packets that need no acknowledgement are appended in full from index 0
                        // and always counted.
                        block++;
                        // copy block To uploadedData
                        for (int i = 0; i < dataLength; i++) {
                            uploadedData.append((char) commandBuffer[i]);
                        }
                        uploadedData.append('\n');
                    }
                }

                // Wait the return command
                quantity = readWithTimeout(commandBuffer, 0, 5, 3000);
                // This step also runs after the loop has stopped on an error; then block is below
                // rawDataQuantity, so the result set here and below replaces the loop's error
                // code.
                if ((quantity != 5) || commandBuffer[0] != (byte) 0xCE || commandBuffer[1] != 0 || commandBuffer[2] != 2 || commandBuffer[3] != 2 || commandBuffer[4] != 1) {
                    result = RETURN_ERROR_WITH_END_ANSWER;
                } else {

                    // Send the final command. Transmitt the reception state.
                    commandBuffer[0] = (byte) 0xCE;
                    commandBuffer[1] = 0;
                    commandBuffer[2] = 3;
                    commandBuffer[3] = 4;
                    commandBuffer[4] = 0;

                    // The sixth byte of the final command reports the outcome: 0 when fewer blocks
                    // were taken than announced, 1 when the counts match.
                    if (block != rawDataQuantity) {
                        commandBuffer[5] = 0;
                        if (writeRawCommand(commandBuffer, 6) != 0) {
                            result = RETURN_ERROR_BAD_QUANTITY_ON_END_COMMAND;
                        } else if (readWithTimeout(commandBuffer, 0, 5, 3000) != 5) {
                            result = RETURN_ERROR_END_COMMAND_FAILED;
                        } else if (block != rawDataQuantity) {
                            result = RETURN_ERROR_END_ANSWER_TIMEOUT;
                        }
                    } else {
                        // Matching counts: the result stays 0 unless the write fails (-10) or the
                        // reply is not five bytes (-11).
                        commandBuffer[5] = 1;
                        if (writeRawCommand(commandBuffer, 6) != 0) {
                            result = RETURN_ERROR_COMMAND_FAILED;
                        } else if (readWithTimeout(commandBuffer, 0, 5, 3000) != 5) {
                            result = RETURN_ERROR_BAD_QUANTITY;
                        }
                    }
                }
            } else {
                result = RETURN_ANSWER_INCORRECT;
            }

            // A failure to leave raw mode replaces whatever result the transfer produced with
            // -101.
            try {
                readerService.setRawMode(false);
            } catch (RemoteException ex) {
                result = RETURN_ERROR_CANNOT_CHANGE_MODE;
            }
        }
        return result;
    }

    /**
     * Read upload data from orKan
     * Only work with orKan. @see UploadBufferedData
     * @param uploadedData data read from upload will be inserted on this buffer.
     * @param devAddr address of the block to read. Can be 0x00 or 0x0000 depending on the orKan firmware.
     *                @see GetBufferedDataQuantityFromOrKan to get valid devAddr from connected reader.
     *                Can be -1 to get all blocks.
     * @return 0 if success. Otherwise gives the error code
     * @throws IllegalStateException if reader is not an orKan
     */
    public int UploadBufferedDataFromOrKan(StringBuffer uploadedData, int devAddr) throws IllegalStateException {
        final int RETURN_OTHER_CONNECTION_IN_PROGRESS = -100; // -ERR_IO_ERROR
        final int RETURN_ERROR_CANNOT_CHANGE_MODE = -101;

        try {
            // Any model other than 9 throws here, so the model 0 branch that follows is never
            // reached.
            if (readerService.getModel() != 9) { // orKan
                throw new IllegalStateException("This method must be used on orKan. Please use UploadBufferedData instead");
            } else if (readerService.getModel() == 0) { // unknown model
                throw new IllegalStateException("Reader model not recognized.");
            } else {
                try {
                    // Raw mode must be on before readFirmwareVersion, which sends its request
                    // through writeRawCommand.
                    readerService.setRawMode(true);
                } catch (RemoteException ex) {
                    return RETURN_OTHER_CONNECTION_IN_PROGRESS;
                }
            }
        } catch (RemoteException ex) {
            return RETURN_OTHER_CONNECTION_IN_PROGRESS;
        }

        // Stored in the field so that readOrKanBlocks and the quantity queries made during this
        // upload use the same protocol choice.
        firmwareVersion = readFirmwareVersion();
        // While this flag is set, GetBufferedDataQuantityFromOrKan skips its own version request;
        // it is cleared on every return path through endOrKanUpload or the end of this method.
        uploadInProgress = true;

        int addr;
        int rawDataQuantity;
        int quantity;

        // Below this version, block addresses are a single byte; from it on, they take two bytes
        // in every command and reply.
        if (firmwareVersion < 240102) {

            rawDataQuantity = 0;

            // For a single address, the quantity is read first: none ends the upload with 0, and
            // any error with -1, each after leaving raw mode; -101 if raw mode cannot be turned
            // off.
            if (devAddr != -1) {
                rawDataQuantity = GetBufferedDataQuantityFromOrKan(devAddr);

                if (rawDataQuantity == 0) {
                    return endOrKanUpload() ? 0 : RETURN_ERROR_CANNOT_CHANGE_MODE;
                }
                if (rawDataQuantity < 0) {
                    return endOrKanUpload() ? -1 : RETURN_ERROR_CANNOT_CHANGE_MODE;
                }
            }

            // With devAddr -1 the reader's block list is requested and each block with data is
            // read in turn.
            if (devAddr == -1) {
                commandBuffer[0] = 0x02;
                commandBuffer[1] = (byte) 0x85;
                commandBuffer[2] = 0x00;
                commandBuffer[3] = 0x00;

                if (writeRawCommand(commandBuffer, 4) == 0) {

                    // The four-byte reply header must repeat the first two command bytes; bytes 2
                    // and 3 give the length of the list that follows.
                    if (readWithTimeout(commandBuffer, 0, 4, 3000) == 4
                            && commandBuffer[0] == 0x02 && commandBuffer[1] == (byte) 0x85) {

                        int readDeviceQuantity = ((commandBuffer[2] & 0xFF) << 8) + (commandBuffer[3] & 0xFF);
                        if (readWithTimeout(commandBuffer, 0, readDeviceQuantity, 3000) == readDeviceQuantity) {

                            // The first list byte is the number of entries; each entry is read
                            // starting at index 1.
                            byte[] addressList = new byte[commandBuffer[0] & 0xFF];
                            rawDataQuantity = 0;
                            addr = 1;

                            // Each entry is an address byte, a length byte, then that many bytes
                            // that are skipped: with addr 1 and a length byte of 3, the next entry
                            // starts at 2 + 3 + 1 = 6.
                            for (int i = 0; i < addressList.length; i++) {
                                addressList[i] = commandBuffer[addr];
                                addr++;
                                addr += (commandBuffer[addr] & 0xFF) + 1;
                            }

                            quantity = 0;

                            // Blocks reporting no data are skipped; the first block whose read
                            // returns nonzero stops the loop, and that code becomes the result.
                            for (int j = 0; j < addressList.length; j++) {
                                int newQuantity = GetBufferedDataQuantityFromOrKan(addressList[j] & 0xFF);
                                if (newQuantity > 0) {
                                    quantity = readOrKanBlocks(uploadedData, addressList[j] & 0xFF, newQuantity);
                                    if (quantity != 0) {
                                        break;
                                    }
                                }
                            }
                            // 0 after all blocks were read, otherwise the error code from the
                            // block that failed.
                            rawDataQuantity = quantity;
                        } else {
                            // -3 for a short list body, -2 for a bad list header, -1 when the list
                            // request could not be written.
                            rawDataQuantity = -3;
                        }
                    } else {
                        rawDataQuantity = -2;
                    }
                } else {
                    rawDataQuantity = -1;
                }
            } else {
                // Reads the single requested block, using the count fetched above.
                rawDataQuantity = readOrKanBlocks(uploadedData, devAddr, rawDataQuantity);
            }
        } else {

            rawDataQuantity = 0;
            if (devAddr != -1) {
                rawDataQuantity = GetBufferedDataQuantityFromOrKan(devAddr);

                if (rawDataQuantity == 0) {
                    return endOrKanUpload() ? 0 : RETURN_ERROR_CANNOT_CHANGE_MODE;
                }
                if (rawDataQuantity < 0) {
                    return endOrKanUpload() ? -1 : RETURN_ERROR_CANNOT_CHANGE_MODE;
                }
            }

            if (devAddr == -1) {
                commandBuffer[0] = 0x02;
                commandBuffer[1] = (byte) 0x85;
                commandBuffer[2] = 0x00;
                commandBuffer[3] = 0x00;

                if (writeRawCommand(commandBuffer, 4) == 0) {

                    if (readWithTimeout(commandBuffer, 0, 4, 3000) == 4
                            && commandBuffer[0] == 0x02 && commandBuffer[1] == (byte) 0x85) {

                        int readDeviceQuantity = ((commandBuffer[2] & 0xFF) << 8) + (commandBuffer[3] & 0xFF);
                        if (readWithTimeout(commandBuffer, 0, readDeviceQuantity, 3000) == readDeviceQuantity) {

                            // Same flow as above, but addresses are two bytes wide and are kept as
                            // ints.
                            int[] addressList = new int[commandBuffer[0] & 0xFF];
                            rawDataQuantity = 0;
                            addr = 1;

                            // Each entry is a big-endian two-byte address, one byte the code does
                            // not read, a length byte, then that many skipped bytes: from addr 1
                            // the length byte sits at 4, and a length of 2 puts the next entry at
                            // 4 + 2 + 1 = 7.
                            for (int i = 0; i < addressList.length; i++) {
                                addressList[i] = ((commandBuffer[addr] & 0xFF) << 8) + (commandBuffer[addr + 1] & 0xFF);
                                addr += 3;
                                addr += (commandBuffer[addr] & 0xFF) + 1;
                            }

                            quantity = 0;

                            for (int j = 0; j < addressList.length; j++) {
                                int newQuantity = GetBufferedDataQuantityFromOrKan(addressList[j]);
                                if (newQuantity > 0) {
                                    quantity = readOrKanBlocks(uploadedData, addressList[j], newQuantity);
                                    if (quantity != 0) {
                                        break;
                                    }
                                }
                            }
                            rawDataQuantity = quantity;
                        } else {
                            rawDataQuantity = -3;
                        }
                    } else {
                        rawDataQuantity = -2;
                    }
                } else {
                    rawDataQuantity = -1;
                }
            } else {
                rawDataQuantity = readOrKanBlocks(uploadedData, devAddr, rawDataQuantity);
            }
        }

        // Cleared before leaving raw mode, so a failing setRawMode still leaves the flag off.
        uploadInProgress = false;

        try {
            readerService.setRawMode(false);
        } catch (RemoteException ex) {
            return RETURN_ERROR_CANNOT_CHANGE_MODE;
        }

        // 0 when everything was read, otherwise the negative code from the step that failed.
        return rawDataQuantity;
    }

    /**
     * Get data from one OrKan block.
     *
     * @param uploadedData    output upload data
     * @param deviceAddress   address of the block to read
     * @param rawDataQuantity number of data to read from the block
     * @return 0 if success. Otherwise gives the error code
     * @throws IllegalStateException if reader is not an orKan
     */
    private int readOrKanBlocks(StringBuffer uploadedData, int deviceAddress, int rawDataQuantity) throws IllegalStateException {

        int quantity;
        int finalLength;
        final int RETURN_OTHER_CONNECTION_IN_PROGRESS = -100;
        final int RETURN_ERROR_INCORRECT_ANSWER = -2;
        final int RETURN_ERROR_READING_ANSWER = -3;

        try {
            // RemoteException during the model check gives -100; any model other than 9 throws.
            if (readerService.getModel() != 9) { // orKan
                throw new IllegalStateException("This method must be used on orKan. Please use UploadBufferedData instead");
            }
        } catch (RemoteException ex) {
            return RETURN_OTHER_CONNECTION_IN_PROGRESS;
        }

        if (firmwareVersion < 240102) {

            // Opens the block in one-byte address form; the reply must repeat the header, echo the
            // address at index 5 and carry 1 at index 6.
            commandBuffer[0] = 2;
            commandBuffer[1] = 110;
            commandBuffer[2] = 0;
            commandBuffer[3] = 2;
            commandBuffer[4] = 1;
            commandBuffer[5] = (byte) deviceAddress;

            if (writeRawCommand(commandBuffer, 6) != 0) {
                return -1;
            }

            quantity = readWithTimeout(commandBuffer, 0, 7, 5000);
            if ((quantity == 7) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 110) && (commandBuffer[2] == (byte) 0) && (commandBuffer[3] == (byte) 3) && (commandBuffer[5] == (byte) deviceAddress) && (commandBuffer[6] == (byte) 1)) {

                // Reads exactly rawDataQuantity blocks, each framed by a four-byte header.
                finalLength = 0;
                for (int block = 0; block < rawDataQuantity; block++) {

                    // Fewer than four header bytes gives -3; a first byte other than 0, or a
                    // second byte other than 50 or 52, gives -4.
                    if (readWithTimeout(commandBuffer, 0, 4, 3000) != 4) {
                        finalLength = RETURN_ERROR_READING_ANSWER;
                        break;
                    } else if ((commandBuffer[0] != 0) || ((commandBuffer[1] != 50) && (commandBuffer[1] != 52))) {
                        finalLength = -4;
                        break;
                    }

                    // Big-endian block length; a length larger than commandBuffer gives -4 before
                    // any payload read.
                    int length = ((commandBuffer[2] & 0xFF) << 8) + (commandBuffer[3] & 0xFF);
                    if (length > commandBuffer.length) {
                        finalLength = -4;
                        break;
                    }
                    // Unlike UploadBufferedData, each piece must arrive in full: a short final
                    // piece gives -5 and a short 200-byte piece gives -6.
                    int quantityToRead = length;
                    // a failed read stops reading the blocks
                    do {
                        int read;

                        if (quantityToRead < 200) {
                            read = readWithTimeout(commandBuffer, length - quantityToRead, quantityToRead, 3000);
                            if (read != quantityToRead) {
                                finalLength = -5;
                                break;
                            }
                        } else {
                            read = readWithTimeout(commandBuffer, length - quantityToRead, 200, 3000);
                            if (read != 200) {
                                finalLength = -6;
                                break;
                            }
                        }

                        quantityToRead -= read;
                    } while (quantityToRead > 0);
                    // Any block error stops further blocks, but the close command below is still
                    // sent.
                    if (finalLength != 0) {
                        break;
                    }

                    // The whole block, from index 0, is appended as chars, followed by a newline.
                    for (int i = 0; i < length; i++) {
                        uploadedData.append((char) commandBuffer[i]);
                    }
                    uploadedData.append('\n');
                }

                // Closes the block; the command differs from the open command only in byte 4 (2
                // instead of 1) and an extra trailing 1.
                commandBuffer[0] = 2;
                commandBuffer[1] = 110;
                commandBuffer[2] = 0;
                commandBuffer[3] = 3;
                commandBuffer[4] = 2;
                commandBuffer[5] = (byte) deviceAddress;
                commandBuffer[6] = 1;

                // A failed write of the close command returns -7 and drops any block error
                // recorded above.
                if (writeRawCommand(commandBuffer, 7) != 0) {
                    return -7;
                }

                quantity = readWithTimeout(commandBuffer, 0, 7, 3000);
                // A valid close reply returns the block result (0 or a block error); any other
                // reply returns -8.
                if ((quantity == 7) && (commandBuffer[0] == 2) && (commandBuffer[1] == 110) && (commandBuffer[2] == 0) && (commandBuffer[3] == 3) && (commandBuffer[5] == (byte) deviceAddress) && (commandBuffer[6] == (byte) 1)) {
                    return finalLength;
                }
                return -8;
            } else {
                // The open reply did not match, so no block was read and no close command is sent.
                return RETURN_ERROR_INCORRECT_ANSWER;
            }
        } else {

            // Two-byte address form, high byte first: address 258 is sent as 258 >> 8 = 1 and 258
            // % 256 = 2.
            commandBuffer[0] = 2;
            commandBuffer[1] = 110;
            commandBuffer[2] = 0;
            commandBuffer[3] = 3;
            commandBuffer[4] = 1;
            commandBuffer[5] = (byte) (deviceAddress >> 8);
            commandBuffer[6] = (byte) (deviceAddress % 256);

            if (writeRawCommand(commandBuffer, 7) != 0) {
                return -1;
            }

            quantity = readWithTimeout(commandBuffer, 0, 8, 5000);
            // The reply is eight bytes here: both address bytes echoed at indices 5 and 6 and a 1
            // at index 7.
            if ((quantity == 8) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 110) && (commandBuffer[2] == (byte) 0) && (commandBuffer[3] == (byte) 4) && (commandBuffer[5] == (byte) (deviceAddress >> 8)) && (commandBuffer[6] == (byte) (deviceAddress % 256)) && (commandBuffer[7] == (byte) 1)) {

                finalLength = 0;
                for (int block = 0; block < rawDataQuantity; block++) {

                    if (readWithTimeout(commandBuffer, 0, 4, 3000) != 4) {
                        finalLength = RETURN_ERROR_READING_ANSWER;
                        break;
                    } else if ((commandBuffer[0] != 0) || ((commandBuffer[1] != 50) && (commandBuffer[1] != 52))) {
                        finalLength = -4;
                        break;
                    }

                    int length = ((commandBuffer[2] & 0xFF) << 8) + (commandBuffer[3] & 0xFF);
                    if (length > commandBuffer.length) {
                        finalLength = -4;
                        break;
                    }
                    int quantityToRead = length;
                    // a failed read stops reading the blocks
                    do {
                        int read;

                        if (quantityToRead < 200) {
                            read = readWithTimeout(commandBuffer, length - quantityToRead, quantityToRead, 3000);
                            if (read != quantityToRead) {
                                finalLength = -5;
                                break;
                            }
                        } else {
                            read = readWithTimeout(commandBuffer, length - quantityToRead, 200, 3000);
                            if (read != 200) {
                                finalLength = -6;
                                break;
                            }
                        }
                        quantityToRead -= read;
                    } while (quantityToRead > 0);
                    if (finalLength != 0) {
                        break;
                    }

                    for (int i = 0; i < length; i++) {
                        uploadedData.append((char) commandBuffer[i]);
                    }
                    uploadedData.append('\n');
                }

                // Close command in two-byte form, again differing from the open command in byte 4
                // and the trailing 1.
                commandBuffer[0] = 2;
                commandBuffer[1] = 110;
                commandBuffer[2] = 0;
                commandBuffer[3] = 4;
                commandBuffer[4] = 2;
                commandBuffer[5] = (byte) (deviceAddress >> 8);
                commandBuffer[6] = (byte) (deviceAddress % 256);
                commandBuffer[7] = 1;

                if (writeRawCommand(commandBuffer, 8) != 0) {
                    return -7;
                }

                quantity = readWithTimeout(commandBuffer, 0, 8, 3000);
                // Under this protocol the close reply is read but the return value is finalLength
                // whatever the reply holds.
                if ((quantity == 8) && (commandBuffer[0] == 2) && (commandBuffer[1] == 110) && (commandBuffer[2] == 0) && (commandBuffer[3] == 4) && (commandBuffer[5] == (byte) (deviceAddress >> 8)) && (commandBuffer[6] == (byte) (deviceAddress % 256))) {
                    // the end answer does not change the result
                }
            } else {
                // Open reply mismatch: -2, and no close command is sent.
                return RETURN_ERROR_INCORRECT_ANSWER;
            }
        }

        return finalLength;
    }

    /**
     * Compute the raw quantity that can be retrieved from the reader
     * Do not work with orKan. @see GetBufferedDataQuantityFromOrKan
     *
     * @return the buffered data quantity if positive. Otherwise gives the error code
     * @throws IllegalStateException if reader is an orKan
     */
    public int GetBufferedDataQuantity() throws IllegalStateException {
        final int RETURN_OTHER_CONNECTION_IN_PROGRESS = -100;
        final int RETURN_ERROR_CANNOT_CHANGE_MODE = -101;
        final int RETURN_COMMAND_FAILED = -1;
        final int RETURN_ANSWER_INCORRECT = -2;
        final int RETURN_ANSWER_ERROR_PACKET = -3;

        int quantity, finalLength;

        try {
            // Only model 9 is rejected here; model 0 is not checked in this method.
            if (readerService.getModel() == 9) { // orKan
                throw new IllegalStateException("This method cannot be used on orKan. Please use GetBufferedDataQuantityFromOrKan instead");
            }
        } catch (RemoteException ex) {
            return RETURN_OTHER_CONNECTION_IN_PROGRESS;
        }

        // Clean the buffer data
        while ((quantity = readWithTimeout(commandBuffer, 0, 100, 300)) > 0) {
            // nothing
        }

        // The loop above drained any stale bytes, 100 at a time with 300 ms waits, until
        // readWithTimeout returned -1, so the replies read below start clean.
        try {
            readerService.setRawMode(true);
        } catch (RemoteException ex) {
            return RETURN_OTHER_CONNECTION_IN_PROGRESS;
        }

        // Send check command. (CE:00:02:00:00)
        commandBuffer[0] = (byte) 0xCE;
        commandBuffer[1] = 0;
        commandBuffer[2] = 2;
        commandBuffer[3] = 0;
        commandBuffer[4] = 0;
        // A failed write still reaches the setRawMode(false) below, so raw mode is always left
        // after this point.
        if (writeRawCommand(commandBuffer, 5) != 0) {
            finalLength = RETURN_COMMAND_FAILED;
        } else {
            // if received what we are waiting, we can calculate the number of bufferd data
            quantity = readWithTimeout(commandBuffer, 0, 5, 3000);
            // The reply must be five bytes starting with 0xCE, and byte 2 must be 2 or 4; byte 2
            // then chooses between no data and a count that follows.
            if ((quantity != 5) || ((commandBuffer[0] != (byte) 0xCE) || ((commandBuffer[2] != 2) && (commandBuffer[2] != 4)))) {
                finalLength = RETURN_ANSWER_INCORRECT;
            } else {

                // Byte 2 equal to 4 means a further seven bytes follow, which carry the count.
                if (commandBuffer[2] == 4) {
                    // if received what we are waiting, we can calculate the number of bufferd data
                    quantity = readWithTimeout(commandBuffer, 0, 7, 3000);
                    // A short seven-byte read, or both byte 0 and byte 2 being zero, counts as a
                    // bad packet (-3).
                    if ((quantity != 7) || ((commandBuffer[0] == 0) && (commandBuffer[2] == 0))) {
                        finalLength = RETURN_ANSWER_ERROR_PACKET;
                    } else {
                        // Big-endian count from the first two bytes: 0x00 and 0x0A give 10.
                        finalLength = ((commandBuffer[0] & 0xFF) << 8) + (commandBuffer[1] & 0xFF);
                    }
                } else {
                    // Byte 2 equal to 2 means the reader has nothing buffered.
                    finalLength = 0;
                }
            }
        }

        try {
            // Raw mode is switched off on every path, which is why UploadBufferedData switches it
            // on again after calling this.
            readerService.setRawMode(false);
        } catch (RemoteException ex) {
            return RETURN_ERROR_CANNOT_CHANGE_MODE;
        }

        return finalLength;
    }

    /**
     * Compute the raw quantity that can be retrieved from OrKan
     * Only work with orKan. @see GetBufferedDataQuantity
     *
     * @param devAddr address of the the OrKan block. Pass -1 to get all blocks data quantity.
     * @return the buffered data quantity if positive. Otherwise gives the error code
     * @throws IllegalStateException if reader is not an orKan
     */
    public int GetBufferedDataQuantityFromOrKan(int devAddr) throws IllegalStateException {
        final int RETURN_OTHER_CONNECTION_IN_PROGRESS = -100;
        final int RETURN_ERROR_CANNOT_CHANGE_MODE = -101;
        final int RETURN_COMMAND_FAILED = -1;
        final int RETURN_ANSWER_INCORRECT = -2;
        final int RETURN_ANSWER_ERROR_PACKET = -3;
        final int RETURN_ERROR_READING_BLOCKLIST = -4;
        final int RETURN_ERROR_READING_QUANTITY = -5;
        final int RETURN_ERROR_COMMAND_FAILED = -6;
        final int RETURN_ERROR_INCORRECT_ANSWER = -7;

        int quantity, rawDataQuantity, addr;
        boolean localRawMode;

        try {
            if (readerService.getModel() != 9) { // orKan
                throw new IllegalStateException("This method must be used on orKan. Please use GetBufferedDataQuantity instead");
            }
        } catch (RemoteException ex) {
            return RETURN_OTHER_CONNECTION_IN_PROGRESS;
        }

        // Clean the buffer data
        while ((quantity = readWithTimeout(commandBuffer, 0, 100, 300)) > 0) {
            // nothing
        }

        try {
            // Records whether raw mode was already on, as it is during
            // UploadBufferedDataFromOrKan, so that only a mode switched on here is switched off at
            // the end.
            localRawMode = readerService.getRawMode();
            if (!localRawMode) {
                readerService.setRawMode(true);
            }
        } catch (RemoteException ex) {
            return RETURN_OTHER_CONNECTION_IN_PROGRESS;
        }

        // Outside an upload, the version is read again on each call; during an upload the cached
        // value keeps the protocol the same.
        if (!uploadInProgress) {
            firmwareVersion = readFirmwareVersion();
        }

        if (firmwareVersion < 240102) {

            // communication protocol for orKan with firmware version below 240102

            if (devAddr == -1) {
                // devAddr == -1 means we want to upload a complete list of bloc. orKan give us blockList
                commandBuffer[0] = 2;
                // Asks for the block list; the reply header gives the list length in bytes 2 and
                // 3.
                commandBuffer[1] = (byte) 0x85;
                commandBuffer[2] = 0;
                commandBuffer[3] = 0;

                if (writeRawCommand(commandBuffer, 4) != 0) {
                    rawDataQuantity = RETURN_COMMAND_FAILED;
                } else {

                    quantity = readWithTimeout(commandBuffer, 0, 4, 3000);
                    if ((quantity == 4) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 0x85)) {

                        // The list is read into commandBuffer from offset 0; its first byte is the
                        // entry count.
                        int length = ((commandBuffer[2] & 0xFF) << 8) + (commandBuffer[3] & 0xFF);
                        if (readWithTimeout(commandBuffer, 0, length, 3000) == length) {
                            byte[] addressList = new byte[commandBuffer[0] & 0xFF];
                            rawDataQuantity = 0;
                            addr = 1;

                            // Same one-byte entry layout as UploadBufferedDataFromOrKan: address
                            // byte, length byte, then that many skipped bytes.
                            for (int i = 0; i < addressList.length; i++) {
                                addressList[i] = commandBuffer[addr];
                                addr++;
                                addr += (commandBuffer[addr] & 0xFF) + 1;
                            }

                            // Sends one quantity query per address and adds up the counts; any
                            // failed write or bad reply replaces the sum with an error and stops.
                            for (int j = 0; j < addressList.length; j++) {

                                // Quantity query in one-byte address form: it differs from the
                                // open command in readOrKanBlocks in having 0 instead of 1 at byte
                                // 4.
                                commandBuffer[0] = 2;
                                commandBuffer[1] = 0x6e;
                                commandBuffer[2] = 0x00;
                                commandBuffer[3] = 2;
                                commandBuffer[4] = 0;
                                commandBuffer[5] = addressList[j];

                                if (writeRawCommand(commandBuffer, 6) != 0) {
                                    rawDataQuantity = RETURN_ERROR_READING_BLOCKLIST;
                                    break;
                                }

                                quantity = readWithTimeout(commandBuffer, 0, 8, 3000);
                                if ((quantity == 8) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 0x6e) && (commandBuffer[2] == (byte) 0) && (commandBuffer[3] == (byte) 4)) {
                                    // The count is big-endian in reply bytes 6 and 7; blocks
                                    // holding 3 and 5 entries give a total of 8.
                                    rawDataQuantity += ((commandBuffer[6] & 0xFF) << 8) + (commandBuffer[7] & 0xFF);
                                } else {
                                    rawDataQuantity = RETURN_ERROR_READING_QUANTITY;
                                    break;
                                }
                            }
                        } else {
                            rawDataQuantity = RETURN_ANSWER_ERROR_PACKET;
                        }
                    } else {
                        rawDataQuantity = RETURN_ANSWER_INCORRECT;
                    }
                }
            } else {

                // we ask directly for a specified block address
                commandBuffer[0] = 2;
                commandBuffer[1] = 0x6e;
                commandBuffer[2] = 0x00;
                commandBuffer[3] = 2;
                commandBuffer[4] = 0;
                // Single address: one query, whose eight-byte reply carries the count in bytes 6
                // and 7.
                commandBuffer[5] = (byte) devAddr;

                if (writeRawCommand(commandBuffer, 6) != 0) {
                    rawDataQuantity = RETURN_ERROR_COMMAND_FAILED;
                } else {
                    quantity = readWithTimeout(commandBuffer, 0, 8, 3000);
                    // The reply check covers only the first four bytes; the echoed address is not
                    // compared.
                    if ((quantity == 8) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 0x6e) && (commandBuffer[2] == (byte) 0) && (commandBuffer[3] == (byte) 4)) {
                        rawDataQuantity = ((commandBuffer[6] & 0xFF) << 8) + (commandBuffer[7] & 0xFF);
                    } else {
                        rawDataQuantity = RETURN_ERROR_INCORRECT_ANSWER;
                    }
                }
            }
        } else {
            // communication protocol for orKan from firmware version 240102
            if (devAddr == -1) {
                // devAddr == -1 means we want to upload a complete list of bloc. orKan give us blockList
                commandBuffer[0] = 2;
                commandBuffer[1] = (byte) 0x85;
                commandBuffer[2] = 0;
                commandBuffer[3] = 0;

                if (writeRawCommand(commandBuffer, 4) != 0) {
                    rawDataQuantity = RETURN_COMMAND_FAILED;
                } else {

                    quantity = readWithTimeout(commandBuffer, 0, 4, 3000);
                    if ((quantity == 4) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 0x85)) {

                        int length = ((commandBuffer[2] & 0xFF) << 8) + (commandBuffer[3] & 0xFF);
                        if (readWithTimeout(commandBuffer, 0, length, 3000) == length) {
                            // Two-byte addresses, parsed with the same layout as the two-byte list
                            // in UploadBufferedDataFromOrKan.
                            int[] addressList = new int[commandBuffer[0] & 0xFF];
                            rawDataQuantity = 0;
                            addr = 1;

                            for (int i = 0; i < addressList.length; i++) {
                                addressList[i] = ((commandBuffer[addr] & 0xFF) << 8) + (commandBuffer[addr + 1] & 0xFF);
                                addr += 3;
                                addr += (commandBuffer[addr] & 0xFF) + 1;
                            }

                            for (int j = 0; j < addressList.length; j++) {

                                commandBuffer[0] = 2;
                                commandBuffer[1] = 0x6e;
                                commandBuffer[2] = 0x00;
                                commandBuffer[3] = 3;
                                commandBuffer[4] = 0;
                                // Address split high byte first, like the open command in
                                // readOrKanBlocks.
                                commandBuffer[5] = (byte) (addressList[j] >> 8);
                                commandBuffer[6] = (byte) (addressList[j] % 256);

                                if (writeRawCommand(commandBuffer, 7) != 0) {
                                    rawDataQuantity = RETURN_ERROR_READING_BLOCKLIST;
                                    break;
                                }

                                quantity = readWithTimeout(commandBuffer, 0, 8, 3000);
                                if ((quantity == 8) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 0x6e) && (commandBuffer[2] == (byte) 0) && (commandBuffer[3] == (byte) 4)) {
                                    rawDataQuantity += ((commandBuffer[6] & 0xFF) << 8) + (commandBuffer[7] & 0xFF);
                                } else {
                                    rawDataQuantity = RETURN_ERROR_READING_QUANTITY;
                                    break;
                                }
                            }
                        } else {
                            rawDataQuantity = RETURN_ANSWER_ERROR_PACKET;
                        }
                    } else {
                        rawDataQuantity = RETURN_ANSWER_INCORRECT;
                    }
                }
            } else {
                // we ask directly for a specified block address
                commandBuffer[0] = 2;
                commandBuffer[1] = 0x6e;
                commandBuffer[2] = 0x00;
                commandBuffer[3] = 3;
                commandBuffer[4] = 0;
                // Single address in two-byte form; the reply handling matches the one-byte case.
                commandBuffer[5] = (byte) (devAddr >> 8);
                commandBuffer[6] = (byte) (devAddr % 256);

                if (writeRawCommand(commandBuffer, 7) != 0) {
                    rawDataQuantity = RETURN_ERROR_COMMAND_FAILED;
                } else {
                    quantity = readWithTimeout(commandBuffer, 0, 8, 3000);
                    if ((quantity == 8) && (commandBuffer[0] == (byte) 2) && (commandBuffer[1] == (byte) 0x6e) && (commandBuffer[2] == (byte) 0) && (commandBuffer[3] == (byte) 4)) {
                        rawDataQuantity = ((commandBuffer[6] & 0xFF) << 8) + (commandBuffer[7] & 0xFF);
                    } else {
                        rawDataQuantity = RETURN_ERROR_INCORRECT_ANSWER;
                    }
                }
            }
        }

        // Leaves raw mode only if this call switched it on; a failure there returns -101 in place
        // of the count.
        if (!localRawMode) {
            try {
                readerService.setRawMode(false);
            } catch (RemoteException ex) {
                return RETURN_ERROR_CANNOT_CHANGE_MODE;
            }
        }

        return rawDataQuantity;
    }

    /**
     * Stores data received from the reader for later reading.
     *
     * @param data data received from the reader.
     */
    public void onReceivedData(byte[] data) {
        // Synchronized together with the copy in readWithTimeout, so that appending and removing
        // bytes never interleave.
        synchronized (this) {
            // A chunk is stored only if all of it fits in the free space; otherwise the whole
            // chunk is discarded and receivedCount is unchanged.
            if (data.length <= (receiveBuffer.length - receivedCount)) {
                System.arraycopy(data, 0, receiveBuffer, receivedCount, data.length);
                receivedCount += data.length;
            }
        }
    }

    /**
     * Read the data received from rawWrite through onReceivedData with a timeout
     *
     * @param buffer    buffer used to copy read data
     * @param offset    offset of buffer
     * @param quantity  number of data to read
     * @param timeoutMs timeout in ms
     * @return -1 if no data was received. the number of copied data otherwise.
     */
    private int readWithTimeout(byte[] buffer, int offset, int quantity, int timeoutMs) {
        // Polls every 200 ms until at least quantity bytes are buffered or timeoutMs has passed;
        // then returns whatever is there, possibly fewer bytes than asked for.
        long t1 = System.currentTimeMillis();
        while (receivedCount < quantity && System.currentTimeMillis() < t1 + timeoutMs) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, then returns what is already
                // buffered.
                Thread.currentThread().interrupt();
                break;
            }
        }
        synchronized (this) {
            // -1 only when nothing at all is buffered; callers treat any value of 0 or less as no
            // data.
            if (receivedCount == 0) {
                return -1; // no data
            }
            // Copies at most quantity bytes from the front, then shifts the rest down: with 5
            // buffered and quantity 3, bytes 0-2 are returned and bytes 3-4 move to 0-1.
            int readCount = Math.min(receivedCount, quantity);
            if (readCount > 1) {
                System.arraycopy(receiveBuffer, 0, buffer, offset, readCount);
                receivedCount -= readCount;
                System.arraycopy(receiveBuffer, readCount, receiveBuffer, 0, receivedCount);
            } else { // copy only one byte
                byte data = receiveBuffer[0];
                receivedCount -= 1;
                System.arraycopy(receiveBuffer, 1, receiveBuffer, 0, receivedCount);
                buffer[offset] = data;
            }
            return readCount;
        }
    }

    /**
     * Send a command without frame to the reader
     *
     * @param data   array of data to send to the reader
     * @param length number of data to send to the reader
     * @return 0 if message sent
     */
    private int writeRawCommand(byte[] data, int length) {
        final int ERR_IO_ERROR = -3;
        int ret;

        try {
            // Returns whatever rawWrite returns; callers treat only 0 as sent.
            ret = readerService.rawWrite(data, 0, length);
        } catch (RemoteException ex) {
            // A service failure becomes -3, which callers handle like any other nonzero write
            // result.
            ret = ERR_IO_ERROR;
        }
        return ret;
    }

    /**
     * Ends an orKan upload: clears the upload flag and leaves raw mode.
     *
     * @return true if raw mode was turned off
     */
    private boolean endOrKanUpload() {
        // Shared exit for the early returns in UploadBufferedDataFromOrKan, keeping the flag and
        // raw mode consistent with its normal end.
        uploadInProgress = false;
        try {
            readerService.setRawMode(false);
            return true;
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * Retrieves the reader's firmware version.
     *
     * @return the digits of the firmware version as a number, or a negative error code.
     */
    private int readFirmwareVersion() {
        final int RETURN_COMMAND_FAILED = -1;
        final int RETURN_ANSWER_INCORRECT = -2;
        final int RETURN_ERROR_READING_ANSWER = -3;

        int quantity, finalVersion;
        // A local buffer keeps commandBuffer unchanged, but the reply still comes through the
        // shared receiveBuffer, and raw mode must already be on.
        byte[] buffer = new byte[100];

        buffer[0] = 0;
        buffer[1] = 118;
        buffer[2] = 0;
        buffer[3] = 0;

        if (writeRawCommand(buffer, 4) != 0) {
            finalVersion = RETURN_COMMAND_FAILED;
        } else {

            quantity = readWithTimeout(buffer, 0, 4, 3000);

            // The reply header must start with 0 and 118; bytes 2 and 3 give the length of the
            // text that follows.
            if ((quantity != 4) || (buffer[0] != 0) || (buffer[1] != 118)) {
                finalVersion = RETURN_ANSWER_INCORRECT;
            } else {

                int length = ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
                // The body is read into the same 100-byte buffer, so lengths over 100 are rejected
                // before reading.
                if (length < 0 || length > buffer.length) {
                    return RETURN_ERROR_READING_ANSWER;
                }
                // The text overwrites the header from offset 0 and must arrive in full, or -3 is
                // returned.
                quantity = readWithTimeout(buffer, 0, length, 3000);

                if (quantity != length) {
                    finalVersion = RETURN_ERROR_READING_ANSWER;
                } else {

                    // the version digits follow "_v"
                    int start = new String(buffer, 0, length).indexOf("_v") + 2;
                    finalVersion = 0;

                    // Collects every ASCII digit from start to the end and skips everything else:
                    // text ending "_v1.2.3" gives 123.
                    for (int i = start; i < length; i++) {
                        if (buffer[i] != '.' && buffer[i] >= 48 && buffer[i] <= 57) {
                            finalVersion *= 10;
                            finalVersion += buffer[i] - 48;
                        }
                    }
                }
            }
        }

        return finalVersion;
    }

}
