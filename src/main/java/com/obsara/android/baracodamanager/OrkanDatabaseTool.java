/*
 * Copies SQLite database files between the device and a reader reached through
 * IObsaraReaderService, and lists or deletes databases held on the reader. Each public method
 * checks for connection state 2 and model 9, then runs a private exchange helper that returns 0 or
 * a negative step code, which the public method turns into an exception. Packets are byte 6, a
 * command byte, a two-byte big-endian payload length, then the payload. Requests go out through
 * writeBytes, and replies arrive via onReceivedData into mReceiveBuffer and are drained by
 * readBytes. mCommandBuffer holds each request and then its reply, so exchanges run one at a time.
 */
package com.obsara.android.baracodamanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class OrkanDatabaseTool {
    
    /**
     * The service is kept for every later call and is not checked here, so a null service fails
     * only when a public method first queries it.
     */
    public OrkanDatabaseTool(IObsaraReaderService service) {
        mService = service;
    }
    
    //----------------------------------------------------------------------------------------------------------
    public void exportDatabaseToReader(File databaseFile) throws NullPointerException, IllegalStateException, IllegalArgumentException, IOException {
        // Sends databaseFile to the reader in four stages: check the connection, read the schema
        // locally, check name lengths, then replace any same-named database on the reader and
        // upload the file while raw mode is on.
        if (databaseFile == null)
            throw new NullPointerException("databaseFile parameter is null.");

        // Any connection state other than 2 or any model other than 9 is rejected before a byte is
        // sent, and a RemoteException from either query is reported as IllegalStateException.
        try {
            if (mService.getConnectionState() != 2)
                throw new IllegalStateException("The orKan reader is not connected.");

            if (mService.getModel() != 9)
                throw new IllegalStateException("Incorrect reader model.");
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not connect to Obsara service.");
        }
        
        // Extract information from database
        String databaseName = null;
        String databaseVersion = null;
        HashMap<String, String[]> databaseTables = new HashMap<String, String[]>();
        SQLiteDatabase db = null;
        try {
            // The file is opened read-only; a file SQLite cannot open or read raises
            // SQLiteException, which becomes IllegalArgumentException below.
            db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // getVersion reads SQLite's user_version, which is sent to the reader as decimal text,
            // so 3 becomes "3".
            databaseVersion = String.format("%d", db.getVersion());
            
            // Internal sqlite_ tables and Android's android_metadata table are left out, so only
            // the user's own tables are described to the reader.
            Cursor cTables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
            try {
                for (cTables.moveToFirst(); !cTables.isAfterLast(); cTables.moveToNext()) {
                    // Each table is queried only for its column names; its rows are never read,
                    // and the cursor is closed before the next table.
                    Cursor cTable = db.query(cTables.getString(cTables.getColumnIndex("name")), null, null, null, null, null, null);
                    String[] columns;
                    try {
                        columns = cTable.getColumnNames();
                    } finally {
                        cTable.close();
                    }
                    // The map's iteration order later decides the order in which tables are sent
                    // to the reader.
                    databaseTables.put(cTables.getString(cTables.getColumnIndex("name")), columns);
                }
            } finally {
                cTables.close();
            }
        } catch (SQLiteException e) {
            throw new IllegalArgumentException("Database format incorrect.");
        } finally {
            // The database is closed on success and on failure; sendDatabaseToReader later reads
            // the same file again as raw bytes.
            if (db != null)
                db.close();
        }
        
        // Check database name
        String filename = databaseFile.getName();
        int dotIndex = filename.lastIndexOf('.');
        // The reader-side name is the file name without its last extension: "stock.db" gives
        // "stock", "a.b.db" gives "a.b", and a name with no dot is used unchanged.
        databaseName = (dotIndex >= 0) ? filename.substring(0, dotIndex) : filename;
        // The 40-character limit on the name, each table and each column is checked before raw
        // mode is entered, so a rejected file sends nothing to the reader.
        if (databaseName.length() > 40)
            throw new IllegalArgumentException(String.format("Database name too long: %s.", databaseName));
        
        // Check table names
        for (String tableName : databaseTables.keySet()) {
            if (tableName.length() > 40)
                throw new IllegalArgumentException(String.format("Table name too long: %s.", tableName));
            // Check column names
            for (String columnName : databaseTables.get(tableName)) {
                if (columnName.length() > 40)
                    throw new IllegalArgumentException(String.format("Column name too long: %s.", columnName));
            }
        }

        // Send database to the reader
        try {
            // Raw mode is switched on and leftover input is then drained: each readBytes call
            // takes up to 100 stale bytes and waits at most 250 ms, and the loop stops once it
            // returns -1 for an empty buffer, so an old reply cannot be read as the answer to the
            // next request.
            try {
                mService.setRawMode(true);
            } catch (RemoteException e) { }

            // Clear input buffer
            while (readBytes(mCommandBuffer, 0, 100, 250) > 0);
            
            // Check if database exists
            if (databaseExists(databaseName)) {
                // Delete database on the reader
                sendDeleteDatabase(databaseName);
            }

            // Send the database
            int status = sendDatabaseToReader(databaseName, databaseVersion, databaseTables, databaseFile);
            // Any nonzero upload code, -1 to -9, becomes an IOException carrying that code.
            if (status != 0)
                throw new IOException("Error communicating with the reader: " + status);
        } finally {
            // Raw mode is switched off whether the upload succeeded or threw, and a
            // RemoteException here is ignored.
            try {
                mService.setRawMode(false);
            } catch (RemoteException e1) { }
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public void importDatabaseFromReader(String databaseName, File outputFile) throws NullPointerException, IllegalStateException, IOException {
        // Fetches databaseName from the reader into outputFile after the same connection and model
        // checks as the export.
        if (databaseName == null)
            throw new NullPointerException("databaseName parameter is null.");
        
        if (outputFile == null)
            throw new NullPointerException("outputFile parameter is null.");

        try {
            if (mService.getConnectionState() != 2)
                throw new IllegalStateException("The orKan reader is not connected.");

            if (mService.getModel() != 9)
                throw new IllegalStateException("Incorrect reader model.");
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not connect to Obsara service.");
        }

        // Receive database from the reader
        try {
            // Raw mode is turned on, and stale input is then drained in the same way as in
            // exportDatabaseToReader, before the first request goes out.
            try {
                mService.setRawMode(true);
            } catch (RemoteException e) { }
            
            // Clear input buffer
            while (readBytes(mCommandBuffer, 0, 100, 250) > 0);
            
            // Receive the database
            int status = receiveDatabaseFromReader(databaseName, outputFile);
            if (status != 0) {
                // -100 is the code receiveDatabaseFromReader returns when the reader reports the
                // name as absent, so only that case becomes IllegalArgumentException; outputFile
                // has already been created by then.
                if (status == -100)
                    throw new IllegalArgumentException("Error: specified database does not exist.");
                throw new IOException("Error communicating with the reader: " + status);
            }
        } finally {
            // Raw mode is cleared even when the receive throws.
            try {
                mService.setRawMode(false);
            } catch (RemoteException e1) { }
        }
    }
    
    //----------------------------------------------------------------------------------------------------------
    public void listDatabases(Vector<String> databaseNames) throws  NullPointerException, IllegalStateException, IOException {
        // Appends the reader's database names to the caller's vector, which is not cleared first,
        // so existing entries stay in it.
        if (databaseNames == null)
            throw new NullPointerException("databaseNames parameter is null.");

        try {
            if (mService.getConnectionState() != 2)
                throw new IllegalStateException("The orKan reader is not connected.");

            if (mService.getModel() != 9)
                throw new IllegalStateException("Incorrect reader model.");
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not connect to Obsara service.");
        }

        // Fill names vector 
        int status = readDatabaseNames(databaseNames);
        // Any nonzero code, -1 to -4, becomes IOException; names parsed before a -4 stop remain in
        // the vector.
        if (status != 0)
            throw new IOException("Error communicating with the reader: " + status);
    }

    //----------------------------------------------------------------------------------------------------------
    public void deleteDatabase(String databaseName) throws  NullPointerException, IllegalStateException, IOException {
        // Removes databaseName from the reader without first checking that it exists.
        if (databaseName == null)
            throw new NullPointerException("databaseName parameter is null.");

        try {
            if (mService.getConnectionState() != 2)
                throw new IllegalStateException("The orKan reader is not connected.");

            if (mService.getModel() != 9)
                throw new IllegalStateException("Incorrect reader model.");
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not connect to Obsara service.");
        }

        // Delete database on the reader
        int status = sendDeleteDatabase(databaseName);
        // Codes -1 to -3 mean the exchange itself failed; the reply's payload is discarded, so a
        // refusal by the reader is not seen here.
        if (status != 0)
            throw new IOException("Error communicating with the reader: " + status);
    }
    
    
    /**
     * Set once in the constructor; every state query, raw-mode switch and write goes through it.
     */
    private IObsaraReaderService mService;

    /**
     * Incoming bytes queued by onReceivedData and consumed from the front by readBytes; at most
     * 5000 bytes can wait here at once.
     */
    private byte[] mReceiveBuffer = new byte[5000];
    /**
     * Holds each outgoing packet and is then overwritten by its reply; a 4000-byte data chunk plus
     * its 5-byte header fits within its 5000 bytes.
     */
    private byte[] mCommandBuffer = new byte[5000];
    /**
     * Count of valid bytes at the start of mReceiveBuffer; it changes only under this object's
     * lock and is volatile so the polling loop in readBytes sees new arrivals without taking the
     * lock.
     */
    private volatile int mReceivedCount = 0;
    
    //----------------------------------------------------------------------------------------------------------
    private int readDatabaseNames(Vector<String> databaseNames) {
        // Sends the list request with an empty payload and parses the reply payload: a count byte,
        // then for each name a length byte and that many bytes. For the payload 2, 3,'a','b','c',
        // 1,'x' of length 7 it adds "abc" and "x". It returns 0, -1 when the write fails, -2 for a
        // bad header, -3 for a short payload or -4 for a malformed one.
        int status = 0;
        
        // Request the list of databases
        mCommandBuffer[0] = 6;   // Reserved
        mCommandBuffer[1] = -122;  // Command: list databases
        mCommandBuffer[2] = 0;     // Length MSB
        mCommandBuffer[3] = 0;     // Length LSB
        if (writeBytes(mCommandBuffer, 4) != 0) {
            status = -1;
        }
        // Read reply
        else {
            // Read packet's beginning
            if (readBytes(mCommandBuffer, 0, 4, 3000) != 4 || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -122)) {
                status = -2;
            }
            // Read remaining packet
            else {
                // The header's last two bytes are the big-endian payload length, masked to 0 to
                // 65535, so 0x01, 0x2C gives 300.
                int length = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                // The payload is read over the header at offset 0, so from here index 0 holds the
                // name count.
                if (readBytes(mCommandBuffer, 0, length, 3000) != length) {
                    status = -3;
                }
                // Fill database names vector
                else {
                    int count = mCommandBuffer[0];
                    int pos = 1;
                    for (int i=0; i<count; i++) {
                        // Parsing stops with -4 when the count promises more names than the
                        // payload holds, or when a length byte is negative or runs past the end of
                        // the payload.
                        if (pos >= length) {
                            status = -4;
                            break;
                        }
                        int len = mCommandBuffer[pos];
                        if (len < 0 || pos + 1 + len > length) {
                            status = -4;
                            break;
                        }
                        // Names are decoded with the platform's default charset.
                        String name = new String(mCommandBuffer, pos+1, len);
                        databaseNames.add(name);
                        pos += 1 + len;
                    }
                }
            }
        }
        
        return status;
    }

    //----------------------------------------------------------------------------------------------------------
    private boolean databaseExists(String databaseName) throws IOException, NullPointerException {
        // Fetches the reader's full name list and compares it exactly and case-sensitively; a
        // failed list raises IOException rather than returning false.
        if (databaseName == null)
            throw new NullPointerException("DatabaseName parameter is null.");
        
        Vector<String> databaseNames = new Vector<String>();
        
        // Fill names vector
        int status = readDatabaseNames(databaseNames);
        if (status != 0)
            throw new IOException("Error communicating with the reader: " + status);
        
        // Look for specified database name
        for (String name : databaseNames)
            if (name.compareTo(databaseName) == 0)
                return true;

        return false;
    }

    //----------------------------------------------------------------------------------------------------------
    private int sendDeleteDatabase(String databaseName) {
        // Name bytes use the default charset, and the payload is one length byte plus the name, so
        // "stock" sends 6, -120, 0, 6, 5 and then five name bytes, ten bytes in all.
        int status = 0;
        byte[] buffer = databaseName.getBytes();
        
        // Send delete request
        mCommandBuffer[0] = 6;   // Reserved
        mCommandBuffer[1] = -120;  // Command: delete database
        mCommandBuffer[2] = 0;     // Length MSB
        mCommandBuffer[3] = (byte)(buffer.length + 1);     // Length LSB
        mCommandBuffer[4] = (byte)buffer.length;
        System.arraycopy(buffer, 0, mCommandBuffer, 5, buffer.length);
        if (writeBytes(mCommandBuffer, buffer.length + 5) != 0) {
            status = -1;
        }
        // Read reply
        else {
            // Read packet's beginning
            if (readBytes(mCommandBuffer, 0, 4, 3000) != 4 || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -120)) {
                status = -2;
            }
            // Read remaining packet
            else {
                int length = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                if (readBytes(mCommandBuffer, 0, length, 3000) != length)
                    status = -3;
            }
        }
        
        return status;
    }

    //----------------------------------------------------------------------------------------------------------
    private int sendDatabaseToReader(String databaseName, String databaseVersion, HashMap<String, String[]> databaseTables, File databaseFile) throws IOException {
        // Read database file content
        int length = (int)databaseFile.length();
        // The whole file is loaded into memory at the size File.length reports, using a single
        // read call.
        byte[] buffer = new byte[length];
        FileInputStream ifs = new FileInputStream(databaseFile);
        ifs.read(buffer);
        ifs.close();
        
        // Send database
        int status = 0;

        // Send packet with the new database info
        mCommandBuffer[0] = 6;   // Reserved
        // The first packet carries phase byte 0 at index 4 plus the metadata; its length bytes are
        // filled in only after all fields have been laid out.
        mCommandBuffer[1] = -128;  // Command: send new database
        mCommandBuffer[4] = 0;
        
        // Fields from index 5 are tag, length, value: E0 name, E1 version, E4 three-byte size, E2
        // table count, then for each table E3 name and E5 column count, then E6 and the name for
        // each column. The whole packet must fit within the 5000-byte buffer.
        int pos = 5;
        // Add name field
        byte[] buffer1 = databaseName.getBytes();
        mCommandBuffer[pos++] = (byte)0xE0;     // Sub-command: new database name
        mCommandBuffer[pos++] = (byte)buffer1.length;               // Length
        System.arraycopy(buffer1, 0, mCommandBuffer, pos, buffer1.length);
        pos += buffer1.length;

        // Add version field
        buffer1 = databaseVersion.getBytes();
        mCommandBuffer[pos++] = (byte)0xE1;     // Sub-command: database version
        mCommandBuffer[pos++] = (byte)buffer1.length;               // Length
        System.arraycopy(buffer1, 0, mCommandBuffer, pos, buffer1.length);
        pos += buffer1.length;

        // Add file size field
        mCommandBuffer[pos++] = (byte)0xE4;     // Sub-command: file size
        // The file size is sent big-endian in three bytes, so 70000 (0x011170) gives 0x01, 0x11,
        // 0x70; sizes above 16,777,215 do not fit.
        mCommandBuffer[pos++] = (byte)((length >> 16) %256);        // Length MSB
        mCommandBuffer[pos++] = (byte)((length >> 8) %256);         // Length
        mCommandBuffer[pos++] = (byte)((length) %256);              // Length LSB
        
        // Add tables field
        Set<String> tableNames = databaseTables.keySet();
        mCommandBuffer[pos++] = (byte)0xE2;     // Sub-command: tables
        // The table count, each column count and each name length are each cast to a single byte.
        mCommandBuffer[pos++] = (byte)tableNames.size();            // Number of tables

        // Add tables and columns fields
        Iterator<String> iter = tableNames.iterator();
        while (iter.hasNext()) {
            String tableName = iter.next();
            
            // Add Table name field
            mCommandBuffer[pos++] = (byte)0xE3;                     // Sub-command: table name
            byte[] buffer2 = tableName.getBytes();
            mCommandBuffer[pos++] = (byte)buffer2.length;           // Length
            System.arraycopy(buffer2, 0, mCommandBuffer, pos, buffer2.length);
            pos += buffer2.length;
            
            // Get columns
            String[] columnNames = databaseTables.get(tableName);

            // Add Columns field
            mCommandBuffer[pos++] = (byte)0xE5;                     // Sub-command: columns
            mCommandBuffer[pos++] = (byte)columnNames.length;       // Number of columns

            // Add Columns
            for (String columnName : columnNames) {
                // Add column name field
                mCommandBuffer[pos++] = (byte)0xE6;                     // Sub-command: column name
                buffer2 = columnName.getBytes();
                mCommandBuffer[pos++] = (byte)buffer2.length;           // Length
                System.arraycopy(buffer2, 0, mCommandBuffer, pos, buffer2.length);
                pos += buffer2.length;
            }
        }
        
        // Set length
        mCommandBuffer[2] = (byte)((pos-4)/256);
        mCommandBuffer[3] = (byte)((pos-4)%256);
        
        // Send the packet 
        if (writeBytes(mCommandBuffer, pos) != 0) {
            status = -1;
        }
        // Read reply
        else {
            // Read packet's beginning
            if (readBytes(mCommandBuffer, 0, 4, 5000) != 4) {
                status = -2;
            }
            // Read the remaining of the packet
            else {
                int replyLength = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                if (readBytes(mCommandBuffer, 4, replyLength, 1000) != replyLength || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -128)
                        || (mCommandBuffer[2] != 0) || (mCommandBuffer[3] != 2) || (mCommandBuffer[4] != 0)
                        || (mCommandBuffer[5] != 1)) {
                    status = -3;
                }
                // Send database data to reader
                else {
                    // Content goes out in chunks of at most 4000 bytes, each led by phase byte 1,
                    // so a 9000-byte file sends 4000, 4000 and 1000. Each chunk waits for its own
                    // acknowledgement, and the first failure ends the loop with -4, -5 or -6.
                    for (int index=0; index < length;) {
                        int bytesToSend = 4000;
                        if ((length - index) < bytesToSend)
                            bytesToSend = length - index;
                        // Create packet
                        mCommandBuffer[0] = 6;   // Reserved
                        mCommandBuffer[1] = -128;  // Command: send database content
                        // The length is the chunk size plus the phase byte, so 4000 gives 4001,
                        // written as 15 and 161.
                        mCommandBuffer[2] = (byte)((bytesToSend+1)/256);
                        mCommandBuffer[3] = (byte)((bytesToSend+1)%256);
                        mCommandBuffer[4] = 1;
                        System.arraycopy(buffer, index, mCommandBuffer, 5, bytesToSend);

                        if (writeBytes(mCommandBuffer, bytesToSend+5) != 0) {
                            status = -4;
                            break;
                        }
                        else {
                            // Read packet's beginning
                            if (readBytes(mCommandBuffer, 0, 4, 5000) != 4) {
                                status = -5;
                                break;
                            }
                            else {
                                // Read the remaining of the packet
                                replyLength = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                                if (readBytes(mCommandBuffer, 4, replyLength, 1000) != replyLength || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -128)
                                    || (mCommandBuffer[2] != 0) || (mCommandBuffer[3] != 2) || (mCommandBuffer[4] != 1)
                                    || (mCommandBuffer[5] != 1)) {
                                    status = -6;
                                    break;
                                }
                            }
                        }
                        index += bytesToSend;
                    }
                    
                    // End data content
                    if (status >= 0) {
                        // Compute checksum
                        long checksum = 0;
                        // The checksum is the sum of all file bytes read as unsigned values, so
                        // the bytes 0x01 and 0xFF sum to 256.
                        for (int i = 0; i < buffer.length; i++)
                            checksum += (buffer[i] & 0xFF);
                        
                        mCommandBuffer[0] = 6;   // Reserved
                        mCommandBuffer[1] = -128;  // Command: send database content
                        mCommandBuffer[2] = 0;
                        mCommandBuffer[3] = 5;
                        mCommandBuffer[4] = 2;
                        // The closing phase 2 packet sends the checksum's low four bytes least
                        // significant first, the reverse of the length fields, so 256 goes out as
                        // 0, 1, 0, 0.
                        mCommandBuffer[5] = (byte)(checksum % 256);
                        mCommandBuffer[6] = (byte)((checksum >> 8) % 256);
                        mCommandBuffer[7] = (byte)((checksum >> 16) % 256);
                        mCommandBuffer[8] = (byte)((checksum >> 24) % 256);
                        
                        if (writeBytes(mCommandBuffer, 9) != 0) {
                            status = -7;
                        }
                        else {
                            // Read packet's beginning
                            if (readBytes(mCommandBuffer, 0, 4, 5000) != 4) {
                                status = -8;
                            }
                            else {
                                // Read the remaining of the packet
                                replyLength = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                                // The final acknowledgement must echo phase 2 followed by 1;
                                // anything else gives -9.
                                if (readBytes(mCommandBuffer, 4, replyLength, 1000) != replyLength || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -128)
                                    || (mCommandBuffer[2] != 0) || (mCommandBuffer[3] != 2) || (mCommandBuffer[4] != 2)
                                    || (mCommandBuffer[5] != 1)) {
                                    status = -9;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Returns 0 on success, or the negative code of the first step that failed, -1 to -9 in
        // sending order.
        return status;
    }

    //----------------------------------------------------------------------------------------------------------
    private int receiveDatabaseFromReader(String databaseName, File outputFile) throws IOException {
        // Runs an existence check with command -126, then three stages with -124: phase 0 to learn
        // the size, repeated phase 1 requests until an empty chunk arrives, and phase 2 to get the
        // reader's checksum. It returns 0, -100 when the name is absent, or a step code from -1 to
        // -15.
        int status = 0;
        
        // Prepare file
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        
        // Ask whether the database exists
        byte[] buffer = databaseName.getBytes();
        // outputFile is already open, and truncated if it existed, so any failure below still
        // leaves an empty or partial file behind.
        mCommandBuffer[0] = 6;   // Reserved
        mCommandBuffer[1] = -126;  // Command: check database
        mCommandBuffer[2] = 0;     // Length MSB
        mCommandBuffer[3] = (byte)(buffer.length + 1);     // Length LSB
        mCommandBuffer[4] = (byte)buffer.length;
        System.arraycopy(buffer, 0, mCommandBuffer, 5, buffer.length);
        if (writeBytes(mCommandBuffer, buffer.length + 5) != 0) {
            status = -1;
        }
        // Read reply
        else {
            // Read packet's beginning
            if (readBytes(mCommandBuffer, 0, 4, 3000) != 4 || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -126)) {
                status = -2;
            }
            // Read remaining packet
            else {
                int length = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                // The existence reply must have a one-byte payload; index 4 is 1 when the database
                // exists, and any other value gives -100.
                if ((readBytes(mCommandBuffer, 4, length, 6000) != length) || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -126)
                    || (mCommandBuffer[2] != 0) || (mCommandBuffer[3] != 1)) {
                    status = -3;
                }
                // Check if requested database is actually available 
                else if (mCommandBuffer[4] != 1) {
                    status = -100;
                }
                // Database exists
                else {
                    // Send packet to obtain the database
                    mCommandBuffer[0] = 6;
                    // The phase 0 request has the single payload byte 0 and asks for the database
                    // description.
                    mCommandBuffer[1] = -124;
                    mCommandBuffer[2] = 0;
                    mCommandBuffer[3] = 1;
                    mCommandBuffer[4] = 0;
                    if (writeBytes(mCommandBuffer, 5) != 0) {
                        status = -4;
                    }
                    else {
                        // Read packet's beginning
                        if (readBytes(mCommandBuffer, 0, 4, 3000) != 4 || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -124)) {
                            status = -5;
                        }
                        // Read remaining of the packet
                        else {
                            int length1 = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                            length = readBytes(mCommandBuffer, 4, length1, 3000);
                            if ((length != length1) || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -124)) {
                                status = -6;
                            }
                            else {
                                // Get Size of the database
                                int size = 0;
                                // Scans the whole reply from index 4 for the tag 0xE2 (read as
                                // -30) and takes the next three bytes as a big-endian size, which
                                // the loop bound keeps inside the reply. A later match overrides
                                // an earlier one, and no match leaves 0, which gives -7; -30, 0,
                                // 1, 0 gives 256.
                                for (int i=0; i<=(length-4); i++) {
                                    if (mCommandBuffer[i+4] == -30)
                                        size = ((mCommandBuffer[i+5] & 0xFF) << 16)
                                                + ((mCommandBuffer[i+6] & 0xFF) << 8)
                                                + (mCommandBuffer[i+7] & 0xFF);
                                }
                                if (size == 0) {
                                    status = -7;
                                }
                                else {
                                    int sizeReceived = 0;
                                    long checksum = 0;

                                    // Receive database parts
                                    do {
                                        // Send packet to obtain the database
                                        mCommandBuffer[0] = 6;
                                        // Each phase 1 request fetches one chunk. A reply carries
                                        // phase 1 at index 4, another byte at index 5, then data
                                        // from index 6, so it holds length minus 2 data bytes; a
                                        // length of 1002 carries 1000.
                                        mCommandBuffer[1] = -124;
                                        mCommandBuffer[2] = 0;
                                        mCommandBuffer[3] = 1;
                                        mCommandBuffer[4] = 1;
                                        if (writeBytes(mCommandBuffer, 5) != 0) {
                                            status = -8;
                                            break;
                                        }
                                        
                                        // Read packet's beginning
                                        if (readBytes(mCommandBuffer, 0, 4, 3000) != 4 || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -124)) {
                                            status = -9;
                                            break;
                                        }
                                        else {
                                            // Read remaining of the packet
                                            length1 = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                                            length = readBytes(mCommandBuffer, 4, length1, 3000);
                                            // A reply of exactly two payload bytes with index 5
                                            // equal to 0 ends the loop without writing; every
                                            // other accepted reply is added to the checksum and
                                            // written.
                                            if ((length != length1) || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -124)
                                                || (mCommandBuffer[4] != 1)) {
                                                status = -10;
                                                break;
                                            }
                                            else {
                                                // Check if it is the last packet
                                                if ((length == 2) && (mCommandBuffer[5] == 0))
                                                    // Last packet reached
                                                    break;
                                                // Write in buffer
                                                for (int i=0; i<(length-2); i++) {
                                                    // Compute checksum
                                                    checksum += (mCommandBuffer[i+6] & 0xFF);
                                                }
                                                // On a write failure the file is closed before the
                                                // IOException propagates to
                                                // importDatabaseFromReader.
                                                try {
                                                    outputStream.write(mCommandBuffer, 6, length-2);
                                                } catch (IOException e) {
                                                    outputStream.close();
                                                    throw e;
                                                }
                                                
                                                // sizeReceived counts only data bytes and must equal
                                                // the size learned in phase 0, otherwise -11.
                                                sizeReceived += (length - 2);
                                            }
                                        }
                                    }
                                    while (true);
                                    
                                    // The total is compared and phase 2 is sent only after the
                                    // loop ends with no error.
                                    if (status >= 0) {
                                        // Check size received
                                        if (sizeReceived != size)
                                            status = -11;
                                        else {
                                            // Send last packet
                                            mCommandBuffer[0] = 6;
                                            mCommandBuffer[1] = -124;
                                            mCommandBuffer[2] = 0;
                                            mCommandBuffer[3] = 1;
                                            // The phase 2 request asks for the reader's checksum,
                                            // and the reply must carry 2 and 1 at indexes 4 and 5.
                                            mCommandBuffer[4] = 2;
                                            if (writeBytes(mCommandBuffer, 5) != 0) {
                                                status = -12;
                                            }
                                            else {
                                                // Read packet's beginning
                                                if (readBytes(mCommandBuffer, 0, 4, 3000) != 4 || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -124)) {
                                                    status = -13;
                                                }
                                                else {
                                                    // Read remaining of the packet
                                                    length1 = ((mCommandBuffer[2] & 0xFF) << 8) + (mCommandBuffer[3] & 0xFF);
                                                    length = readBytes(mCommandBuffer, 4, length1, 3000);
                                                    if ((length != length1) || (mCommandBuffer[0] != 6) || (mCommandBuffer[1] != -124)
                                                        || (mCommandBuffer[4] != 2)  || (mCommandBuffer[5] != 1)) {
                                                        status = -14;
                                                    }
                                                    else {
                                                        // Get checksum
                                                        long receivedCheckSum = (mCommandBuffer[6] & 0xFF)
                                                                + ((mCommandBuffer[7] & 0xFF) << 8)
                                                                + ((mCommandBuffer[8] & 0xFF) << 16)
                                                                + ((mCommandBuffer[9] & 0xFF) << 24);
                                                        // The reader's checksum sits at indexes 6 to 9,
                                                        // least significant first, and must equal the sum of
                                                        // the received data bytes, otherwise -15; the bytes
                                                        // 0, 1, 0, 0 mean 256.
                                                        if (receivedCheckSum != checksum)
                                                            status = -15;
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
        
        
        // Close file
        outputStream.close();
        // outputStream is closed just above on every path that returns from here, whatever the
        // status.
        return status;
    }

    //----------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------
    //
    // DATA RECEIVED CALLBACK
    //
    
    //----------------------------------------------------------------------------------------------------------
    public void onReceivedData(byte[] data) {
        // Appends an incoming chunk under this object's lock, the same lock readBytes takes to
        // consume. A chunk larger than the free space is dropped whole: with 4900 bytes queued, a
        // 150-byte chunk is discarded.
        synchronized (this) {
            if (data.length > mReceiveBuffer.length - mReceivedCount)
                return;
    
            System.arraycopy(data, 0, mReceiveBuffer, mReceivedCount, data.length);
            mReceivedCount += data.length;
        }
    }

    //----------------------------------------------------------------------------------------------------------
    private int readBytes(byte[] data, int offset, int count, int timeout) {
    	// Polls every 100 ms until count bytes are queued or timeout ms have passed, then takes
    	// whatever is queued under the lock.
    	long startTime = System.currentTimeMillis();
    	while (mReceivedCount < count && System.currentTimeMillis() < startTime + timeout) {
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt restores the flag and stops the wait early, and whatever is already
				// queued is still returned.
				Thread.currentThread().interrupt();
				break;
			}
    	}
    	synchronized (this) {
	    	// Returns -1 when nothing arrived; otherwise it returns the number of bytes copied,
	    	// which can be below count, and callers treat any shortfall as a failure. With count 4
	    	// and 3 bytes queued after the timeout, it returns 3.
	    	if (mReceivedCount == 0)
	    		return -1;
	    	
			// The copy is limited by what is queued, by count, and by the room left in data after
			// offset.
			int returnCount = Math.min(Math.min(mReceivedCount, count), data.length - offset);
	
			if (returnCount > 1) {
				System.arraycopy(mReceiveBuffer, 0, data, offset, returnCount);
				mReceivedCount -= returnCount;
				// The remaining bytes are shifted to the front so that the queue starts at index
				// 0.
				System.arraycopy(mReceiveBuffer, returnCount, mReceiveBuffer, 0, mReceivedCount);
			} else {
				// This branch removes exactly one queued byte and stores it at offset.
				byte b = mReceiveBuffer[0];
				mReceivedCount--;
				System.arraycopy(mReceiveBuffer, 1, mReceiveBuffer, 0, mReceivedCount);
				data[offset] = b;
			}
	    	
	    	return returnCount;
    	}
    }
    
    //----------------------------------------------------------------------------------------------------------
    private int writeBytes(byte[] data, int count) {
    	// The result stays -3 when rawWrite throws RemoteException, and otherwise it is rawWrite's
    	// own result; callers treat anything other than 0 as a failed write.
    	int result = -3;
    	try {
			result = mService.rawWrite(data, 0, count);
		} catch (RemoteException e) { }
    	
    	return result;
    }
}
