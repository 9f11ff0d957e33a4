/*
 * Lists the supported barcode scanner types as int codes with display names, and reports which of
 * four scanner intent actions the device can resolve.
 */
package gr.mivilin.merchandizeManagers;

import android.content.Context;

import gr.mivilin.managers.IntentManager;

public class BarcodeScannerManager {	

	public static final int NONE = 0;
	public static final int CAMERA = 1;
	public static final int OBSARA = 2;
	public static final int DATAWEDGE = 3;
	public static final int BLUETOOTH_SPP = 4;
	public static final int KEYBOARD_EMULATOR = 5;

	public static final String NONE_NAME = "None";
	public static final String CAMERA_NAME = "Camera";
	public static final String OBSARA_NAME = "Obsara";
	public static final String DATAWEDGE_NAME = "DataWedge";
	public static final String BLUETOOTH_SPP_NAME = "Bluetooth SPP";
	public static final String KEYBOARD_EMULATOR_NAME = "Keyboard Emulator";

	private Context currContext;

	/**
	 * The order here fixes the index of each result in getIntents. It does not follow the numeric
	 * type codes above.
	 */
	private static final String[] INTENTS = {
		"com.obsara.android.baracodamanager.SelectDeviceActivity",
		"com.google.zxing.client.android.SCAN",
		"com.motorolasolutions.emdk.datawedge.DWDEMO",
		"com.symbol.datawedge.DWDEMO"};

	public BarcodeScannerManager(Context ctx){
		currContext = ctx;
	}

	/**
	 * Returns one flag per INTENTS entry, true when IntentManager reports that action available in
	 * the context given to the constructor. For example, if only the second action is present, the
	 * result is {false, true, false, false}.
	 */
	public boolean[] getIntents(){

		int n = INTENTS.length;
		boolean[] intents = new boolean[n];
		IntentManager im = new IntentManager();

		for (int i=0; i<n; i++) {

			intents[i] = im.isIntentAvailable(currContext, INTENTS[i]);

		}

		return intents;
	}

}
