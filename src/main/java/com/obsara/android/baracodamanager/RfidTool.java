/*
 * Reads and writes RFID tag data through the reader service's raw mode. Each public operation
 * first drains stale bytes, zeroes the shared frameBuffer and switches raw mode on. It then builds
 * a command frame, sends it with writeRawFrame and parses the reply that receiveBytes takes from
 * receiveBuffer. onReceivedData must be fed with the incoming serial bytes, or every reply times
 * out. readerService.getModel() == 9 selects the frame layout the code labels R4; any other model
 * uses the R3 layout. The operations share frameBuffer and the receive queue without a lock around
 * the whole exchange, so only one of them should run at a time.
 */
package com.obsara.android.baracodamanager;

import android.os.RemoteException;

/**
 * <p>
 * This RfidTool allows to read/write blocks on passive RFID tags.<br>
 * To use it in your application, an instance of the {@link IObsaraReaderService} interface is needed.
 */
public class RfidTool
{
	/**
	 * Tag-type codes taken as tagType by ReadTagData and WriteTagData. ReadTagData also returns
	 * one of them when called with TAG_ANY. A TAG_ANY call that finds no tag returns 0, the same
	 * value as TAG_NOT_SUPPORTED.
	 */
	public final static int TAG_NOT_SUPPORTED = 0;
	public final static int TAG_ANY = 1;
	public final static int TAG_MIFARE_ULTRALIGHT = 2;
	public final static int TAG_MIFARE_1K = 3;
	public final static int TAG_MIFARE_4K = 4;
	public final static int TAG_ICODE_SLI = 5;
	public final static int TAG_ICODE_SLIL = 6;
	public final static int TAG_ICODE_SLIS = 7;
	public final static int TAG_IT_HFIPLUSINLAY = 8;
	public final static int TAG_IT_HFIPLUSCHIP = 9;
	public final static int TAG_IT_HFISTD = 10;
	public final static int TAG_IT_HFIPRO = 11;
	public final static int TAG_LRI64 = 12;
	public final static int TAG_LRI2K = 13;
	public final static int TAG_DESFIRE = 14;
	public final static int TAG_MIFARE_ULTRALIGHT_C = 15;
	
    /**
     * Byte queue filled at its end by onReceivedData and emptied from its front by receiveBytes.
     * receivedCount is the number of valid bytes at the start. A chunk that does not fit into the
     * remaining space of the 4000 bytes is dropped.
     */
    private final byte[] receiveBuffer = new byte[4000];
    /**
     * Scratch array used both for the outgoing command and for the parsed reply. The R3 paths
     * store reply headers at 80 and trailers at 3490 so they do not overwrite UID or block data
     * read to the front.
     */
    private final byte[] frameBuffer = new byte[4000];
    /**
     * volatile because the wait loop in receiveBytes reads it outside the lock while
     * onReceivedData updates it on another thread.
     */
    private volatile int receivedCount = 0;
    /**
     * Every operation calls into this service: raw-mode switching, getModel and rawWrite.
     */
    private IObsaraReaderService readerService;

    /**
     * Creates a new {@link RfidTool}
     * 
     * @param readerService The {@link IObsaraReaderService} of the application
     */
    public RfidTool(IObsaraReaderService readerService) {
    	// The reference is stored without a null check, and every public operation dereferences
    	// it.
    	this.readerService = readerService;
    }

