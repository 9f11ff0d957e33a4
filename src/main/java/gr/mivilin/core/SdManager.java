package gr.mivilin.core;

import android.os.Environment;

/**
 * The class holding general functionality for the management of the sd card.
 * 
 */
public class SdManager {


	/**
	 * Function that will check if the sd card is present or not.
	 * 
	 * @return True in case that the storage state is mounted, else False.
	 * 
	 */
	public boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
