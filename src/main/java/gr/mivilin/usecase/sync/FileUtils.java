package gr.mivilin.usecase.sync;

import android.net.Uri;

import java.io.File;

/**
 * File helpers that take the path of the file.
 */
public class FileUtils {

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	public static Uri getUri(String path) {
		return Uri.fromFile(new File(path));
	}
}