    /**
     * Starts RFID data reading attempt for the given parameters.<br>
     * <br>
     * In case of successful attempt, out is filled as follow :<br>
     * <ul>
     * <li>out[0] : UID length (n bytes)
     * <li>out[1-n] : UID
     * <li>out[n+1-...] : data read from the tag
     * </ul>
     * <br>
     * <ul>
     * 	<li>The negative integer responses can vary from : -1 to -102.<br>
     *  <li>With TAG_ANY, a 0 response means that no tag has answered and a positive value is the type of the tag that answered.<br>
     * </ul>
     * <br><b>Remark:</b><br>
     * <b>TAG_MIFARE_ULTRALIGHT_C</b> is only supported on model 9 readers.
     * 
     * @param tagType Type of tag
     * @param startBlock Index of the first block to read (0)
     * @param endBlock Index of the last block to read. If (-1) then read until the last block.
     * @param out Out array to keep the tag data.
     * 
     * @return the result of the reading attempt.
     */
    public int ReadTagData(int tagType, byte startBlock, byte endBlock, byte[] out){
    	int result = 0;

    	// empty input buffer
    	while(receiveBytes(frameBuffer, 0, 100, 300) > 0);	
    	// The drain loop above pulls up to 100 queued bytes per round with a 300 ms wait until a
    	// round returns nothing. This keeps leftovers of an earlier exchange from being parsed as
    	// this reply. Zeroing the frame then leaves every header byte that a branch does not set
    	// at 0.
    	for(int i = 0; i < frameBuffer.length; i++) {
    		frameBuffer[i]=0;
    	}
    	// set raw mode
    	try {
        	// Raw mode must be on before any frame is sent. After it succeeds, result becomes -1,
        	// and it stays -1 when tagType matches no branch. Two examples are TAG_NOT_SUPPORTED,
        	// and TAG_MIFARE_ULTRALIGHT_C on a model other than 9.
        	readerService.setRawMode(true);
			result = -1;
		} catch (RemoteException e) {
			// Returns at once, so no frame is sent and no attempt is made to switch raw mode off.
			result = -100;
			return result;
		}
    	// This try covers every getModel and every branch. A RemoteException inside gives -102 and
    	// returns before raw mode is switched off.
    	try{
    	/////////////////////////////////////
    	// ANY TAG
    	/////////////////////////////////////
    	if (tagType == TAG_ANY){
    		// TAG_ANY on R3: sends a 10-byte request whose bytes 1-2 hold 7, the count of bytes
    		// after the first three, with the tag-code byte 7 left at 0. The reply then tells
    		// which tag family and code answered.
    		if(readerService.getModel() != 9){ // For R3 device
    			// Holds the UID length from the reply; it also sets how many bytes are later
    			// copied to out.
    			int valideRes=0;
    			// R3 request frame; bytes 8 and 9 are 0 here, where the per-tag reads put a block
    			// range.
    			frameBuffer[0] = (byte)0xDE;
    			frameBuffer[1] = 0x00;
    			frameBuffer[2] = 0x07;
    			frameBuffer[3] = (byte)0x81;
    			frameBuffer[4] = 0x00;
    			frameBuffer[5] = 0x00;
    			frameBuffer[6] = 0x00;
    			frameBuffer[7] = 0x00;
    			frameBuffer[8] = 0x00;
    			frameBuffer[9] = 0x00;
    			// The 3-byte reply header is read into offset 80, away from index 0, where the UID
    			// is assembled. It is accepted only when byte 80 is 0 and byte 81 is 1 or 4; these
    			// are the two family values whose type bytes are mapped below.
    			if(writeRawFrame(frameBuffer, 10) < 0) result = -2;				//send rawframe
    			else if(receiveBytes(frameBuffer, 80, 3, 5000) != 3) result = -3;
    			else if((frameBuffer[80] == 0) && ((frameBuffer[81] == 1)||(frameBuffer[81] == 4))){
    				// Byte 82 of the header is the UID length n. The rest of the reply is laid out
    				// from index 0 as [n][UID][type byte][trailing bytes].
    				valideRes = frameBuffer[82];									// UID length
    				// Puts n in front of the UID so frameBuffer[0..n] already has the out layout.
    				// Example: n=7 gives length at 0, UID at 1..7 and the type byte at 8.
    				frameBuffer[0] = (byte)valideRes;
    				// Each receive must return exactly the expected count; a short read gives -5
    				// for the UID or -6 for the type byte.
    				if(receiveBytes(frameBuffer, 1, valideRes, 30000) != valideRes) result = -5;
    				else if(receiveBytes(frameBuffer, valideRes+1, 1, 30000) != 1) result = -6;
    				else if ((frameBuffer[80] == 0) &&  (frameBuffer[81] == 0x01)){
    					if (frameBuffer[valideRes+1] == 1) {
    						// The bytes that follow the type byte are read and discarded so they
    						// do not stay queued for the next call. The count differs per type: 10
    						// here, 59 for the 1K and 4K cases.
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 2; // Ultralight
    					} else if (frameBuffer[valideRes+1] == 2) {
    						receiveBytes(frameBuffer, valideRes+2, 59, 5000);
    						result = 3; // Mifare 1K
    					} else if (frameBuffer[valideRes+1] == 3) {
    						receiveBytes(frameBuffer, valideRes+2, 59, 5000);
    						result = 4; // Mifare 4K
    					} else result = -7;
    				} else if ((frameBuffer[80] == 0) &&  (frameBuffer[81] == 0x04)){
    					if (frameBuffer[valideRes+1] == 7) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 5;
    					} else if (frameBuffer[valideRes+1] == 8) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 6;
    					} else if (frameBuffer[valideRes+1] == 9) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 7;
    					} else if (frameBuffer[valideRes+1] == 11) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 8;
    					} else if (frameBuffer[valideRes+1] == 12) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 9;
    					} else if (frameBuffer[valideRes+1] == 13) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 10;
    					} else if (frameBuffer[valideRes+1] == 14) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 11;
    					} else if (frameBuffer[valideRes+1] == 16) {
    						// Type byte 16 maps to TAG_LRI64 and is followed by 7 trailing bytes
    						// instead of 10. Type byte 20 below maps to TAG_LRI2K.
    						receiveBytes(frameBuffer, valideRes+2, 7, 5000);
    						result = 12; // LRI64
    					} else if (frameBuffer[valideRes+1] == 20) {
    						receiveBytes(frameBuffer, valideRes+2, 10, 5000);
    						result = 13; // LRI2K
    					} else {
    						result = -8; // ICODE Type not recognized
    					}
    				}
    				else {
    					result = -9;
    				}
    			}
    			else {
    				result = -4;
    			}
    			// Success copies only the length byte and the UID (n+1 bytes) to out; TAG_ANY
    			// reads no block data. Every failure drains one more batch with a 5 s wait. It
    			// then reports 0, so callers see "no tag" instead of the negative code.
    			if(result > 0){
    				System.arraycopy(frameBuffer, 0, out, 0, valideRes+1);
    			} else {
    				// empty buffer for all failed results
    				receiveBytes(frameBuffer, 0, 100, 5000);
    				result = 0; // default to NO tag!!
    			}
    		}else{ // For R4 device
    			// TAG_ANY on R4 (model 9): a 4-byte request with payload length 0. The reply is a
    			// 4-byte frame header whose bytes 2-3 give the payload length, then a 4-byte info
    			// block, then the UID.
    			int valideRes=0;
    			// R4 frames start with a 4-byte header; bytes 2-3 hold the big-endian count of
    			// bytes after it.
    			frameBuffer[0] = 0x02;		
    			frameBuffer[1] = (byte)0xF2;
      			frameBuffer[2] = 0x00;
      			frameBuffer[3] = 0x00;
      			// The first header gets up to 12 s. A header whose length bytes read 00 01 is
      			// treated as no tag and ends in -3, which turns into 0 below.
      			if(writeRawFrame(frameBuffer, 4) < 0) result = -2;				//send rawframe
      			else if(receiveBytes(frameBuffer, 80, 4, 12000) == 4 && (frameBuffer[82] != 0 || frameBuffer[83] != 1)){
      				// The second 4 bytes overwrite the first header at 80. Byte 80 must be 0 and
      				// byte 81, the family, must be 1 or 4. Byte 82 is the type code and byte 83
      				// the UID length.
      				if(receiveBytes(frameBuffer, 80, 4, 500) == 4 && frameBuffer[80] == 0 && (frameBuffer[81] == 1 || frameBuffer[81] == 4)){
      					// Unlike the R3 path, the type code comes before the UID, so no byte is
      					// read after the UID.
      					valideRes = frameBuffer[83];									// UID length
      					frameBuffer[0] = (byte)valideRes;
      					// The UID goes to frameBuffer[1..n] with n already at [0]; a short read
      					// gives -5.
      					if(receiveBytes(frameBuffer, 1, valideRes, 1000) != valideRes) result = -5;
      					else if ( frameBuffer[80]  == 0x00  && ( frameBuffer[81]  == 0x01) ) {
      						if (frameBuffer[82] == 0x1) {
      							result = 2; // Ultralight
      						} else if (frameBuffer[82] == 0x2) {
      							result = 3; // Mifare 1K
      						} else if (frameBuffer[82] == 0x3) {
      							result = 4; // Mifare 4K
      						} else if (frameBuffer[82] == 0x4) {
      							result = 14; // Desfire
      						} else if (frameBuffer[82] == 0x15) {
      							result = 15; // Ultralight C
      						} else {
      							result = -7;
      						}
      					} else if ( frameBuffer[80]  == 0x00  && ( frameBuffer[81]  == 0x04) ) {
      						if (frameBuffer[82] == 0x7) {
      							result = 5;
      						} else if (frameBuffer[82] == 0x8) {
      							result = 6;
      						} else if (frameBuffer[82] == 0x9) {
      							result = 7;
      						} else if (frameBuffer[82] == 0xB) {
      							result = 8;
      						} else if (frameBuffer[82] == 0xC) {
      							result = 9;
      						} else if (frameBuffer[82] == 0xD) {
      							result = 10;
      						} else if (frameBuffer[82] == 0xE) {
      							result = 11;
      						} else if (frameBuffer[82] == 0x10) {
      							result = 12; // LRI 64
      						}
      						else {
      							result = -8; // ICODE Type not recognized
      						}
      					}
      					else {
      						result = -9;
      					}
      				}
      				else {
      					result = -4;
      				}
      			}
      			else {
      				result = -3;
      			}
      			// As on R3, success copies n+1 bytes to out. Failures become 0 but, unlike the R3
      			// branch, no extra drain is done.
      			if (result > 0) {
      				System.arraycopy(frameBuffer, 0, out,0, valideRes+1);
      			}
      			else {
      				// Any negative code from this branch, including a send failure, is reported as
      				// 0.
      				result = 0; // default to NO tag!!
      			}
    		}
    	}
		/////////////////////////////////////
    	// MIFARE ULTRALIGHT
    	/////////////////////////////////////
    	else if (tagType == TAG_MIFARE_ULTRALIGHT) {
    		// Block ranges are checked against the last valid index, here 15. endBlock -1 means
    		// "up to the last block".
    		if(readerService.getModel() != 9){ // For R3 device
    			// Both limits are checked before any frame is sent; a range outside them gives -1.
    			if(startBlock <= 0x0F && (endBlock <= 0x0F || endBlock == -1)){ // 15 is max block index on ultralight tag
    				// if endBlock is equal to (-1), set it to 0x0F by defaut 
    				if(endBlock == -1){
    					// The R3 request below does not carry the range; it asks with fixed bytes
    					// 8-9. startBlock and endBlock only shape the copy into out.
    					endBlock = 0x0F;
    				}
    				// Byte 7 carries the tag code 0x01 that the reply echoes; bytes 1-2 hold 7 as
    				// in every 10-byte R3 read.
    				frameBuffer[0] = (byte)0xDE;
    				frameBuffer[1] = 0x00;
    				frameBuffer[2] = 0x07;
    				frameBuffer[3] = (byte)0x81;
    				frameBuffer[4] = 0x00;
    				frameBuffer[5] = 0x00;
    				frameBuffer[6] = 0x00;
    				frameBuffer[7] = 0x01;
    				frameBuffer[8] = 0x00;
    				frameBuffer[9] = (byte)0xFF;
    				result = 0;
    				// Send failure gives -2. Each later stage has its own code: -3 header, -4 UID,
    				// -5 tag-code byte, -6 first record, -7 rest of data, -8 trailer.
    				if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    				else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 1){
    					// read uid
    					byte valideRes = frameBuffer[2];
    					// The UID length goes straight into out[0] and the UID is read directly
    					// into out[1..n]; frameBuffer is then free for block data from index 0.
    					out[0] = valideRes;
    					// receiveBytes can return fewer bytes than asked after its timeout, so
    					// only an exact count is accepted.
    					if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    					else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 1){
    						// The first 5 bytes of data are rejected (-6) when they equal DE 00 02
    						// 81 00. The code treats that as the reply ending where data was
    						// expected. The same pattern ending in 01 is the success trailer
    						// checked next.
    						if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    							// 5 + 75 = 80 bytes, that is 16 records of 5 bytes at
    							// frameBuffer[0..79]. The trailer is read into 3490 so it cannot
    							// overwrite them.
    							if(receiveBytes(frameBuffer, 5, 75, 30000) != 75) result = -7;
    							else if(receiveBytes(frameBuffer, 3490, 5, 3000) == 5 && frameBuffer[3490] == (byte)0xDE && frameBuffer[3491] == 0 && frameBuffer[3492] == 2 && frameBuffer[3493] == (byte)0x81 && frameBuffer[3494] == 0x01){
    								// set block data in response array
    								for(int i=0; i <=endBlock-startBlock; i++, i=(byte)i){
    									// Record i holds 4 data bytes at i*5+1; they land 4 bytes
    									// apart after the UID. Example: n=7, i=2 copies
    									// frameBuffer[11..14] to out[16..19].
    									System.arraycopy(frameBuffer, i*5+1, out,valideRes+1+i*4, 4);
    								}
    							}
    							else result = -8;
    						}
    						else result = -6;
    					}
    					else result = -5;
    				}
    				else result = -3;
    			}
    			else result = -1;
    		} else if(startBlock <= 0x0F && (endBlock <= 0x0F || endBlock == -1)){ // For R4 Device
    			// R4 per-tag read: 9-byte frame with payload length 5. Byte 5 is the family (1),
    			// byte 6 the tag code (1), and bytes 7-8 the block range as given. -1 goes out as
    			// 0xFF.
    			frameBuffer[0] = 0x02;		
    	    	frameBuffer[1] = (byte)0xF2;
    			frameBuffer[2] = 0x00;
    			frameBuffer[3] = 0x05;
    	    	frameBuffer[4] = 0x00;    	
    			frameBuffer[5] = 1;
    			frameBuffer[6] = 1;
    	    	frameBuffer[7] = startBlock;
    			frameBuffer[8] = endBlock;
    			// special case if read all block (-1)  
    			byte nbBlockToRead = (endBlock == -1) ? (byte)(16-startBlock) : (byte)(endBlock-startBlock+1);
    			result = 0;
    			// Stages: -2 send, -3 header missing or length 00 01, -4 short payload, -5
    			// unexpected payload.
    			if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    			else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    				// Payload length from the header, big-endian and unsigned. Example: bytes 0x01
    				// 0x2C give 300.
    				int lenExpected = (toUnsigned(frameBuffer[2]) << 8) + toUnsigned(frameBuffer[3]);
    				if(receiveBytes(frameBuffer, 0, lenExpected, 2000) != lenExpected) result = -4;
    				else if(frameBuffer[0]==0 && frameBuffer[1] ==1 && frameBuffer[2] ==0x01 && isUidLengthValid(lenExpected)){
    					// The payload starts with status 0, family, tag code, then the UID length
    					// at [3] and the UID. The check before this line confirms the first three
    					// bytes and that the UID fits. Copying from [3] gives out the same
    					// [n][UID] prefix as the other paths.
    					System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    					// First byte after the UID: 4 header bytes of the payload plus n. Example:
    					// n=7 gives 11.
    					int offsetData=frameBuffer[3]+4;
    					for(int i =0; i <=nbBlockToRead; i++, i=(byte)i){
    						// Block records are 5 bytes with data from their second byte. Example:
    						// n=7, i=1 copies frameBuffer[17..20] to out[12..15].
    						System.arraycopy(frameBuffer, i*5+offsetData+1, out,out[0]+1+i*4, 4); // first 4 bytes of block
    					}
    				}
    				else result = -5;
    			}
    			else result = -3;
    		}
    		else result = -1;
    	}
    	/////////////////////////////////////
    	// MIFARE 1K
    	/////////////////////////////////////
    	else if (tagType == TAG_MIFARE_1K) {
            // TAG_MIFARE_1K uses 16 indexes. Each index returns 3 data blocks of 16 bytes, so each
            // index takes 48 bytes in out.
            if(readerService.getModel() != 9){ // For R3 device
            	// Same 0..15 range as TAG_MIFARE_ULTRALIGHT; -1 is widened to 15 before building
            	// the frame.
            	if(startBlock <= 0x0F && (endBlock <= 0x0F || endBlock == -1)){
            		// if endBlock is equal to (-1), set it to 0x0F by defaut 
            		if(endBlock == -1){
            			endBlock = 0x0F;
            		}
            		frameBuffer[0] = (byte)0xDE;
            		frameBuffer[1] = 0x00;
            		frameBuffer[2] = 0x07;
            		frameBuffer[3] = (byte)0x81;
            		frameBuffer[4] = 0x00;
            		frameBuffer[5] = 0x00;
            		frameBuffer[6] = 0x00;
            		frameBuffer[7] = 0x02;
            		// Unlike the TAG_MIFARE_ULTRALIGHT request, this one sends the real range in
            		// bytes 8-9, so the reply holds only the requested indexes.
            		frameBuffer[8] = startBlock;
            		frameBuffer[9] = endBlock;
            		result = 0;
            		// Result codes follow the same stages as TAG_MIFARE_ULTRALIGHT; -6 and -7 are
            		// per-record failures inside the loop.
            		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
            		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 1){
            			// UID handling matches the TAG_MIFARE_ULTRALIGHT path: n goes to out[0]
            			// and the UID to out[1..n].
            			byte valideRes= frameBuffer[2];
            			out[0] = valideRes;
            			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
            			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 2){
            				for(int i=0; i <= (endBlock-startBlock); i++){
            					// Each record is read as 5 + 49 = 54 bytes into
            					// frameBuffer[0..53], reused for every index. The end pattern DE
            					// 00 02 81 00 in place of a record ends the loop with -6.
            					if((receiveBytes(frameBuffer, 0, 5, 30000) != 5) || ((frameBuffer[0] == (byte)0xDE && frameBuffer[1] == 0 && frameBuffer[2] == 2 && frameBuffer[3] == (byte)0x81 && frameBuffer[4] == 0))){
            						result = -6;
            						break;
            					}
            					// The remaining 49 bytes of a record must arrive within 1 s.
            					if(receiveBytes(frameBuffer, 5, 49, 1000) != 49){
            						result = -7;
            						break;
            					}
            					// The three 16-byte blocks sit at offsets 2, 20 and 38 of the
            					// record, 18 bytes apart. Example: n=4, i=1, w=2 copies to
            					// out[4+1+48+32] = out[85].
            					for(int w=0; w<3; w++){
            						System.arraycopy(frameBuffer, w*18+2, out,valideRes+1+i*48+w*16, 16);
            					}
            				}
            				// The trailer check runs even after a break in the loop. A bad or
            				// missing trailer replaces the earlier code with -8.
            				if(receiveBytes(frameBuffer, 3490, 5, 3000) != 5 || frameBuffer[3490] != (byte)0xDE || frameBuffer[3491] != 0 || frameBuffer[3492] != 2 || frameBuffer[3493] != (byte)0x81 || frameBuffer[3494] != 0x01){
            					result = -8;
            				}
            			}
            			else result = -5;
            		}
            		else result = -3;
            	}
            	else result = -1;
            } else if(startBlock <= 0x0F && (endBlock <= 0x0F || endBlock == -1)){ // For R4 Device
            	// R4 read for TAG_MIFARE_1K: tag code 2 in byte 6. Block records are 54 bytes in
            	// the payload, each with three 16-byte blocks at 18-byte spacing.
            	frameBuffer[0] = 0x02;		
            	frameBuffer[1] = (byte)0xF2;
            	frameBuffer[2] = 0x00;
            	frameBuffer[3] = 0x05;
            	frameBuffer[4] = 0x00;    	
            	frameBuffer[5] = 1;
            	// Tag code 2 must also come back in payload byte 2, or the result is -5.
            	frameBuffer[6] = 2;
            	frameBuffer[7] = startBlock;
            	frameBuffer[8] = endBlock;
            	// Same count rule as TAG_MIFARE_ULTRALIGHT: 16-startBlock when endBlock is -1,
            	// otherwise endBlock-startBlock+1.
            	byte nbBlockToRead = (endBlock == -1) ? (byte)(16-startBlock) : (byte)(endBlock-startBlock+1);
            	result = 0;
            	if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
            	else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
            		// Same big-endian unsigned length decode as the other R4 readers.
            		int lenExpected = (toUnsigned(frameBuffer[2]) << 8) + toUnsigned(frameBuffer[3]);
            		// The whole payload is read into frameBuffer from index 0 within 2 s.
            		if(receiveBytes(frameBuffer, 0, lenExpected, 2000) != lenExpected) result = -4;
            		else if(frameBuffer[0]==0 && frameBuffer[1] ==1 && frameBuffer[2] ==0x02 && isUidLengthValid(lenExpected)){
            			// Copies [n][UID] into out before the blocks are placed after it.
            			System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
            			int offsetData=frameBuffer[3]+4;
            			// Record i starts at offsetData + i*54.
            			for(int i =0; i <nbBlockToRead; i++){
            				for(int w=0; w<3; w++){
            					// Example: n=4 gives offsetData 8; i=0, w=1 copies
            					// frameBuffer[28..43] to out[21..36].
            					System.arraycopy(frameBuffer, i*54+offsetData+2+w*18, out,out[0]+1+i*48+w*16, 16);
            				}
            			}
            		}
            		else result = -5;
            	}
            	else result = -3;
            }
            else result = -1;
    	}
    	/////////////////////////////////////
    	// MIFARE 4K
    	/////////////////////////////////////
    	else if (tagType == TAG_MIFARE_4K) {
    		// TAG_MIFARE_4K has 40 indexes. Indexes 0..31 ("small") return 3 blocks (48 bytes in
    		// out) and 32..39 ("big") return 15 blocks (240 bytes). The two counts below split the
    		// requested range between these kinds.
    		if(readerService.getModel() != 9){ // For R3 device
    			// Valid range 0..39; -1 becomes 39.
    			if(startBlock <= 39 && (endBlock <= 39 || endBlock == -1)){
    				// if endBlock is equal to (-1), set it to 39 (0x27) by defaut 
    				if(endBlock == -1){
    					endBlock = 39;
    				}
    				frameBuffer[0] = (byte)0xDE;
    				frameBuffer[1] = 0x00;
    				frameBuffer[2] = 0x07;
    				frameBuffer[3] = (byte)0x81;
    				frameBuffer[4] = 0x00;
    				frameBuffer[5] = 0x00;
    				frameBuffer[6] = 0x00;
    				frameBuffer[7] = 0x03;
    				frameBuffer[8] = startBlock;
    				frameBuffer[9] = endBlock;
    				result = 0;
    				// Number of small indexes in the range; it stays 0 when startBlock is 32 or
    				// more.
    				int sectorDataLength=0;
    				int bigSectorDataLength=0;
    				// Example: start 30, end 34 gives 32-30 = 2 small indexes.
    				if(startBlock < 32){ // small sector
    					if(endBlock >= 31){
    						sectorDataLength=32-startBlock;
    					}else{
    						sectorDataLength=endBlock+1-startBlock;
    					}
    				}
    				// Counts big indexes from 32 up to endBlock, less those below startBlock.
    				// Example: start 30, end 34 gives 3, for a total of 5 = 34-30+1. Start 33, end
    				// 39 gives 8-1 = 7.
    				if(endBlock >31){ // big sector
    					if(endBlock == 39){
    						bigSectorDataLength=8;
    					}else{
    						bigSectorDataLength=endBlock-31;
    					}
    					// The subtraction only happens above 32, because a start of exactly 32
    					// already counts from the first big index.
    					if(startBlock >32){
    						bigSectorDataLength-=startBlock-32;
    					}
    				}

    				// Stages and codes match TAG_MIFARE_1K up to the tag-code byte, which must be
    				// 3 here.
    				if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    				else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 1){
    					byte valideRes= frameBuffer[2];
    					out[0] = valideRes;
    					if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    					else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 3){
    						// small sector
    						for(int i=0; i < sectorDataLength; i++){
    							// Small records are 54 bytes and checked the same way as
    							// TAG_MIFARE_1K.
    							if((receiveBytes(frameBuffer, 0, 5, 30000) != 5) || ((frameBuffer[0] == (byte)0xDE && frameBuffer[1] == 0 && frameBuffer[2] == 2 && frameBuffer[3] == (byte)0x81 && frameBuffer[4] == 0))){
    								result = -6;
    								break;
    							}
    							// The remaining 49 bytes of a small record must arrive within 1 s.
    							if(receiveBytes(frameBuffer, 5, 49, 1000) != 49){
    								result = -7;
    								break;
    							}
    							// Same three-block placement as TAG_MIFARE_1K, 48 bytes per small
    							// index.
    							for(int w=0; w<3; w++){
    								System.arraycopy(frameBuffer, w*18+2, out,valideRes+1+i*48+w*16, 16);
    							}
    						}
    						// big sector
    						for(int i=0; i < bigSectorDataLength; i++){
    							// Big records are 5 + 265 = 270 bytes. An end pattern in place of
    							// a record gives -8 here, the same code as a bad trailer.
    							if((receiveBytes(frameBuffer, 0, 5, 30000) != 5) || ((frameBuffer[0] == (byte)0xDE && frameBuffer[1] == 0 && frameBuffer[2] == 2 && frameBuffer[3] == (byte)0x81 && frameBuffer[4] == 0))){
    								result = -8;
    								break;
    							}
    							// The remaining 265 bytes of a big record get 3 s.
    							if(receiveBytes(frameBuffer, 5, 265, 3000) != 265){
    								result = -9;
    								break;
    							}
    							// 15 blocks at 18-byte spacing from offset 2. In out they follow
    							// all small indexes.
    							for(int w=0; w<15; w++){
    								// Destination example: n=7, sectorDataLength=2, i=1, w=0 gives
    								// out[7+1+96+240] = out[344].
    								System.arraycopy(frameBuffer, w*18+2, out,valideRes+1+sectorDataLength*48+i*240+w*16, 16);
    							}
    						}
    						// As in TAG_MIFARE_1K, the trailer check runs after either loop ends,
    						// early or not.
    						if(receiveBytes(frameBuffer, 3490, 5, 3000) != 5 || frameBuffer[3490] != (byte)0xDE || frameBuffer[3491] != 0 || frameBuffer[3492] != 2 || frameBuffer[3493] != (byte)0x81 || frameBuffer[3494] != 0x01){
    							result = -8;
    						}
    					}
    					else result = -5;
    				}
    				else result = -3;
    			}
    			else result = -1;
    		} else if(startBlock <= 39 && (endBlock <= 39 || endBlock == -1)){ // For R4 Device
    			// R4 read for TAG_MIFARE_4K: tag code 3. Byte 8 is filled before -1 is replaced
    			// below, so the reader gets 0xFF while the local counts use 39.
    			frameBuffer[0] = 0x02;		
    	    	frameBuffer[1] = (byte)0xF2;
    			frameBuffer[2] = 0x00;
    			frameBuffer[3] = 0x05;
    	    	frameBuffer[4] = 0x00;    	
    			frameBuffer[5] = 1;
    			frameBuffer[6] = 3;
    	    	frameBuffer[7] = startBlock;
    			// endBlock is copied into the frame here, before the -1 check that follows.
    			frameBuffer[8] = endBlock;
    			// From here on, endBlock -1 means 39 for the counting below.
    			if(endBlock == -1){
    				endBlock = 39;
    			}
    			// Same small-index count as the R3 path, kept in a byte; the largest value is 32.
    			byte sectorDataLength;
    			if(startBlock < 32){ // small sector
    				if(endBlock >= 31)
    					sectorDataLength=(byte)(32-startBlock);
    				else
    					sectorDataLength=(byte)(endBlock+1-startBlock);
    			}
    			else
    				sectorDataLength = 0;
    			byte bigSectorDataLength;
    			// endBlock-31 covers the end of 39 too (8), so no separate case is needed as in
    			// the R3 path.
    			if(endBlock > 31){ // big sector
    				bigSectorDataLength = (byte)(endBlock-31);
    				if(startBlock >32){
    					bigSectorDataLength = (byte)(bigSectorDataLength-(startBlock-32));
    				}
    			}else
    				bigSectorDataLength = 0;
    			result = 0;
    			if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    			else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    				// Same big-endian unsigned length decode as the other R4 readers.
    				int lenExpected = (toUnsigned(frameBuffer[2]) << 8) + toUnsigned(frameBuffer[3]);
    				// Besides the usual payload checks, the condition below keeps the last big
    				// record within frameBuffer. Example: n=7 with all 40 indexes needs 32*54 + 11
    				// + 8*270 = 3899, which is within 4000.
    				if(receiveBytes(frameBuffer, 0, lenExpected, 2000) != lenExpected) result = -4;
    				else if(frameBuffer[0]==0 && frameBuffer[1] ==1 && frameBuffer[2] ==0x03 && isUidLengthValid(lenExpected)
    						&& sectorDataLength*54+frameBuffer[3]+4+bigSectorDataLength*270 <= frameBuffer.length){
    					// Copies [n][UID] into out before the block data.
    					System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    					int offsetData=frameBuffer[3]+4;
    					// small sectors: 3 blocks of 16 bytes each
    					for(int i =0; i < sectorDataLength; i++){
    						for(int k =0; k <3; k++){
    							// Small records are 54 bytes. Example: n=7 gives offsetData 11;
    							// i=1, k=0 copies frameBuffer[67..82] to out[56..71].
    							System.arraycopy(frameBuffer, i*54+offsetData+2+k*18, out,out[0]+1+i*48+k*16, 16);
    						}
    					}
    					// big sectors: 15 blocks of 16 bytes each
    					for(int i =0; i < bigSectorDataLength; i++){
    						for(int p =0; p <15; p++){
    							// Big records are 270 bytes, placed after all small records in
    							// both frameBuffer and out.
    							System.arraycopy(frameBuffer, sectorDataLength*54+offsetData+i*270+2+p*18, out,out[0]+1+sectorDataLength*48+i*240+p*16, 16);
    						}
    					}
    				}
    				else result = -5;
    			}
    			else result = -3;
    		}
    		else result = -1;
    	}
    	/////////////////////////////////////
    	// ICode SLI
    	/////////////////////////////////////
    	else if (tagType == TAG_ICODE_SLI ) {
    		// TAG_ICODE_SLI has 28 blocks of 4 bytes (0..27). The R3 request always asks with
    		// fixed bytes 8-9 and the range only selects what is copied.
    		if(readerService.getModel() != 9){ // For R3 device
    			// Out-of-range limits give -1 before any frame is sent.
    			if(startBlock <= 0x1B && (endBlock <= 0x1B || endBlock == -1)){
    				// if endBlock is equal to (-1), set it to 0x1B by defaut 
    				if(endBlock == -1){
    					endBlock = 0x1B;
    				}
    				frameBuffer[0] = (byte)0xDE;
    				frameBuffer[1] = 0x00;
    				frameBuffer[2] = 0x07;
    				frameBuffer[3] = (byte)0x81;
    				frameBuffer[4] = 0x00;          		
    				frameBuffer[5] = 0x04;
    				frameBuffer[6] = 0x00;
    				frameBuffer[7] = 0x07;
    				frameBuffer[8] = 0x00;
    				frameBuffer[9] = (byte)(-1);
    				// Family 4 and tag code 7 must come back; stage codes are as in the other R3
    				// readers.
    				if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    				else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    					// UID length goes to out[0] and the UID to out[1..n].
    					byte valideRes= frameBuffer[2];
    					out[0] = valideRes;
    					if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    					else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 7){
    						if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    							// 5 + 135 = 140 bytes, that is 28 records of 5 bytes. The next 5
    							// bytes decide the layout. If they are the success trailer, 5-byte
    							// records are used. Otherwise 23 more bytes make 168 = 28 records
    							// of 6, and 5 further bytes are drained.
    							if(receiveBytes(frameBuffer, 5, 135, 1000) != 135) result = -7;
    							else if(receiveBytes(frameBuffer, 140, 5, 3000) == 5 && frameBuffer[140] == (byte)0xDE && frameBuffer[141] == 0 && frameBuffer[142] == 2 && frameBuffer[143] == (byte)0x81 && frameBuffer[144] == 0x01){
    								result = 0;
    								// Copies use the absolute block number i, so the data of
    								// startBlock lands right after the UID.
    								for(int i=startBlock; i <= endBlock; i++){
    									// 5-byte records keep data at offset 1. Example: block 3
    									// copies frameBuffer[16..19].
    									System.arraycopy(frameBuffer, i*5+1, out,valideRes+1+(i-startBlock)*4, 4);
    								}
    							}
    							else if(receiveBytes(frameBuffer, 145, 23, 1000) == 23){
    								result = 0;
    								for(int i=startBlock; i <= endBlock; i++){
    									// 6-byte records keep data at offset 2. Example: block 3
    									// copies frameBuffer[20..23].
    									System.arraycopy(frameBuffer, i*6+2, out,valideRes+1+(i-startBlock)*4, 4);
    								}
    								// Drains the 5 bytes that end the 6-byte layout; its return
    								// value is not checked.
    								receiveBytes(frameBuffer, 0, 5, 5000);
    							}
    							else result = -8;
    						}
    						else result = -6;
    					}
    					else result = -5;
    				}
    				else result = -3;
    			}
    			else result = -1;
    		} else if(startBlock <= 0x1B && (endBlock <= 0x1B || endBlock == -1)){ // For R4 Device
    			// R4 read for TAG_ICODE_SLI: -1 becomes 27. The frame asks from block 0 with 0xFF,
    			// and the requested range only selects what is copied.
    			if(endBlock == -1){
    				endBlock = 0x1B;
    			}
    			// 9-byte R4 frame with payload length 5, family 4 and tag code 7.
    			frameBuffer[0] = 2;
    			frameBuffer[1] = (byte)0xF2;
    			frameBuffer[2] = 0x00;
    			frameBuffer[3] = 0x05;
    			frameBuffer[4] = 0x00;
    			frameBuffer[5] = 0x04;
    			frameBuffer[6] = 0x07;
    			frameBuffer[7] = 0x00;
    			frameBuffer[8] =(byte)(-1);
    			result = 0;
    			if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				//send rawframe
    			else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    				// Same big-endian unsigned length decode as the other R4 readers.
    				int lengthFrame = (toUnsigned(frameBuffer[2]) << 8) + toUnsigned(frameBuffer[3]);
    				if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    				else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 7 && isUidLengthValid(lengthFrame)){
    					// The UID prefix is copied first; blocks follow it in out.
    					System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    					// First payload byte after the UID.
    					int dataStart = frameBuffer[3]+4;
    					for(int i=startBlock; i <= endBlock; i++){
    						// 5-byte records with data at offset 1. Example: n=8 gives dataStart
    						// 12; block 2 copies frameBuffer[23..26].
    						System.arraycopy(frameBuffer, i*5+dataStart+1, out,out[0]+1+(i-startBlock)*4, 4);
    					}
    				}
    				else result = -5;
    			}
    			else result = -3;
    		}
    		else result = -1;
    	}
    	/////////////////////////////////////
    	// ICode SLIL
    	/////////////////////////////////////
    	else if (tagType == TAG_ICODE_SLIL) {
    		// TAG_ICODE_SLIL has 8 blocks (0..7) and tag code 8. Otherwise it follows the same
    		// two-layout handling as TAG_ICODE_SLI.
    		if(readerService.getModel() != 9){ // For R3 device
    			if(startBlock <= 0x07 && (endBlock <= 0x07 || endBlock == -1)){
    				// if endBlock is equal to (-1), set it to 0x07 by defaut 
    				if(endBlock == -1){
    					endBlock = 0x07;
    				}
    				frameBuffer[0] = (byte)0xDE;
    				frameBuffer[1] = 0x00;
    				frameBuffer[2] = 0x07;
    				frameBuffer[3] = (byte)0x81;
    				frameBuffer[4] = 0x00;          		
    				frameBuffer[5] = 0x04;
    				frameBuffer[6] = 0x00;
    				frameBuffer[7] = 0x08;
    				frameBuffer[8] = 0x00;
    				frameBuffer[9] = (byte)(-1);
    				if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    				else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    					byte valideRes=frameBuffer[2];
    					out[0] = valideRes;
    					if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    					else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 8){
    						if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    							// 5 + 35 = 40 bytes = 8 records of 5. The alternative adds 3 bytes
    							// at 45 for 48 = 8 records of 6.
    							if(receiveBytes(frameBuffer, 5, 35, 1000) != 35) result = -7;
    							else if(receiveBytes(frameBuffer, 40, 5, 3000) == 5 && frameBuffer[40] == (byte)0xDE && frameBuffer[41] == 0 && frameBuffer[42] == 2 && frameBuffer[43] == (byte)0x81 && frameBuffer[44] == 0x01){
    								result = 0;
    								for(int i=startBlock; i <= endBlock; i++){
    									// 5-byte layout, data from offset 1 of each record.
    									System.arraycopy(frameBuffer, i*5+1, out,valideRes+1+(i-startBlock)*4, 4);
    								}
    							}
    							else if(receiveBytes(frameBuffer, 45, 3, 1000) == 3){
    								result = 0;
    								for(int i=startBlock; i <= endBlock; i++){
    									// 6-byte layout, data from offset 2 of each record.
    									System.arraycopy(frameBuffer, i*6+2, out,valideRes+1+(i-startBlock)*4, 4);
    								}
    								// Drains the 5 bytes that end the 6-byte layout.
    								receiveBytes(frameBuffer, 0, 5, 5000);
    							}
    							else result = -8;
    						}
    						else result = -6;
    					}
    					else result = -5;
    				}
    				else result = -3;
    			}
    			else result = -1;
    		} else if(startBlock <= 0x07 && (endBlock <= 0x07 || endBlock == -1)){ // For R4 Device
    			// R4 read for TAG_ICODE_SLIL uses tag code 8 and blocks 0..7, with the same record
    			// layout as TAG_ICODE_SLI.
    			if(endBlock == -1){
    				endBlock = 0x07;
    			}
    			frameBuffer[0] = 2;
    			frameBuffer[1] = (byte)0xF2;
    			frameBuffer[2] = 0x00;
    			frameBuffer[3] = 0x05;
    			frameBuffer[4] = 0x00;
    			frameBuffer[5] = 0x04;
    			// Tag code 8 must be echoed in payload byte 2.
    			frameBuffer[6] = 0x08;
    			frameBuffer[7] = 0x00;
    			frameBuffer[8] =(byte)(-1);
    			result = 0;
    			if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				//send rawframe
    			else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    				int lengthFrame = (toUnsigned(frameBuffer[2]) << 8) + toUnsigned(frameBuffer[3]);
    				if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    				else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 8 && isUidLengthValid(lengthFrame)){
    					System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    					// Block records follow the UID, 5 bytes each, data at offset 1.
    					int dataStart = frameBuffer[3]+4;
    					for(int i=startBlock; i <= endBlock; i++){
    						System.arraycopy(frameBuffer, i*5+dataStart+1, out,out[0]+1+(i-startBlock)*4, 4);
    					}
    				}
    				else result = -5;
    			}
    			else result = -3;
    		}
    		else result = -1;
    	}
    	/////////////////////////////////////
    	// ICode SLIS
    	/////////////////////////////////////
    	else if (tagType == TAG_ICODE_SLIS) {
    		if(readerService.getModel() != 9){ // For R3 device
    			// The R3 read for TAG_ICODE_SLIS is in readIcodeSlisR3, which applies its own
    			// 0..39 range check.
    			result = readIcodeSlisR3(startBlock, endBlock, out);
    		} else if(startBlock <= 39 && (endBlock <= 39 || endBlock == -1)){ // For R4 Device
    			// R4 read for TAG_ICODE_SLIS: blocks 0..39, tag code 9, same payload layout as
    			// TAG_ICODE_SLI.
    			if(endBlock == -1){
    				endBlock = 39;
    			}
    			frameBuffer[0] = 2;
    			frameBuffer[1] = (byte)0xF2;
    			frameBuffer[2] = 0x00;
    			frameBuffer[3] = 0x05;
    			frameBuffer[4] = 0x00;
    			frameBuffer[5] = 0x04;
    			// Tag code 9 must be echoed in payload byte 2.
    			frameBuffer[6] = 0x09;
    			frameBuffer[7] = 0x00;
    			frameBuffer[8] =(byte)(-1);
    			result = 0;
    			if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				//send rawframe
    			else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    				int lengthFrame = (toUnsigned(frameBuffer[2]) << 8) + toUnsigned(frameBuffer[3]);
    				if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    				else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 9 && isUidLengthValid(lengthFrame)){
    					System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    					int dataStart = frameBuffer[3]+4;
    					for(int i=startBlock; i <= endBlock; i++){
    						System.arraycopy(frameBuffer, i*5+dataStart+1, out,out[0]+1+(i-startBlock)*4, 4);
    					}
    				}
    				else result = -5;
    			}
    			else result = -3;
    		}
    		else result = -1;
    	}
    	/////////////////////////////////////
    	// HF-I Plus inlay
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFIPLUSINLAY) {
    		if(readerService.getModel() != 9){ // For R3 device
    			// The HF-I and LRI types each have an R3 and an R4 helper. Each helper checks its
    			// own block range and returns -1 when the range is invalid.
    			result = readHfiPlusInlayR3(startBlock, endBlock, out);
    		} else { // For R4 Device
    			result = readHfiPlusInlayR4(startBlock, endBlock, out);
    		}
    	}
    	/////////////////////////////////////
    	// HF-I Plus chip
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFIPLUSCHIP) {
    		if(readerService.getModel() != 9){ // For R3 device
    			result = readHfiPlusChipR3(startBlock, endBlock, out);
    		} else { // For R4 Device
    			result = readHfiPlusChipR4(startBlock, endBlock, out);
    		}
    	}
    	/////////////////////////////////////
    	// HF-I Std
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFISTD) {
    		if(readerService.getModel() != 9){ // For R3 device
    			result = readHfiStdR3(startBlock, endBlock, out);
    		} else { // For R4 Device
    			result = readHfiStdR4(startBlock, endBlock, out);
    		}
    	}
    	/////////////////////////////////////
    	// HF-I pro
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFIPRO) {
    		if(readerService.getModel() != 9){ // For R3 device
    			result = readHfiProR3(startBlock, endBlock, out);
    		} else { // For R4 Device
    			result = readHfiProR4(startBlock, endBlock, out);
    		}
    	}
		/////////////////////////////////////
    	// LRI 64
    	/////////////////////////////////////
    	else if (tagType == TAG_LRI64) {
    		if(readerService.getModel() != 9){ // For R3 device
    			result = readLri64R3(startBlock, endBlock, out);
    		} else { // For R4 Device
    			result = readLri64R4(startBlock, endBlock, out);
    		}
    	}
    	/////////////////////////////////////
    	// LRI 2K
    	/////////////////////////////////////
    	else if (tagType == TAG_LRI2K) {
    		if(readerService.getModel() != 9){ // For R3 device
    			result = readLri2kR3(startBlock, endBlock, out);
    		} else { // For R4 Device
    			result = readLri2kR4(startBlock, endBlock, out);
    		}
    	}
    	/////////////////////////////////////
    	// MIFARE ULTRALIGHT C (R4 only)
    	/////////////////////////////////////
    	else if (tagType == TAG_MIFARE_ULTRALIGHT_C && readerService.getModel() == 9) {
    		// On any model other than 9 this condition fails, no branch runs, and the call returns
    		// -1.
    		result = readUltralightCR4(startBlock, endBlock, out);
    	}
        }catch(RemoteException e){
        	// Returns before the setRawMode(false) below.
        	result = -102;
        	return result;
        }
        try{
	        // Every path that reaches here switches raw mode off. If that fails, result becomes
	        // -101, even after a successful read.
	        readerService.setRawMode(false);
	    } catch (RemoteException e) {
			// A failed reset hides the read result, so the data already written to out cannot be
			// told apart from a failure.
			result = -101;
		}
        return result;
    }

    /**
    * <p>
    * This functions allows to write data to a tag from the start block.<br>
    * For example if you write 16 bytes from block number 2 then data will be written to block 2,3,4 & 5.
    * 
    * @param tagType Type of tag
    * @param startBlock Index of the first block to write
    * @param dataLength length of the data to write
    * @param data Data to write in the tag.<br>
    * 
    * @return 0 on success, a negative value otherwise.
    */
    public int WriteTagData(int tagType, byte startBlock, int dataLength, byte[] data){
    	// Returned only when getModel throws, before any I/O.
    	int result = -102;

    	try {
    		// Model 9 delegates at once. The 256-byte limit below therefore applies only to R3,
    		// whose frame carries the length in bytes 9-10.
    		if(readerService.getModel() == 9){ // For R4 device
    			return writeTagDataR4(tagType, startBlock, dataLength, data);
    		}
    		// At most 256 data bytes per R3 write; anything larger gives -2 before raw mode is
    		// touched.
    		if (dataLength > 256){
    			return -2;
    		}
    	} catch (RemoteException e) {
    		// A RemoteException from getModel gives -102.
    		return result;
    	}
    	// empty rxBuffer
    	while(receiveBytes(frameBuffer, 0, 100, 100) > 0);
    	// empty frame buffer
    	for(int i = 0; i < frameBuffer.length; i++) {
    		// The drain before this loop repeats 100 ms rounds until none returns data. It runs
    		// only after the checks above, so a rejected model or length leaves the queue
    		// untouched.
    		frameBuffer[i]=0;
    	}
    	
    	/////////////////////////////////////
    	// MIFARE ULTRALIGHT
    	/////////////////////////////////////
    	if (tagType == TAG_MIFARE_ULTRALIGHT) {
    		// Capacity check with 4 bytes per block, 64 in all. Example: start 10 allows 64-40 =
    		// 24 bytes; 25 gives -2.
    		if(startBlock > 0x0F || (startBlock<<2) + dataLength > 0x40){
    			return -2;
    		}
    		// Byte 5 is the family and byte 7 the tag code, the same pairs the read requests use.
    		// The shared header is filled after the chain.
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x01;
    		frameBuffer[7] = 0x01;
    	}
    	/////////////////////////////////////
    	// MIFARE 1K
    	/////////////////////////////////////
    	else if (tagType == TAG_MIFARE_1K) {
    		// 48 bytes per index, 768 in all. Example: start 15 leaves room for 48 bytes.
    		if(startBlock > 0x0F || startBlock*48 + dataLength > 48*16){
				return -2;
			}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x01;
    		frameBuffer[7] = 0x02;
    	}
    	/////////////////////////////////////
    	// MIFARE 4K
    	/////////////////////////////////////
    	else if (tagType == TAG_MIFARE_4K) {
    		// Up to index 39; the loop then adds 48 bytes for each index below 32 and 240 for each
    		// above.
    		if(startBlock > 0x27){
				return -2;
			}
			// check if enough memory
			int sectorBlockCount = 0;
			// Counts the bytes taken by the indexes before startBlock.
			for(int i=0;i<startBlock;i++){
				if(i < 32){ // small sector
					sectorBlockCount+=48;
				}
				else{
					sectorBlockCount+=240;
				}
			}
			// Total capacity is 32*48 + 8*240 = 3456. Example: start 34 uses 1536 + 480 = 2016,
			// leaving 1440.
			if(sectorBlockCount + dataLength > 48*32 + 240*8){
				return -2;
			}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x01;
    		frameBuffer[7] = 0x03;
    	}
    	/////////////////////////////////////
    	// ICode SLI
    	/////////////////////////////////////
    	else if (tagType == TAG_ICODE_SLI) {
    		// 28 blocks of 4 bytes, 112 in all.
    		if(startBlock > 0x1B || (startBlock<<2) + dataLength > 28*4){
				return -2;
			}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x07;
    	}
    	/////////////////////////////////////
    	// ICode SLIL
    	/////////////////////////////////////
    	else if (tagType == TAG_ICODE_SLIL) {
    		// 8 blocks of 4 bytes, 32 in all.
    		if(startBlock > 0x07 || (startBlock<<2) + dataLength > 8*4){
				return -2;
			}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x08;
    	}
    	/////////////////////////////////////
    	// ICode SLIS
    	/////////////////////////////////////
    	else if (tagType == TAG_ICODE_SLIS) {
    		// 40 blocks of 4 bytes, 160 in all.
    		if(startBlock > 0x27 || (startBlock<<2) + dataLength > 40*4){
				return -2;
			}
      		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x09;
    	}
    	/////////////////////////////////////
    	// HF-I Plus inlay
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFIPLUSINLAY) {
    		// 64 blocks of 4 bytes, 256 in all; the next type uses the same limits.
    		if(startBlock > 0x3F || (startBlock<<2) + dataLength > 64*4){
				return -2;
			}
      		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x0B;
    	}
    	/////////////////////////////////////
    	// HF-I Plus chip
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFIPLUSCHIP) {
    		if(startBlock > 0x3F || (startBlock<<2) + dataLength > 64*4){
				return -2;
			}
      		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x0C;
    	}
    	/////////////////////////////////////
    	// HF-I Std
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFISTD) {
    		// 11 blocks of 4 bytes, 44 in all.
    		if(startBlock > 0x0A || (startBlock<<2) + dataLength > 11*4){
				return -2;
			}
      		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x0D;
    	}
    	/////////////////////////////////////
    	// HF-I pro
    	/////////////////////////////////////
    	else if (tagType == TAG_IT_HFIPRO) {
    		// 12 blocks of 4 bytes, 48 in all.
    		if(startBlock > 0x0B || (startBlock<<2) + dataLength > 12*4){
				return -2;
			}
      		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x0E;
    	}
    	/////////////////////////////////////
    	// LRI 64
    	/////////////////////////////////////
    	else if (tagType == TAG_LRI64) {
    		// One byte per block here, so startBlock is added without the *4 shift used elsewhere:
    		// 14 bytes in all.
    		if(startBlock > 0x0D || startBlock + dataLength > 14){
				return -2;
			}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x10;
    	}
    	/////////////////////////////////////
    	// LRI 2K
    	/////////////////////////////////////
    	else if (tagType == TAG_LRI2K) {
    		// 64 blocks of 4 bytes, 256 in all.
    		if(startBlock > 0x3F || (startBlock<<2) + dataLength > 64*4){
				return -2;
			}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[7] = 0x14;
    	}
    	/////////////////////////////////////
    	// Unsupported tag
    	/////////////////////////////////////
    	else {
    		// Unknown types end here with -1, after the drain but before raw mode is switched on.
    		return -1;
    	}

    	// R3 write frame: 11 header bytes then the data.
    	frameBuffer[0] = (byte)0xDE;
		// Bytes 1-2 hold dataLength+8, the count after the first three bytes. Example: 16 data
		// bytes give 24, in a 27-byte frame.
		frameBuffer[1] = (byte)((dataLength+8) / 256);
		frameBuffer[2] = (byte)((dataLength+8) % 256);
		frameBuffer[3] = (byte)0x82;
		frameBuffer[6] = 0x00;
		frameBuffer[8] = startBlock;
		// Bytes 9-10 carry dataLength itself, big-endian. Example: 256 gives 01 00.
		frameBuffer[9] = (byte)(dataLength / 256);
		frameBuffer[10] = (byte)(dataLength % 256);
		// data must hold at least dataLength bytes, or System.arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(data, 0, frameBuffer, 11, dataLength);

		// -100 is returned if raw mode cannot be switched on.
		result = -100;
		try {
			// Raw mode is switched on only after every check has passed, so rejected writes return
			// without touching it.
			readerService.setRawMode(true);
		} catch (RemoteException e) {
			return result;
		}
		// -3 covers a failed send and any reply other than the expected one.
		result = -3; // failed on send or response
		// Success requires the exact 5-byte reply DE 00 02 82 01 within 30 s. The && chain skips
		// the receive when the send fails.
		if(writeRawFrame(frameBuffer, 11+ dataLength) >= 0 && receiveBytes(frameBuffer, 0, 5, 30000) == 5 && frameBuffer[0] == (byte)0xDE && frameBuffer[1] == 0x00 && frameBuffer[2] == 0x02 && frameBuffer[3] == (byte)0x82 && frameBuffer[4] == 0x01){
			result = 0; // success
		}
        try{
	        // As in ReadTagData, a failed reset turns any result into -101.
	        readerService.setRawMode(false);
	    } catch (RemoteException e) {
			result = -101;
		}
        return result;
    }

    /**
     * Writes tag data on an R4 device.
     */
    private int writeTagDataR4(int tagType, byte startBlock, int dataLength, byte[] data){
    	// empty rxBuffer
    	while(receiveBytes(frameBuffer, 0, 100, 100) > 0);
    	// empty frame buffer
    	for(int i = 0; i < frameBuffer.length; i++) {
    		// The drain before this loop repeats 100 ms rounds until none returns data; zeroing
    		// then clears the frame before it is built.
    		frameBuffer[i]=0;
    	}
    	// Same capacity rules as the R3 write, but the tag code goes in byte 6 and the start block
    	// in byte 7.
    	if (tagType == TAG_MIFARE_ULTRALIGHT) {
    		if(startBlock > 0x0F || (startBlock<<2) + dataLength > 0x40){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x01;
    		// Family in byte 5 and tag code in byte 6, matching the R4 read request.
    		frameBuffer[6] = 0x01;
    	} else if (tagType == TAG_MIFARE_1K) {
    		if(startBlock > 0x0F || startBlock*48 + dataLength > 48*16){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x01;
    		frameBuffer[6] = 0x02;
    	} else if (tagType == TAG_MIFARE_4K) {
    		// Same small/big capacity rule as the R3 write for TAG_MIFARE_4K.
    		if(startBlock > 0x27){
    			return -2;
    		}
    		// check if enough memory
    		int sectorBlockCount = 0;
    		for(int i=0;i<startBlock;i++){
    			if(i < 32){ // small sector
    				sectorBlockCount+=48;
    			}
    			else{
    				sectorBlockCount+=240;
    			}
    		}
    		if(sectorBlockCount + dataLength > 48*32 + 240*8){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x01;
    		frameBuffer[6] = 0x03;
    	} else if (tagType == TAG_ICODE_SLI) {
    		if(startBlock > 0x1B || (startBlock<<2) + dataLength > 28*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x07;
    	} else if (tagType == TAG_ICODE_SLIL) {
    		if(startBlock > 0x07 || (startBlock<<2) + dataLength > 8*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x08;
    	} else if (tagType == TAG_ICODE_SLIS) {
    		if(startBlock > 0x27 || (startBlock<<2) + dataLength > 40*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x09;
    	} else if (tagType == TAG_IT_HFIPLUSINLAY) {
    		if(startBlock > 0x3F || (startBlock<<2) + dataLength > 64*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x0B;
    	} else if (tagType == TAG_IT_HFIPLUSCHIP) {
    		if(startBlock > 0x3F || (startBlock<<2) + dataLength > 64*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x0C;
    	} else if (tagType == TAG_IT_HFISTD) {
    		if(startBlock > 0x0A || (startBlock<<2) + dataLength > 11*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x0D;
    	} else if (tagType == TAG_IT_HFIPRO) {
    		if(startBlock > 0x0B || (startBlock<<2) + dataLength > 12*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x0E;
    	} else if (tagType == TAG_LRI64) {
    		if(startBlock > 0x0D || startBlock + dataLength > 14){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x10;
    	} else if (tagType == TAG_LRI2K) {
    		if(startBlock > 0x3F || (startBlock<<2) + dataLength > 64*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x14;
    	} else {
    		// TAG_MIFARE_ULTRALIGHT_C is writable only here, on model 9; every other unknown type
    		// gives -1.
    		if (tagType != TAG_MIFARE_ULTRALIGHT_C) {
    			return -1;
    		}
    		// 44 blocks of 4 bytes, 176 in all.
    		if(startBlock > 0x2B || (startBlock<<2) + dataLength > 44*4){
    			return -2;
    		}
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x01;
    		frameBuffer[6] = 0x15;
    	}
    	// R4 write frame: 10 header bytes then the data.
    	frameBuffer[0] = 0x02;
    	frameBuffer[1] = (byte)0xF4;
    	// Bytes 2-3 hold dataLength+6, the count after the 4-byte header. Example: 16 data bytes
    	// give 22, in a 26-byte frame.
    	frameBuffer[2] = (byte)((dataLength+6) / 256);
    	frameBuffer[3] = (byte)((dataLength+6) % 256);
    	frameBuffer[7] = startBlock;
    	frameBuffer[8] = (byte)(dataLength / 256);
    	frameBuffer[9] = (byte)(dataLength % 256);
    	// Same requirement on data length as the R3 write.
    	System.arraycopy(data, 0, frameBuffer, 10, dataLength);

    	// -100 is returned if raw mode cannot be switched on.
    	int result = -100;
    	try {
    		readerService.setRawMode(true);
    	} catch (RemoteException e) {
    		return result;
    	}
    	result = -3; // failed on send or response
    	// Success requires the exact reply 02 F4 00 01 01: a header whose length field is 1,
    	// followed by one payload byte of 1.
    	if(writeRawFrame(frameBuffer, dataLength + 10) >= 0 && receiveBytes(frameBuffer, 0, 5, 30000) == 5 && frameBuffer[0] == 0x02 && frameBuffer[1] == (byte)0xF4 && frameBuffer[2] == 0 && frameBuffer[3] == 1 && frameBuffer[4] == 1){
    		result = 0; // success
    	}
    	try{
    		readerService.setRawMode(false);
    	} catch (RemoteException e) {
    		result = -101;
    	}
    	return result;
    }

    /**
     * Reads an ICode SLIS tag on an R3 device.
     */
    private int readIcodeSlisR3(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// TAG_ICODE_SLIS on R3: 40 blocks, tag code 9, with the same two-layout reply handling as
    	// TAG_ICODE_SLI.
    	if(startBlock <= 39 && (endBlock <= 39 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 39;
    		}
    		// Fixed request as in the other R3 readers; the range only selects what is copied.
    		frameBuffer[0] = (byte)0xDE;
    		frameBuffer[1] = 0x00;
    		frameBuffer[2] = 0x07;
    		frameBuffer[3] = (byte)0x81;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x00;
    		// Tag code 9, which the reply must echo.
    		frameBuffer[7] = 0x09;
    		frameBuffer[8] = 0x00;
    		frameBuffer[9] = (byte)(-1);
    		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    			byte valideRes = frameBuffer[2];
    			out[0] = valideRes;
    			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 9){
    				if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    					// 5 + 195 = 200 = 40 records of 5. The trailer is checked at 200. The
    					// other layout adds 35 bytes at 205, for 240 = 40 records of 6.
    					if(receiveBytes(frameBuffer, 5, 195, 1000) != 195) result = -7;
    					else if(receiveBytes(frameBuffer, 200, 5, 3000) == 5 && frameBuffer[200] == (byte)0xDE && frameBuffer[201] == 0 && frameBuffer[202] == 2 && frameBuffer[203] == (byte)0x81 && frameBuffer[204] == 1){
    						for(int i=startBlock; i <= endBlock; i++){
    							// 5-byte records, data at offset 1, placed after the UID in block
    							// order.
    							System.arraycopy(frameBuffer, i*5+1, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    					}
    					else if(receiveBytes(frameBuffer, 205, 35, 1000) == 35){
    						for(int i=startBlock; i <= endBlock; i++){
    							// 6-byte records, data at offset 2.
    							System.arraycopy(frameBuffer, i*6+2, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    						// Drains the 5 bytes that end the 6-byte layout.
    						receiveBytes(frameBuffer, 0, 5, 5000);
    					}
    					else result = -8;
    				}
    				else result = -6;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I Plus inlay tag on an R3 device.
     */
    private int readHfiPlusInlayR3(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// The HF-I Plus helpers cover 64 blocks (0..63). The inlay uses tag code 11 and the chip
    	// code 12; both use the same reply sizes.
    	if(startBlock <= 63 && (endBlock <= 63 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 63;
    		}
    		frameBuffer[0] = (byte)0xDE;
    		frameBuffer[1] = 0x00;
    		frameBuffer[2] = 0x07;
    		frameBuffer[3] = (byte)0x81;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x00;
    		frameBuffer[7] = 0x0B;
    		frameBuffer[8] = 0x00;
    		frameBuffer[9] = (byte)(-1);
    		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    			byte valideRes = frameBuffer[2];
    			out[0] = valideRes;
    			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 11){
    				if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    					// 5 + 315 = 320 = 64 records of 5. The other layout adds 59 bytes at 325,
    					// for 384 = 64 records of 6.
    					if(receiveBytes(frameBuffer, 5, 315, 1000) != 315) result = -7;
    					else if(receiveBytes(frameBuffer, 320, 5, 3000) == 5 && frameBuffer[320] == (byte)0xDE && frameBuffer[321] == 0 && frameBuffer[322] == 2 && frameBuffer[323] == (byte)0x81 && frameBuffer[324] == 1){
    						for(int i=startBlock; i <= endBlock; i++){
    							// 5-byte records, data at offset 1.
    							System.arraycopy(frameBuffer, i*5+1, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    					}
    					else if(receiveBytes(frameBuffer, 325, 59, 1000) == 59){
    						for(int i=startBlock; i <= endBlock; i++){
    							// 6-byte records, data at offset 2, then the 5 ending bytes are
    							// drained.
    							System.arraycopy(frameBuffer, i*6+2, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    						receiveBytes(frameBuffer, 0, 5, 5000);
    					}
    					else result = -8;
    				}
    				else result = -6;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I Plus inlay tag on an R4 device.
     */
    private int readHfiPlusInlayR4(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// R4 helper: the request always asks from block 0 with 0xFF, and the range only selects
    	// what is copied.
    	if(startBlock <= 63 && (endBlock <= 63 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 63;
    		}
    		frameBuffer[0] = 0x02;
    		frameBuffer[1] = (byte)0xF2;
    		frameBuffer[2] = 0x00;
    		frameBuffer[3] = 0x05;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 4;
    		// Tag code 11, which the payload must echo in byte 2.
    		frameBuffer[6] = 11;
    		frameBuffer[7] = 0x00;
    		frameBuffer[8] = (byte)0xFF;
    		if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    			// Big-endian unsigned length, the same result as toUnsigned used in ReadTagData.
    			int lengthFrame = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
    			if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    			else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 11 && isUidLengthValid(lengthFrame)){
    				System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    				int dataStart = frameBuffer[3]+4;
    				for(int i=startBlock; i <= endBlock; i++){
    					// 5-byte records after the UID, data at offset 1 of each.
    					System.arraycopy(frameBuffer, i*5+dataStart+1, out, out[0]+1+(i-startBlock)*4, 4);
    				}
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I Plus chip tag on an R3 device.
     */
    private int readHfiPlusChipR3(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// Same layout as readHfiPlusInlayR3, with tag code 12 in both request and reply.
    	if(startBlock <= 63 && (endBlock <= 63 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 63;
    		}
    		frameBuffer[0] = (byte)0xDE;
    		frameBuffer[1] = 0x00;
    		frameBuffer[2] = 0x07;
    		frameBuffer[3] = (byte)0x81;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x00;
    		frameBuffer[7] = 0x0C;
    		frameBuffer[8] = 0x00;
    		frameBuffer[9] = (byte)(-1);
    		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    			byte valideRes = frameBuffer[2];
    			out[0] = valideRes;
    			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 12){
    				if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    					// 320 bytes for the 5-byte layout, 384 for the 6-byte one.
    					if(receiveBytes(frameBuffer, 5, 315, 1000) != 315) result = -7;
    					else if(receiveBytes(frameBuffer, 320, 5, 3000) == 5 && frameBuffer[320] == (byte)0xDE && frameBuffer[321] == 0 && frameBuffer[322] == 2 && frameBuffer[323] == (byte)0x81 && frameBuffer[324] == 1){
    						for(int i=startBlock; i <= endBlock; i++){
    							System.arraycopy(frameBuffer, i*5+1, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    					}
    					else if(receiveBytes(frameBuffer, 325, 59, 1000) == 59){
    						for(int i=startBlock; i <= endBlock; i++){
    							System.arraycopy(frameBuffer, i*6+2, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    						receiveBytes(frameBuffer, 0, 5, 5000);
    					}
    					else result = -8;
    				}
    				else result = -6;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I Plus chip tag on an R4 device.
     */
    private int readHfiPlusChipR4(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// Same as readHfiPlusInlayR4 with tag code 12.
    	if(startBlock <= 63 && (endBlock <= 63 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 63;
    		}
    		frameBuffer[0] = 0x02;
    		frameBuffer[1] = (byte)0xF2;
    		frameBuffer[2] = 0x00;
    		frameBuffer[3] = 0x05;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 4;
    		frameBuffer[6] = 12;
    		frameBuffer[7] = 0x00;
    		frameBuffer[8] = (byte)0xFF;
    		if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    			int lengthFrame = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
    			if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    			else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 12 && isUidLengthValid(lengthFrame)){
    				System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    				int dataStart = frameBuffer[3]+4;
    				for(int i=startBlock; i <= endBlock; i++){
    					System.arraycopy(frameBuffer, i*5+dataStart+1, out, out[0]+1+(i-startBlock)*4, 4);
    				}
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I Std tag on an R3 device.
     */
    private int readHfiStdR3(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// HF-I Std: 11 blocks (0..10), tag code 13.
    	if(startBlock <= 10 && (endBlock <= 10 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 10;
    		}
    		frameBuffer[0] = (byte)0xDE;
    		frameBuffer[1] = 0x00;
    		frameBuffer[2] = 0x07;
    		frameBuffer[3] = (byte)0x81;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x00;
    		frameBuffer[7] = 0x0D;
    		frameBuffer[8] = 0x00;
    		frameBuffer[9] = (byte)(-1);
    		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    			byte valideRes = frameBuffer[2];
    			out[0] = valideRes;
    			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 13){
    				if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    					// 5 + 50 = 55 = 11 records of 5. The other layout adds 6 bytes at 60, for
    					// 66 = 11 records of 6.
    					if(receiveBytes(frameBuffer, 5, 50, 1000) != 50) result = -7;
    					else if(receiveBytes(frameBuffer, 55, 5, 3000) == 5 && frameBuffer[55] == (byte)0xDE && frameBuffer[56] == 0 && frameBuffer[57] == 2 && frameBuffer[58] == (byte)0x81 && frameBuffer[59] == 1){
    						for(int i=startBlock; i <= endBlock; i++){
    							System.arraycopy(frameBuffer, i*5+1, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    					}
    					else if(receiveBytes(frameBuffer, 60, 6, 1000) == 6){
    						for(int i=startBlock; i <= endBlock; i++){
    							System.arraycopy(frameBuffer, i*6+2, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    						receiveBytes(frameBuffer, 0, 5, 5000);
    					}
    					else result = -8;
    				}
    				else result = -6;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I Std tag on an R4 device.
     */
    private int readHfiStdR4(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// R4 helper for 11 blocks with tag code 13; same payload layout as the other R4 helpers.
    	if(startBlock <= 10 && (endBlock <= 10 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 10;
    		}
    		frameBuffer[0] = 0x02;
    		frameBuffer[1] = (byte)0xF2;
    		frameBuffer[2] = 0x00;
    		frameBuffer[3] = 0x05;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 4;
    		frameBuffer[6] = 13;
    		frameBuffer[7] = 0x00;
    		frameBuffer[8] = (byte)0xFF;
    		if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    			int lengthFrame = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
    			if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    			else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 13 && isUidLengthValid(lengthFrame)){
    				System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    				int dataStart = frameBuffer[3]+4;
    				for(int i=startBlock; i <= endBlock; i++){
    					System.arraycopy(frameBuffer, i*5+dataStart+1, out, out[0]+1+(i-startBlock)*4, 4);
    				}
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I pro tag on an R3 device.
     */
    private int readHfiProR3(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// HF-I Pro: 12 blocks (0..11), tag code 14.
    	if(startBlock <= 11 && (endBlock <= 11 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 11;
    		}
    		frameBuffer[0] = (byte)0xDE;
    		frameBuffer[1] = 0x00;
    		frameBuffer[2] = 0x07;
    		frameBuffer[3] = (byte)0x81;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x00;
    		frameBuffer[7] = 0x0E;
    		frameBuffer[8] = 0x00;
    		frameBuffer[9] = (byte)(-1);
    		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;
    		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    			byte valideRes = frameBuffer[2];
    			out[0] = valideRes;
    			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 14){
    				if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    					// 5 + 55 = 60 = 12 records of 5. The other layout adds 7 bytes at 65, for
    					// 72 = 12 records of 6.
    					if(receiveBytes(frameBuffer, 5, 55, 1000) != 55) result = -7;
    					else if(receiveBytes(frameBuffer, 60, 5, 3000) == 5 && frameBuffer[60] == (byte)0xDE && frameBuffer[61] == 0 && frameBuffer[62] == 2 && frameBuffer[63] == (byte)0x81 && frameBuffer[64] == 1){
    						for(int i=startBlock; i <= endBlock; i++){
    							System.arraycopy(frameBuffer, i*5+1, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    					}
    					else if(receiveBytes(frameBuffer, 65, 7, 1000) == 7){
    						for(int i=startBlock; i <= endBlock; i++){
    							System.arraycopy(frameBuffer, i*6+2, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    						receiveBytes(frameBuffer, 0, 5, 5000);
    					}
    					else result = -8;
    				}
    				else result = -6;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an HF-I pro tag on an R4 device.
     */
    private int readHfiProR4(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// R4 helper for 12 blocks with tag code 14.
    	if(startBlock <= 11 && (endBlock <= 11 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 11;
    		}
    		frameBuffer[0] = 0x02;
    		frameBuffer[1] = (byte)0xF2;
    		frameBuffer[2] = 0x00;
    		frameBuffer[3] = 0x05;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 4;
    		frameBuffer[6] = 14;
    		frameBuffer[7] = 0x00;
    		frameBuffer[8] = (byte)0xFF;
    		if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    			int lengthFrame = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
    			if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    			else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 14 && isUidLengthValid(lengthFrame)){
    				System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    				int dataStart = frameBuffer[3]+4;
    				for(int i=startBlock; i <= endBlock; i++){
    					System.arraycopy(frameBuffer, i*5+dataStart+1, out, out[0]+1+(i-startBlock)*4, 4);
    				}
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an LRI64 tag on an R3 device.
     */
    private int readLri64R3(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// TAG_LRI64: 14 blocks of one byte each (0..13), tag code 16. out gets one byte per block
    	// instead of four.
    	if(startBlock <= 13 && (endBlock <= 13 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 13;
    		}
    		frameBuffer[0] = (byte)0xDE;
    		frameBuffer[1] = 0x00;
    		frameBuffer[2] = 0x07;
    		frameBuffer[3] = (byte)0x81;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x00;
    		// Bytes 5-6 differ here from the other R3 reads, where they hold the family in byte 5.
    		frameBuffer[6] = 0x1E;
    		frameBuffer[7] = 0x10;
    		frameBuffer[8] = 0x00;
    		frameBuffer[9] = (byte)(-1);
    		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;					// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    			byte valideRes = frameBuffer[2];
    			out[0] = valideRes;
    			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 16){
    				if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    					// 5 + 23 = 28 bytes = 14 records of 2 bytes, with the data byte second in
    					// each record.
    					if(receiveBytes(frameBuffer, 5, 23, 30000) != 0){
    						// one data byte out of every two received bytes
    						for(int i=startBlock; i <= endBlock; i++, i=(byte)i){
    							// Block i comes from frameBuffer[2*i+1]. Example: block 3 is read
    							// from [7] and, with start 0 and n=8, lands in out[12].
    							out[valideRes+1+i-startBlock] = frameBuffer[(i<<1)+1];
    						}
    						// Drains 5 more bytes after the records; the return value is not
    						// checked.
    						receiveBytes(frameBuffer, 0, 5, 5000);
    					}
    					else result = -7;
    				}
    				else result = -6;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an LRI64 tag on an R4 device.
     */
    private int readLri64R4(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// R4 helper for TAG_LRI64: 2-byte records in the payload, one data byte per block.
    	if(startBlock <= 13 && (endBlock <= 13 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 13;
    		}
    		frameBuffer[0] = 0x02;
    		frameBuffer[1] = (byte)0xF2;
    		frameBuffer[2] = 0x00;
    		frameBuffer[3] = 0x05;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 4;
    		frameBuffer[6] = 16;
    		frameBuffer[7] = 0x00;
    		frameBuffer[8] = (byte)0xFF;
    		if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    			int lengthFrame = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
    			if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    			else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 16 && isUidLengthValid(lengthFrame)){
    				System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    				int dataStart = frameBuffer[3]+4;
    				for(int i=startBlock; i <= endBlock; i++){
    					// Example: n=8 gives dataStart 12; block 3 comes from frameBuffer[19] and
    					// goes to out[9+3-startBlock].
    					out[out[0]+1+(i-startBlock)] = frameBuffer[(i<<1)+dataStart+1];
    				}
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an LRI2K tag on an R3 device.
     */
    private int readLri2kR3(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// TAG_LRI2K on R3: 64 blocks, tag code 20. Only the 5-byte layout is read: 5 + 315 = 320
    	// bytes.
    	if(startBlock <= 63 && (endBlock <= 63 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 63;
    		}
    		frameBuffer[0] = (byte)0xDE;
    		frameBuffer[1] = 0x00;
    		frameBuffer[2] = 0x07;
    		frameBuffer[3] = (byte)0x81;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 0x04;
    		frameBuffer[6] = 0x00;
    		frameBuffer[7] = 0x14;
    		frameBuffer[8] = 0x00;
    		frameBuffer[9] = (byte)(-1);
    		if(writeRawFrame(frameBuffer, 10) < 0) result = -2;					// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 3, 30000) == 3 && frameBuffer[0] == 0 && frameBuffer[1] == 4){
    			byte valideRes = frameBuffer[2];
    			out[0] = valideRes;
    			if(receiveBytes(out, 1, valideRes, 30000) != valideRes) result = -4;
    			else if(receiveBytes(frameBuffer, 0, 1, 30000) == 1 && frameBuffer[0] == 20){
    				if(receiveBytes(frameBuffer, 0, 5, 30000) == 5 && (frameBuffer[0] != (byte)0xDE || frameBuffer[1] != 0 || frameBuffer[2] != 2 || frameBuffer[3] != (byte)0x81 || frameBuffer[4] != 0)){
    					// All 315 remaining bytes must arrive within 1 s, or the result is -7.
    					if(receiveBytes(frameBuffer, 5, 315, 1000) == 315){
    						for(int i=startBlock; i <= endBlock; i++){
    							// 5-byte records, data at offset 1, copied in block order after
    							// the UID.
    							System.arraycopy(frameBuffer, i*5+1, out, valideRes+1+(i-startBlock)*4, 4);
    						}
    						// Drains the 5 bytes after the records; the return value is not
    						// checked.
    						receiveBytes(frameBuffer, 0, 5, 5000);
    					}
    					else result = -7;
    				}
    				else result = -6;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads an LRI2K tag on an R4 device.
     */
    private int readLri2kR4(byte startBlock, byte endBlock, byte[] out){
    	int result = 0;
    	// R4 helper for TAG_LRI2K: 64 blocks, tag code 20.
    	if(startBlock <= 63 && (endBlock <= 63 || endBlock == -1)){
    		if(endBlock == -1){
    			endBlock = 63;
    		}
    		frameBuffer[0] = 0x02;
    		frameBuffer[1] = (byte)0xF2;
    		frameBuffer[2] = 0x00;
    		frameBuffer[3] = 0x05;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 4;
    		frameBuffer[6] = 20;
    		frameBuffer[7] = 0x00;
    		frameBuffer[8] = (byte)0xFF;
    		if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    			int lengthFrame = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
    			if(receiveBytes(frameBuffer, 0, lengthFrame, 2000) != lengthFrame) result = -4;
    			else if(frameBuffer[0] == 0 && frameBuffer[1] == 4 && frameBuffer[2] == 20 && isUidLengthValid(lengthFrame)){
    				System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    				int dataStart = frameBuffer[3]+4;
    				for(int i=startBlock; i <= endBlock; i++){
    					System.arraycopy(frameBuffer, i*5+dataStart+1, out, out[0]+1+(i-startBlock)*4, 4);
    				}
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * Reads a Mifare Ultralight C tag on an R4 device.
     */
    private int readUltralightCR4(byte startBlock, byte endBlock, byte[] out){
    	int result;
    	// TAG_MIFARE_ULTRALIGHT_C: 44 blocks (0..43). The range goes into bytes 7-8 as given, with
    	// -1 sent as 0xFF.
    	if(startBlock <= 0x2B && (endBlock <= 0x2B || endBlock == -1)){
    		frameBuffer[0] = 0x02;
    		frameBuffer[1] = (byte)0xF2;
    		frameBuffer[2] = 0x00;
    		frameBuffer[3] = 0x05;
    		frameBuffer[4] = 0x00;
    		frameBuffer[5] = 1;
    		// Tag code 21 (0x15), the same value ReadTagData maps to TAG_MIFARE_ULTRALIGHT_C for
    		// TAG_ANY.
    		frameBuffer[6] = 21;
    		frameBuffer[7] = startBlock;
    		frameBuffer[8] = endBlock;
    		// special case if read all block (-1)
    		byte nbBlockToRead = (endBlock == -1) ? (byte)(44-startBlock) : (byte)(endBlock-startBlock+1);
    		if(writeRawFrame(frameBuffer, 9) < 0) result = -2;				// send rawframe
    		else if(receiveBytes(frameBuffer, 0, 4, 5000) == 4 && (frameBuffer[2] != 0 || frameBuffer[3] != 1)){
    			int lenExpected = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
    			if(receiveBytes(frameBuffer, 0, lenExpected, 2000) != lenExpected) result = -4;
    			else if(frameBuffer[0]==0 && frameBuffer[1] ==1 && frameBuffer[2] ==21 && isUidLengthValid(lenExpected)){
    				System.arraycopy(frameBuffer, 3, out,0,frameBuffer[3]+1);
    				int offsetData = frameBuffer[3]+4;
    				// Same placement as the R4 TAG_MIFARE_ULTRALIGHT read, indexed from 0 relative
    				// to the reply's first record.
    				for(int i =0; i <=nbBlockToRead; i++, i=(byte)i){
    					// Example: n=7, i=2 copies frameBuffer[22..25] to out[16..19].
    					System.arraycopy(frameBuffer, i*5+offsetData+1, out,out[0]+1+i*4, 4); // first 4 bytes of block
    				}
    				// Success returns here; the other outcomes fall through to the shared return
    				// with their code.
    				return 0;
    			}
    			else result = -5;
    		}
    		else result = -3;
    	}
    	else result = -1;
    	return result;
    }

    /**
     * <p>
     * This function allows to read data from a specific ID file of a specific ID application.
     * </p>
     * @param aid Application ID
     * @param fid File ID
     * @param KeyId Key ID
     * @param KeyType Type of the key
     * @param Key Key data
     * @param responseArray output parameter to store a tag data
     * @param byteToRead number of expected data length (0xFFFF for all)
     * @param offset offset of data on the tag to read data
     *
     * @return 0 if data are valid, or a negative integer.
     * If the number returned is negative, the numbers have the following meaning
     *<ul>
     *<li>-100: failed to set raw mode
     *<li>-1: invalid length
     *<li>-2: failed to send raw data.
     *<li>-3: No response from the card.
     *<li>-4: incomplete response.
     *<li>-5: invalid response.
     *<li>-101: failed to reset raw mode
     *</ul>
     */
    public int ReadDesfireData(int aid, byte fid,  byte KeyId, byte KeyType, byte[] Key,  byte[]responseArray, int byteToRead , int offset){
    	
    	// empty rfid buffer
    	while(receiveBytes(frameBuffer, 0, 100, 300) > 0);	
    	// The drain loop above uses 300 ms rounds until none returns data; the frame is then
    	// zeroed before the command is built.
    	for(int i = 0; i < frameBuffer.length; i++) {
    		frameBuffer[i]=0;
    	}
    	// set raw mode
    	int result = -100;
    	// Raw mode is switched on first; result becomes -1 for the length check that follows.
    	try {
    		readerService.setRawMode(true);
    		result = -1;
			// Up to 2048 bytes, or 0xFFFF for the whole file.
			if(byteToRead > 2048 && byteToRead != 0xFFFF){
				return result;
			}
   	   }catch(RemoteException e){
	    	return result;
        }    	

    	// prepare command data
    	frameBuffer[0] = 0x02;		
    	frameBuffer[1] = (byte)0xF2;
      	frameBuffer[2] = 0x00;
      	// Byte 3 is the payload length: 18 for bytes 4..21 alone, plus 24 key bytes for key type 2
      	// (42) or 16 for types 1 and 3 (34).
      	if(KeyType==(byte)0x02) frameBuffer[3] = 42;
      	else{
      		if(KeyType==(byte)0x01|| KeyType==(byte)0x03) frameBuffer[3] = 34;
      		else frameBuffer[3] = 18;
      	}
	      frameBuffer[4] = 0x00;
	      frameBuffer[5] = 0x01;
	      frameBuffer[6] = 0x04;
	      // AID in big-endian order. Example: 0x00123456 gives bytes 00 12 34 56.
	      frameBuffer[7] =(byte)((aid>>24) % 256);
	      frameBuffer[8] =(byte)((aid>>16) % 256);
	      frameBuffer[9] =(byte)((aid>>8) % 256);
	      frameBuffer[10] =(byte)(aid % 256);
	      frameBuffer[11] = fid;
	      frameBuffer[12] = 0x00;
	      frameBuffer[13] = 0x00;
	      frameBuffer[14] = (byte)(offset / 256);
	      frameBuffer[15] = (byte)(offset % 256);
		  // Bytes 16-19 carry the read length. 0xFFFF gives FF FF FF FF; 300 gives 00 00 01 2C.
		  frameBuffer[16] = (byte) ((byteToRead==0xFFFF)?0xFF:0x00);
		  frameBuffer[17] = (byte) ((byteToRead==0xFFFF)?0xFF:0x00);
	      // The offset in bytes 14-15 and this length in bytes 18-19 are big-endian.
	      frameBuffer[18] = (byte)(byteToRead / 256);
	      frameBuffer[19] = (byte)(byteToRead % 256);
	      frameBuffer[20] = KeyId;
	      frameBuffer[21] = KeyType;
	      
	      // Key must hold at least 24 bytes for type 2 and 16 for types 1 and 3; other types send
	      // no key bytes.
	      if(KeyType==(byte)0x02){ 
	      System.arraycopy(Key, 0 , frameBuffer, 22 , 24);
	      }  
	      else{
		  if(KeyType==(byte)0x01||KeyType==(byte)0x03){
	      System.arraycopy(Key, 0 , frameBuffer, 22 , 16);
	      }
		  }
	      result = 0;
	      // The whole frame is the 4-byte header plus the payload: 46, 38 or 22 bytes.
	      int lengthOfCommand = 4 + frameBuffer[3];
	      if(writeRawFrame(frameBuffer, lengthOfCommand) < 0) result = -2;					//send rawframe
		  else if (receiveBytes(frameBuffer,0,4,5000)==4 && (frameBuffer[2]!=0||frameBuffer[3]!=1))
		  {
			// Payload length from header bytes 2-3, big-endian and unsigned.
			int len = 	frameBuffer[3]&0xFF;
    		len += (int)(frameBuffer[2] & 0xFF) <<8; 
       			if (receiveBytes(frameBuffer,0,len,2000)!=len) result=-4;
			else if( frameBuffer[0]!=0|| frameBuffer[1]!=1 || frameBuffer[2]!=4 || !isUidLengthValid(len)) result=-5;
			else{
				// responseArray gets [n][UID] like out in ReadTagData.
				System.arraycopy(frameBuffer, 3,responseArray,0, frameBuffer[3]+1);
				// First payload byte after the UID.
				int offset1 = (int)frameBuffer[3] +4;
				// The file data length is the big-endian pair at offset1+6 and offset1+7. Example:
				// n=7 gives offset1 11, the length at 17-18 and the data from 19.
				int dataLength = ((frameBuffer[offset1+6]&0xFF)<<8 )+(frameBuffer[offset1+6+1]&0xFF);
				// Both the received payload and responseArray must hold the length pair and the
				// data. Example: n=7 and 10 data bytes need offset1+8+10 = 29 ≤ len, and 7+3+10 =
				// 20 ≤ responseArray.length. The copy then puts the pair at 8-9 and the data at
				// 10-19.
				if(offset1+8+dataLength > len || responseArray[0]+3+dataLength > responseArray.length) result=-5;
				else System.arraycopy(frameBuffer,offset1+6,responseArray,responseArray[0]+1,dataLength+2); // the 2 length bytes followed by the data
			}
		  } else result=-3;
    	try {
	    	readerService.setRawMode(false);
		} catch (RemoteException e) {
			result = -101;
		}
    	return result;
    }
    
    /**
     * <p>
     * This function allows to write data to a specific ID file of a specific ID application.
     * </p>
     *
     * @param aid Application ID
     * @param fid  File ID
     * @param KeyId the key with which to communicate with the card
     * @param KeyType Type of the key used to communicate with the tag
     * @param Key Key data
     * @param writeData Data to write in the Card
     * @param byteToWrite Number of data to write
     * @param offset offset to write data
     *
     * @return 0 on success. Negative response correspond to a communication problem or a tag response not valid.
     */
    public int WriteDesfireData(int aid, byte fid,  byte KeyId, byte KeyType, byte[] Key,  byte[]writeData, int byteToWrite , int offset){

    	// empty rfid buffer
    	while(receiveBytes(frameBuffer, 0, 100, 300) > 0);	
    	// The drain loop above uses 300 ms rounds until none returns data; the frame is then
    	// zeroed before the command is built.
    	for(int i = 0; i < frameBuffer.length; i++) {
    		frameBuffer[i]=0;
    	}

      	// set raw mode
      	int result = -100;
      	// Raw mode is switched on before the length check, as in ReadDesfireData.
      	try {
			readerService.setRawMode(true);
			result =  -1;
			// Up to 2048 bytes, unless the value is 0xFFFF.
			if(byteToWrite > 2048 && byteToWrite != 0xFFFF){
				return result;
			}
		} catch (RemoteException e) {
			return result;
		}

		//	prepare command data
	   	frameBuffer[0] = 0x02;
	    frameBuffer[1] = (byte)0xF4;
      	// Header bytes 2-3 hold byteToWrite plus 42 (type 2), 34 (types 1 and 3) or 18, which
      	// counts the key and data after byte 3.
      	if(KeyType==(byte)0x02){
        frameBuffer[2] =(byte) ((byteToWrite+42)/256);
        frameBuffer[3] =(byte) ((byteToWrite+42)%256);
      	}
      	else{
      		if(KeyType==(byte)0x01|| KeyType==(byte)0x03){
      			frameBuffer[2] =(byte) ((byteToWrite+34)/256);
    	        frameBuffer[3] =(byte) ((byteToWrite+34)%256);
      		}else{
    	        frameBuffer[2] =(byte) ((byteToWrite+18)/256);
    	        frameBuffer[3] =(byte) ((byteToWrite+18)%256);
      		}
      	} 
      	frameBuffer[4] = 0x00;
        frameBuffer[5] = 0x01;
        frameBuffer[6] = 0x04;
        // Same big-endian AID, file and offset layout as ReadDesfireData; bytes 16-17 stay 0.
        frameBuffer[7] =(byte) ((aid>>24) % 256);
        frameBuffer[8] =(byte) ((aid>>16) % 256);
        frameBuffer[9] =(byte) ((aid>>8) % 256);
        frameBuffer[10] =(byte) (aid % 256);
   		frameBuffer[11] = fid;
        frameBuffer[12] = 0x00;
        frameBuffer[13] = 0x00;
    	frameBuffer[14] = (byte)(offset / 256);
        frameBuffer[15] = (byte)(offset % 256);
        frameBuffer[16] = 0x00;
        frameBuffer[17] = 0x00;
        frameBuffer[18] = (byte)(byteToWrite / 256);
        frameBuffer[19] = (byte)(byteToWrite % 256);
        frameBuffer[20] = KeyId;
        frameBuffer[21] = KeyType;
        // The data follows the key: from 46 after a 24-byte key, from 38 after a 16-byte key, or
        // from 22 with no key. writeData must hold byteToWrite bytes.
        if(KeyType==(byte)0x02){
	        System.arraycopy(Key, 0 , frameBuffer, 22 , 24);
	        System.arraycopy(writeData, 0 , frameBuffer, 46 , byteToWrite);									
        }  
        else{
       			if(KeyType==(byte)0x01|| KeyType==(byte)0x03){
       			System.arraycopy(Key, 0 , frameBuffer, 22 , 16);
       			System.arraycopy(writeData, 0 , frameBuffer, 38 , byteToWrite);									
       			}else{
       			System.arraycopy(writeData, 0 , frameBuffer, 22 , byteToWrite);	//start at 22
       			}
       		}
        result = 0;
        // The frame length is rebuilt from header bytes 2-3 plus 4. Example: key type 2 with 10
        // data bytes gives 52 + 4 = 56.
        int lengthOfCommand = (frameBuffer[2]&0xFF)*256 + (frameBuffer[3]&0xFF) +4;
        
        if(writeRawFrame(frameBuffer, lengthOfCommand) < 0) result = -2;					//send rawframe
        else{
        	// Success requires the same 5-byte reply as the R4 tag write, 02 F4 00 01 01; anything
        	// else gives -3.
        	if(receiveBytes(frameBuffer,0,5,5000)!=5 || frameBuffer[0]!=(byte)0x02 || frameBuffer[1]!=(byte)0xF4 || frameBuffer[2]!=0 || frameBuffer[3]!=1 || frameBuffer[4]!=1) result=-3;
        }              	   	
		try {
			readerService.setRawMode(false);
		} catch (RemoteException e) {
			result = -101;
		}
		return result;     
    }
    
    /**
     *<p>
     *This function writes the data coming from the serial link to the buffer defined in the class.
     *</p>
     *
     *<br><b>Note:</b> If the data to be stored does not fit into the buffer (maximum capacity full), this function simply ignores them without error return.
     *
     * @param data data to write in the buffer.
     */
	public void onReceivedData(byte[] data) {
		// Shares the lock with receiveBytes, so appending and the take-and-shift never interleave.
		synchronized(this) {
			int dlen = data.length;
			// All or nothing: a chunk larger than the free space is dropped whole. Example: 3990
			// bytes queued and a 20-byte chunk arriving leaves the queue unchanged.
			if(dlen <= receiveBuffer.length-receivedCount) {
				System.arraycopy(data, 0, receiveBuffer, receivedCount, dlen);
				receivedCount+=dlen;
			}
		}
	}
	
	/**
	 * Takes received bytes out of the receive buffer.
	 * 
	 * @param buffer destination buffer
	 * @param pos position in the destination buffer
	 * @param length maximum number of bytes to take
	 * @param timeout time in milliseconds to wait for length bytes
	 * @return the number of bytes taken, or -1 if none was received
	 */
	private int receiveBytes(byte[] buffer, int pos, int length, int timeout){
		// -1 is returned for a bad destination range and when nothing arrived before the timeout.
		int result = -1;
		// Requires at least one byte and a destination slice inside buffer.
		if(length <= 0 || pos < 0 || pos + length > buffer.length) {
			return result;
		}
		// Polls every 200 ms until length bytes are queued or the timeout passes. A 300 ms timeout
		// can therefore wait about 400 ms.
		long sysTime = System.currentTimeMillis();
		// wait for data
		while((receivedCount<length) && (System.currentTimeMillis()<(sysTime+timeout))) {
			try {
				Thread.sleep(200);
			} catch(InterruptedException x) {
				// Restores the interrupt flag and stops waiting; whatever is already queued is
				// still returned.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// After the wait the count may be below length, so callers compare the returned count with
		// what they asked for.
		synchronized(this) {
			if(receivedCount==0) {
				result = -1;
			} else {
				// Takes at most length bytes. Example: 6 queued with length 4 returns 4 and keeps
				// 2.
				int dlen = Math.min(receivedCount, length);
				// Both branches take the first dlen bytes and shift the rest down.
				if(dlen>1) {
					System.arraycopy(receiveBuffer, 0, buffer, 0+pos, dlen);
					receivedCount-=dlen;
					// Shifts the unread bytes to index 0 so the queue always starts at the front.
					System.arraycopy(receiveBuffer, dlen, receiveBuffer, 0, receivedCount);
				} else {
					byte c = receiveBuffer[0];
					receivedCount--;
					System.arraycopy(receiveBuffer, 1, receiveBuffer, 0, receivedCount);
					buffer[pos] = c;
				}
				
				// Returns the count taken; it can be less than length when the timeout expired
				// first.
				result = dlen;
			}
		}
		
		return result;	 
	}
	
	/**
	 * Sends a raw frame to the reader.
	 * 
	 * @param data frame to send
	 * @param length number of bytes to send
	 * @return the result of the raw write, or -3 on a remote error
	 */
	private int writeRawFrame(byte[] data, int length){
		// -3 stands for a RemoteException; callers treat any negative value as a failed send.
		int result = -3;
		try {
			// Sends the first length bytes of data from index 0.
			result = readerService.rawWrite(data, 0, length);
		} catch (RemoteException e) {

		}
		return result;
	}
	
	/**
	 * Converts a signed byte into its unsigned value.
	 * @param value byte to convert
	 * @return the value in the range 0..255
	 */
	private static int toUnsigned(byte value) {
		// Masks the sign so bytes 0x80..0xFF read as 128..255. Example: (byte)0xC8 gives 200, not
		// -56.
		return ((int)value)&0xFF;
	}
	
	/**
	 * Checks that the UID length of a received R4 response lies within the frame.
	 * @param frameLength number of bytes received for the frame
	 * @return true if the UID fits into the received frame
	 */
	private boolean isUidLengthValid(int frameLength) {
		// Reads the UID length from frameBuffer[3], where every R4 payload puts it once read to
		// index 0. A value of 0x80 or more reads as negative and fails. The 4 leading payload
		// bytes plus the UID must fit in the frame. Example: a 20-byte frame with UID length 7
		// passes because 11 ≤ 20.
		return frameBuffer[3] >= 0 && frameBuffer[3] + 4 <= frameLength;
	}
	
}
