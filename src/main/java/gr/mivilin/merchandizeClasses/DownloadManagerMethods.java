package gr.mivilin.merchandizeClasses;

import gr.mivilin.extras.Utils;
import gr.mivilin.usecase.sync.media.IDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadManagerMethods {

	/**
	 * Writes the current date and time, in the format of tblMedia.DateModified, into the LastDownloadDate.txt file of
	 * the media folder: the local media files modified up to then count as downloaded. A relative folder is taken in
	 * the external memory (Utils.getExternalMemoryAbsolutePath()), as the download manager does.
	 */
	public static void updateLastDownloadDate(String mediaFolder) {
		File folder = new File(mediaFolder);
		if (!folder.isAbsolute()) {
			folder = new File(Utils.getExternalMemoryAbsolutePath(), mediaFolder);
		}
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			FileOutputStream fOut = new FileOutputStream(new File(folder, IDownloadManager.LAST_DOWNLOAD_DATE_FILE_NAME), false);
			try {
				fOut.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).getBytes());
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
