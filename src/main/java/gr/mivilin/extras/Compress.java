package gr.mivilin.extras;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive; each file is stored under its own name. Files that do not exist are left out.
 */
public class Compress {
	private static final int BUFFER = 2048;

	private String[] mFiles;
	private String mZipFile;

	public Compress(String[] files, String zipFile) {
		mFiles = files;
		mZipFile = zipFile;
	}

	public void zip() {
		try {
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(mZipFile)));
			byte[] data = new byte[BUFFER];
			for (String fileName : mFiles) {
				File file = new File(fileName);
				if (!file.exists()) {
					continue;
				}
				BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER);
				out.putNextEntry(new ZipEntry(file.getName()));
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
				out.closeEntry();
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
