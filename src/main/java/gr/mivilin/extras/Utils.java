/*
 * Static helpers for the application, grouped around a few concerns. The first is the working
 * folder on external storage: it is named by sFlavoredFolder, and from Android Q on it is read
 * through sGlobalContext, so setGlobalContext must run before the first path call or the older
 * storage root is used. Other groups cover file copying, bitmap and thumbnail decoding, AES string
 * encryption, and rebuilding application state after a crash. That rebuild reads the serialized
 * "appHolder" file and the appPreferences.properties backup, whose keys
 * saveApplicationPreferencesToFile writes and saveRestoredPreference maps back. Map setup shares
 * the sReadyMaps table between calls, handing over maps that arrive asynchronously.
 */
package gr.mivilin.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.BuildConfig;
import gr.mivilin.merchandize.MainMenuActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SMLocationManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.MerchandizeService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
	public static final String media_directory_name = "Media";
	/**
	 * Extensions are stored without the leading dot, the form getFileExtension returns, so the two
	 * can be compared directly by isSupportedExtension.
	 */
	public static final String[] image_extensions = { "jpg", "gif", "png", "bmp" };
	public static final String[] video_extensions = { "3gp", "mp4" };

	/**
	 * The name of the working folder (and prefix of the database files). MerchandiseApp sets it at start up.
	 */
	private static String sFlavoredFolder = BuildConfig.FLAVORED_FOLDER_NAME;

	/**
	 * The application context, set on Android Q or later, where the working folder lies in the application's own
	 * folder of the external storage.
	 */
	private static Context sGlobalContext;

	/**
	 * Changing the name only affects paths built afterwards by the folder and database path
	 * methods; files already under the old folder are not moved.
	 */
	public static void setFlavoredFolder(String flavoredFolder) {
		sFlavoredFolder = flavoredFolder;
	}

	public static String getFlavoredFolder() {
		return sFlavoredFolder;
	}

	/**
	 * @return the name of the working folder; getWorkingFolderAbsolutePath() is this folder in the external memory.
	 */
	public static String getWorkingFolderName() {
		return sFlavoredFolder;
	}

	/**
	 * Only consulted from Android Q on, where getExternalMemoryAbsolutePath switches to the
	 * application's own external files folder when this context is set.
	 */
	public static void setGlobalContext(Context context) {
		sGlobalContext = context;
	}

	public static boolean isAndroidQOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	/**
	 * Builds root + "/" + working folder name and creates it when missing. If the folder exists or
	 * mkdirs succeeds, its absolute path is returned; otherwise the root alone is returned, so
	 * callers then silently work one level higher. For example, with root "/storage/x" and folder
	 * "F", the result is "/storage/x/F" on success and "/storage/x" when creation fails.
	 */
	public static String getWorkingFolderAbsolutePath() {
		StringBuilder directoryAndFile = new StringBuilder();

		String pathWithoutFolder = getExternalMemoryAbsolutePath();
		if (pathWithoutFolder != null) {
			directoryAndFile.append(pathWithoutFolder);
		} else {
			// Used when no external storage is mounted, or on Q when getExternalFilesDir returns
			// null.
			directoryAndFile.append("/data/data/" + ErrorReporter.getPackageName());
		}
		pathWithoutFolder = directoryAndFile.toString();
		directoryAndFile.append("/" + getWorkingFolderName());

		File directory = new File(directoryAndFile.toString());
		boolean result = directory.exists();
		if (!result) {
			result = directory.mkdirs();
		}
		if (result) {
			pathWithoutFolder = directory.getAbsolutePath();
		}
		return pathWithoutFolder;
	}

	/**
	 * Same create-or-fall-back rule as the working folder: the "Upload" subfolder path on success,
	 * else the working folder path itself.
	 */
	public static String getUploadDirectoryPath() {
		String sdCardPath = Utils.getWorkingFolderAbsolutePath();
		File directory = new File(sdCardPath + "/Upload");
		boolean result = directory.exists();
		if (!result) {
			result = directory.mkdirs();
		}
		if (result) {
			sdCardPath = directory.getAbsolutePath();
		}
		return sdCardPath;
	}

	/**
	 * Same rule for the "Cache" subfolder; when it cannot be created, the working folder path is
	 * returned.
	 */
	public static String getCacheDirectoryPath() {
		String sdCardPath = Utils.getWorkingFolderAbsolutePath();
		File directory = new File(sdCardPath + "/Cache");
		boolean result = directory.exists();
		if (!result) {
			result = directory.mkdirs();
		}
		if (result) {
			sdCardPath = directory.getAbsolutePath();
		}
		return sdCardPath;
	}

	/**
	 * Deletes only plain files and empty folders directly inside Upload, since File.delete does
	 * not recurse. When the Upload folder could not be created, the path resolves to the working
	 * folder, and that folder is cleared instead.
	 */
	public static void clearUploadDirectory() {
		File upload_directory = new File(Utils.getUploadDirectoryPath());
		if (upload_directory.exists() && upload_directory.isDirectory()) {
			File[] files = upload_directory.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}

	public static void clearCacheDirectory() {
		File upload_directory = new File(Utils.getCacheDirectoryPath());
		if (upload_directory.exists() && upload_directory.isDirectory()) {
			File[] files = upload_directory.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Returns null when no storage is usable. On Q or later without a global context, it uses the
	 * shared external storage root, which the platform may deny to the application.
	 */
	public static String getExternalMemoryAbsolutePath() {
		String path = null;
		// From Android Q on the application works in its own folder of the external storage, the one the
		// download manager writes to (setDestinationInExternalFilesDir).
		if (isAndroidQOrHigher() && sGlobalContext != null) {
			File appFolder = sGlobalContext.getExternalFilesDir(null);
			return (appFolder != null) ? appFolder.getAbsolutePath() : null;
		}
		// Only the MEDIA_MOUNTED state counts; a read-only mount gives null.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) // we can read/write the media
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	/**
	 * The folder name is relative to the working folder; a missing leading "/" is added. Returns
	 * true when the folder already exists or was created, so a duplicate call still returns true.
	 */
	public static boolean createFolder(String folderName) {
		StringBuilder folder = new StringBuilder();
		folder.append(getWorkingFolderAbsolutePath());
		if (!folderName.startsWith("/")) {
			folder.append("/");
		}
		folder.append(folderName);
		File newFolder = new File(folder.toString());
		boolean result = newFolder.exists();
		if (!result) {
			result = newFolder.mkdirs();
		}
		return result;
	}

	/**
	 * Pulls the service URL and sync credentials from the SharedPreferencesManager singleton. The
	 * context parameter is not read.
	 */
	public static String getMediaURL(Context context, String urlFieldValue) {
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		return getMediaURL(spm.getURL(), spm.getSyncUsername(), spm.getSyncPassword(), spm.getSyncCompanyID(), urlFieldValue);
	}

	/**
	 * Fills the $webservice$, $username$, $password$ and $companyid$ tokens of a media URL. $webservice$ becomes the
	 * web service URL up to its last "/" (the folder of the service).
	 */
	public static String getMediaURL(String url, String username, String password, int companyId, String urlFieldValue) {
		String s = "";
		try {
			// The trailing slash is dropped first so that the folder of the service is found even
			// when the URL ends in "/". For example, "a/b/Svc.asmx" and "a/b/Svc/" give "a/b/" and
			// "a/b/" respectively.
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			// A URL without any "/" gives lastIndexOf -1 and so an empty base; a null URL throws
			// here, and "" is returned.
			url = url.substring(0, url.lastIndexOf("/") + 1);
		} catch (Exception e) {
			return s;
		}
		// urlFieldValue must not be null, since this call is outside the try block. Each token is
		// replaced at all of its occurrences, and the username and password are URL-encoded before
		// insertion.
		String fileUrl = urlFieldValue.replace("$webservice$", url);
		fileUrl = fileUrl.replace("$username$", URLEncoder.encode(username));
		fileUrl = fileUrl.replace("$password$", URLEncoder.encode(password));
		s = fileUrl.replace("$companyid$", "" + companyId);
		return s;
	}

	public static String getFileExtension(String fileName) {
		String[] filenameArray = fileName.split("\\.");
		// Takes the part after the last dot: "a.b.jpg" gives "jpg", and a name without a dot gives
		// the whole name. For "a.", split drops the trailing empty part, so "a" is returned.
		String extension = filenameArray[filenameArray.length - 1];
		return extension;
	}

	public static boolean isSupportedExtension(String extension, String[] supported_extensions) {
		for (int i = 0; i < supported_extensions.length; i++) {
			if (extension.equalsIgnoreCase(supported_extensions[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the body stream only for an HTTP 200 answer to a GET; any other status, a non-HTTP
	 * URL, or any exception gives null. The caller must close the stream.
	 */
	public static InputStream OpenHttpConnection(String urlString) {
		InputStream in = null;
		int response = -1;

		URL url;
		URLConnection conn;
		try {
			url = new URL(urlString);
			conn = url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return in;
		}

		// Non-HTTP schemes, such as file URLs, yield a URLConnection of another type and are
		// refused with null.
		if (!(conn instanceof HttpURLConnection))
			return in;

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			return in;
		}
		return in;
	}

	/**
	 * The result always ends with "/". It is the internal databases folder unless useSdCard is set
	 * and external storage is available. In that case it is the working folder, or only the
	 * external root when the folder cannot be created.
	 */
	public static String getFullDatabasePath(boolean useSdCard, Context context) {
		String internalMemory = "/data/data/" + context.getPackageName() + "/databases/";
		if (useSdCard) {
			String dbRoot = getExternalMemoryAbsolutePath();
			if (dbRoot != null) {
				File directory = new File(dbRoot + "/" + getWorkingFolderName());
				boolean exists;
				if (directory.exists()) {
					exists = true;
				} else {
					exists = directory.mkdirs();
				}
				if (exists) {
					dbRoot += "/" + getWorkingFolderName();
				}
				// The root alone is used when mkdirs fails, mirroring
				// getWorkingFolderAbsolutePath.
				dbRoot += "/";
				internalMemory = dbRoot;
			}
		}
		return internalMemory;
	}

	/**
	 * Two passes: the first reads only the bounds, and the second decodes with a power-of-two
	 * inSampleSize. On OutOfMemoryError or any exception, null is returned. The view must already
	 * be laid out, or its width of 0 makes the log negative infinity.
	 */
	public static Bitmap decodeFileToImageViewSize(File f, ImageView imageView) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			if (o.outHeight > imageView.getHeight() || o.outWidth > imageView.getWidth()) {
				// Example: a 4000x3000 image in a view 500 wide gives 500/4000 = 0.125;
				// log(0.125)/log(0.5) = 3; 2^3 = 8. The decode is therefore about 500x375. Only
				// the view width enters the formula, compared with the larger image side.
				scale = (int) Math.pow(2, (int) Math.round(Math.log(imageView.getWidth() / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (OutOfMemoryError o2) {
			b = null;
		} catch (Exception e) {
			b = null;
		}
		return b;
	}

	/**
	 * Returns "-" when the telephony call throws, for example without the phone state permission.
	 * Any value the manager returns, null included, is passed on.
	 */
	public static String getDeviceId(Context context) {
		String s = "-";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			s = telephonyManager.getDeviceId();
		} catch (Exception e) {
			// keep the "-" string
		}
		return s;
	}

	public static String getSimSerialNumber(Context context) {
		String s = "-";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			s = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			// keep the "-" string
		}
		return s;
	}

	/**
	 * One label and version pair, used only to build the text returned by getAllPackagesInfo.
	 */
	private static class PInfo {
		private String appname = "";
		private String versionName = "";

		private String prettyPrint() {
			return appname + ", " + versionName;
		}
	}

	/**
	 * Looks up this application's sharedUserId and lists every installed package that shares it.
	 * If the own package cannot be found, it returns "".
	 */
	public static String getAllPackagesInfo(Context context) {
		final PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return getAllPackagesInfo(pm, pi.sharedUserId);
	}

	/**
	 * Joins "label, version" entries with " - ", for example "App A, 1.2 - App B, 3.0". A null
	 * sharedId matches nothing and gives "".
	 */
	public static String getAllPackagesInfo(PackageManager pm, String sharedId) {
		ArrayList<PInfo> apps = getInstalledApps(pm, sharedId);
		StringBuilder temp = new StringBuilder();
		for (int i = 0, max = apps.size(); i < max; i++) {
			temp.append(apps.get(i).prettyPrint());
			temp.append(" - ");
		}
		// Removes the separator after the last entry; with no entries there is nothing to remove.
		if (temp.toString().endsWith(" - ")) {
			temp.delete(temp.length() - 3, temp.length());
		}
		return temp.toString();
	}

	private static ArrayList<PInfo> getInstalledApps(PackageManager pm, String sharedId) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// The comparison ignores case; packages without a shared user id are skipped.
			if (p.sharedUserId != null && p.sharedUserId.equalsIgnoreCase(sharedId)) {
				PInfo newInfo = new PInfo();
				newInfo.appname = p.applicationInfo.loadLabel(pm).toString();
				newInfo.versionName = p.versionName;
				res.add(newInfo);
			}
		}
		return res;
	}

	/**
	 * AES-128 in CBC mode with PKCS5 padding. The result is Base64 text on one line; null is
	 * returned when anything throws, for example on a null text or key.
	 */
	public static String Encrypt(String text, String key) {
		String s = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The UTF-8 key bytes are cut to 16 or padded with zero bytes up to 16. A 20-byte key
			// uses its first 16 bytes, and a 5-byte key gets 11 zero bytes after it.
			byte[] keyBytes = new byte[16];
			byte[] b = key.getBytes("UTF-8");
			int len = b.length;
			if (len > keyBytes.length)
				len = keyBytes.length;
			System.arraycopy(b, 0, keyBytes, 0, len);
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			// The same 16 bytes serve as key and as IV, so Decrypt must derive both the same way
			// for the text to round-trip.
			IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			// Line breaks that Base64.DEFAULT inserts every 76 characters are removed, so the
			// result fits on one line or in a single property.
			s = Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT).replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Reverses Encrypt with the same key derivation. Returns null on a wrong key, bad padding, bad
	 * Base64, or a null input.
	 */
	public static String Decrypt(String text, String key) {
		String s = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] keyBytes = new byte[16];
			byte[] b = key.getBytes("UTF-8");
			int len = b.length;
			if (len > keyBytes.length)
				len = keyBytes.length;
			System.arraycopy(b, 0, keyBytes, 0, len);
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// Base64.DEFAULT decoding ignores line breaks, so both the one-line output of Encrypt
			// and wrapped text decode.
			byte[] results = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
			s = new String(results, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Encrypts a password with the key that the application shares with the web service (string resource
	 * encryption_key).
	 */
	public static String Encrypt(String text) {
		return Encrypt(text, MerchandiseApp.getAppContext().getString(R.string.encryption_key));
	}

	/**
	 * Decrypts a password that was encrypted with Encrypt(String).
	 */
	public static String Decrypt(String text) {
		return Decrypt(text, MerchandiseApp.getAppContext().getString(R.string.encryption_key));
	}

	/**
	 * An existing dst is overwritten. Both streams are closed in finally blocks even when a read
	 * or write throws, and the exception then reaches the caller.
	 */
	public static void fileCopy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at the end of the stream; the > 0 test also stops the loop on
				// that value.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Same two-pass decode as the ImageView overload, but with explicit sizes, and it prints the
	 * stack trace on failure. Only width enters the scale formula; height only decides whether to
	 * scale at all. For example, 3000x4000 with width 600 gives 600/4000 = 0.15; log ratio 2.74
	 * rounds to 3, so the scale is 8.
	 */
	public static Bitmap decodeFileToImageViewSize(File f, int width, int height) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			if (o.outHeight > height || o.outWidth > width) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(width / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (OutOfMemoryError oom) {
			b = null;
			oom.printStackTrace();
		} catch (Exception e) {
			b = null;
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Asks the media provider for the file path of a content URI. managedQuery hands the cursor to
	 * the activity, which closes it, so it is not closed here.
	 */
	public static String getImagePathFromUri(Activity context, Uri uri) {
		String selectedImagePath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		}

		// Covers a null cursor or a null DATA column, for example for file URIs, by using the URI
		// path itself.
		if (selectedImagePath == null) {
			selectedImagePath = uri.getPath();
		}
		return selectedImagePath;
	}

	/**
	 * Maps the EXIF orientation to a code: "0" normal or undefined, "1" 90°, "2" 180°, "3" 270°,
	 * "4" horizontal flip, "5" vertical flip, "6" transpose, "7" transverse. "255" is returned
	 * when the tag is missing, holds another value, or the file cannot be read.
	 */
	public static String getImageRotation(String photoFile) {
		String s = "255";
		try {
			ExifInterface exif = new ExifInterface(photoFile);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			// Raw degree values 90, 180 and 270 are also accepted for the rotations; a missing tag
			// reads as -1 and falls through to "255".
			s = (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) ? "0"
					: (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == 90) ? "1" : (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == 180) ? "2"
							: (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == 270) ? "3" : (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) ? "4"
									: (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) ? "5" : (orientation == ExifInterface.ORIENTATION_TRANSPOSE) ? "6"
											: (orientation == ExifInterface.ORIENTATION_TRANSVERSE) ? "7" : s;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns JPEG bytes at quality 100, with the longer side equal to thumbnailSize and the
	 * aspect ratio kept. Null is returned on any failure, including an unreadable file, for which
	 * the bounds are 0 and the math or createScaledBitmap fails.
	 */
	public static byte[] getImageThumbnail(String fileName, int thumbnailSize) {
		byte[] bs = null;
		try {
			File f = new File(fileName);

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), o);

			float aspect_ratio;
			int bitmap_height_real;
			int bitmap_height_scaled;
			int bitmap_width_real;
			int bitmap_width_scaled;
			int scale;
			Bitmap bitmap;
			Bitmap scaledbitmap;
			ByteArrayOutputStream baos;
			bitmap_height_real = o.outHeight;
			bitmap_width_real = o.outWidth;
			// Square images take this branch. Example: 4000x3000 with size 200 gives aspect 0.75
			// and target 200x150. Then 200/4000 = 0.05, and the log ratio 4.32 rounds to 4, so the
			// sample size is 16. The decode is about 250x187, which is then scaled exactly.
			if (bitmap_width_real >= bitmap_height_real) {
				aspect_ratio = (float) bitmap_height_real / (float) bitmap_width_real;
				bitmap_width_scaled = thumbnailSize;
				bitmap_height_scaled = (int) (bitmap_width_scaled * aspect_ratio);
				scale = 1;
				if (o.outHeight > bitmap_height_scaled || o.outWidth > bitmap_width_scaled) {
					scale = (int) Math.pow(2, (int) Math.round(Math.log(bitmap_width_scaled / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(fileName, o2);
				// The sampled decode only brings the bitmap near the target cheaply; this call
				// produces the exact thumbnail size.
				scaledbitmap = Bitmap.createScaledBitmap(bitmap, bitmap_width_scaled, bitmap_height_scaled, true);
				baos = new ByteArrayOutputStream();
				scaledbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				bs = baos.toByteArray();
			} else {
				aspect_ratio = (float) bitmap_width_real / (float) bitmap_height_real;
				bitmap_height_scaled = thumbnailSize;
				bitmap_width_scaled = (int) (bitmap_height_scaled * aspect_ratio);
				scale = 1;
				if (o.outHeight > bitmap_height_scaled || o.outWidth > bitmap_width_scaled) {
					scale = (int) Math.pow(2, (int) Math.round(Math.log(bitmap_height_scaled / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(fileName, o2);
				scaledbitmap = Bitmap.createScaledBitmap(bitmap, bitmap_width_scaled, bitmap_height_scaled, true);
				baos = new ByteArrayOutputStream();
				scaledbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				bs = baos.toByteArray();
			}
		} catch (OutOfMemoryError oom) {
			bs = null;
			oom.printStackTrace();
		} catch (Exception e) {
			bs = null;
			e.printStackTrace();
		}
		return bs;
	}

	/**
	 * A new holder is returned when the application holds none, but it is not stored; the caller
	 * must pass it to saveAppHolder for it to persist.
	 */
	public static MerchandizeAppHolder checkApplicationHolder(Activity context) {
		MerchandizeAppHolder appHolder = ((MerchandiseApp) context.getApplication()).getAppHolder();
		if (appHolder == null) {
			appHolder = new MerchandizeAppHolder();
		}
		return appHolder;
	}

	/**
	 * Replaces the holder on the application object; null clears it, as clearMerchandizeAppHolder
	 * does.
	 */
	public static void saveAppHolder(Activity context, MerchandizeAppHolder appHolder) {
		((MerchandiseApp) context.getApplication()).setAppHolder(appHolder);
	}

	/**
	 * Rebuilds in-memory state from the serialized "appHolder" file in the working folder. A
	 * missing or unreadable file, or any other exception, is caught, and nothing is restored.
	 */
	public static void initializeNecessaryObjectsFromPreferencesIfNeeded(Activity context) {
		try {
			String FILENAME = "appHolder";
			BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(Utils.getWorkingFolderAbsolutePath() + File.separator + FILENAME)));
			StringBuilder builder = new StringBuilder();
			String read;
			while ((read = bufferedReader.readLine()) != null) {
				builder.append(read);
			}
			bufferedReader.close();
			MerchandizeAppHolder appHolderFromPreferences = new MerchandizeAppHolder();
			// Lines are joined without their line breaks, so the serialized form must not depend
			// on them.
			appHolderFromPreferences = (MerchandizeAppHolder) ObjectSerializeDeserialize.ObjectDeserialization(builder.toString());
			
			// if appHolder serialized in a file
			if (appHolderFromPreferences != null) {
				// The location listener starts before the fields are copied; the service starts
				// only afterwards, because startService reads the configuration object set below.
				startLocationListener(context);
				((MerchandiseApp) context.getApplication()).setConfigObj(appHolderFromPreferences.getConfigObj());
				((MerchandiseApp) context.getApplication()).setSlm(appHolderFromPreferences.getCurrentSlm());
				((MerchandiseApp) context.getApplication()).setCurrentCus(appHolderFromPreferences.getCurrentCus());
				((MerchandiseApp) context.getApplication()).setStartVisitDate(appHolderFromPreferences.getStart_visit_date());
				((MerchandiseApp) context.getApplication()).setVisitDate(appHolderFromPreferences.getVisit_date());
				((MerchandiseApp) context.getApplication()).setBypassTimeCheck(appHolderFromPreferences.isBypass_time_check());
				((MerchandiseApp) context.getApplication()).setLastSyncDate(appHolderFromPreferences.getLast_sync_date());
				((MerchandiseApp) context.getApplication()).setPendingCusID(appHolderFromPreferences.getPendingCusID());
				((MerchandiseApp) context.getApplication()).setPendingSOID(appHolderFromPreferences.getPendingSOID());
				((MerchandiseApp) context.getApplication()).setPendingVisitTaskListID(appHolderFromPreferences.getPendingVisitTaskListID());
				((MerchandiseApp) context.getApplication()).setPendingVisitToBeDeleted(appHolderFromPreferences.isIsPendingVisitToBeDeleted());
				((MerchandiseApp) context.getApplication()).setSimpleVisitSLMTaskListName(appHolderFromPreferences.getSimpleVisitSLMTaskListName());
				((MerchandiseApp) context.getApplication()).setStartDayCheck(appHolderFromPreferences.getStart_day_check());
				((MerchandiseApp) context.getApplication()).setVisitID(appHolderFromPreferences.getVisitID());
				((MerchandiseApp) context.getApplication()).setWorkingDate(appHolderFromPreferences.getWorkingdate());
				((MerchandiseApp) context.getApplication()).setApplicationVersion(appHolderFromPreferences.getApplicationVersion());
				((MerchandiseApp) context.getApplication()).setPendingRequestID(appHolderFromPreferences.getPendingRequestID());
				// Needs setConfigObj to have run; a null configuration throws there and is caught
				// by the outer catch, leaving the holder itself unset.
				startService(context);
				((MerchandiseApp) context.getApplication()).setAppHolder(appHolderFromPreferences);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The service runs only when the configured poll interval is positive; zero or negative
	 * disables it.
	 */
	private static void startService(Activity context) {
		Configuration confObject = ((MerchandiseApp) context.getApplication()).getConfigObj();
		if (confObject.getServerPollMinutes() > 0) {
			Intent intent = new Intent(context, MerchandizeService.class);
			context.startService(intent);
		}
	}

	/**
	 * Writes the sync and device preferences as a properties backup under the working folder. The
	 * keys must match those handled in saveRestoredPreference. A null from any string getter makes
	 * setProperty throw; the file is then not written and any earlier backup is kept.
	 */
	public static void saveApplicationPreferencesToFile(Activity context) {
		try {
			SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
			Properties properties = new Properties();
			properties.setProperty("synccompanyid", String.valueOf(spm.getSyncCompanyID()));
			properties.setProperty("databasepath", String.valueOf(spm.getFullDatabasePath()));
			properties.setProperty("syncpassword", spm.getSyncPassword());
			properties.setProperty("syncusername", spm.getSyncUsername());
			properties.setProperty("dateformat", spm.getDateTimeFormat());
			properties.setProperty("webserviceurl", spm.getURL());
			properties.setProperty("applicationmode", String.valueOf(spm.getApplicationMode()));
			properties.setProperty("pendingvisittaskscompleted", spm.getPendingVisitTasksCompleted());
			properties.setProperty("pendingvisitvisitreason", spm.getPendingVisitVisitReason());
			properties.setProperty("splashimagepath", spm.getSplashImagePath());
			properties.setProperty("debugenabled", String.valueOf(spm.getDebugFileEnabled()));
			properties.setProperty("locksdcardcheckbox", String.valueOf(spm.getEnableSaveDatabaseInSdCardCheckbox()));
			properties.setProperty("errorlogfilesize", String.valueOf(spm.getErrorLogSize()));
			properties.setProperty("lastmaxmediabatchsize", String.valueOf(spm.getLastMaxMediaBatchSize()));
			properties.setProperty("lockorientation", String.valueOf(spm.getLockScreenOrientation()));
			properties.setProperty("messageUv", String.valueOf(spm.getMessagesUv()));
			properties.setProperty("numberofsignatures", String.valueOf(spm.getNumberOfSignatures()));
			properties.setProperty("pendingvisitid", String.valueOf(spm.getPendingVisitID()));
			properties.setProperty("pendingvisitvisitissuccessful", String.valueOf(spm.getPendingVisitVisitIsSuccessful()));
			properties.setProperty("previousloginslmid", String.valueOf(spm.getPreviousLoggedInSLMID()));
			properties.setProperty("dbinsdcard", String.valueOf(spm.getSaveDatabaseInSdCard()));
			properties.setProperty("scanner", String.valueOf(spm.getScannerMode()));
			properties.setProperty("surveysearchthreashold", String.valueOf(spm.getSearchThreashold()));
			properties.setProperty("signaturerefusal", String.valueOf(spm.getSignatureRefusal()));
			// Stored as epoch milliseconds, restored with putLong.
			properties.setProperty("startvisitdatetime", String.valueOf(spm.getStartVisitDate().getTime()));
			properties.setProperty("scannerAddress", spm.getObsaraScannerAddress());
			properties.setProperty("companyname", spm.getCompanyName());
			properties.setProperty("connectiontype", String.valueOf(spm.getConnectionType()));
			properties.setProperty("supdatabasepath", spm.getSUPDatabasePath());
			properties.setProperty("enhancedsecurity", String.valueOf(spm.getEnhancedSecurity()));
			properties.setProperty("endvisitinfo", String.valueOf(spm.getEndVisitInfo()));

			// The file is replaced on every save; properties.store escapes the values and adds a
			// date comment line.
			File file = new File(getWorkingFolderAbsolutePath() + File.separator + "appPreferences.properties");
			FileOutputStream fileOut = new FileOutputStream(file);
			properties.store(fileOut, null);
			fileOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each key is written back to preferences one at a time, in the table's order rather than the
	 * file's. A malformed number stops the loop there, keeping the keys already committed.
	 */
	public static void restoreApplicationPreferencesFromFile(Activity context) {
		try {
			File file = new File(getWorkingFolderAbsolutePath() + File.separator + "appPreferences.properties");
			FileInputStream fileInput = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(fileInput);
			fileInput.close();
			// Keys not known to saveRestoredPreference are read but have no effect.
			Enumeration<Object> enuKeys = properties.keys();
			while (enuKeys.hasMoreElements()) {
				String key = (String) enuKeys.nextElement();
				String value = properties.getProperty(key);
				saveRestoredPreference(context, key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one restored value into the private "PREFERENCES" file with the type its reader
	 * expects: int, long, boolean or string. Boolean.valueOf gives false for anything but "true"
	 * in any case, and Integer.valueOf throws on non-numeric text.
	 */
	private static void saveRestoredPreference(Activity context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();

		// Keys match ignoring case but are always stored under their canonical spelling.
		if (key.equalsIgnoreCase("applicationmode")) {
			prefEditor.putInt("applicationmode", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("synccompanyid")) {
			prefEditor.putInt("synccompanyid", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("databasepath")) {
			prefEditor.putString("databasepath", value);
		} else if (key.equalsIgnoreCase("syncpassword")) {
			prefEditor.putString("syncpassword", value);
		} else if (key.equalsIgnoreCase("syncusername")) {
			prefEditor.putString("syncusername", value);
		} else if (key.equalsIgnoreCase("dateformat")) {
			prefEditor.putString("dateformat", value);
		} else if (key.equalsIgnoreCase("webserviceurl")) {
			prefEditor.putString("webserviceurl", value);
		} else if (key.equalsIgnoreCase("pendingvisittaskscompleted")) {
			prefEditor.putString("pendingvisittaskscompleted", value);
		} else if (key.equalsIgnoreCase("pendingvisitvisitreason")) {
			prefEditor.putString("pendingvisitvisitreason", value);
		} else if (key.equalsIgnoreCase("splashimagepath")) {
			prefEditor.putString("splashimagepath", value);
		} else if (key.equalsIgnoreCase("debugenabled")) {
			prefEditor.putBoolean("debugenabled", Boolean.valueOf(value));
		} else if (key.equalsIgnoreCase("locksdcardcheckbox")) {
			prefEditor.putBoolean("locksdcardcheckbox", Boolean.valueOf(value));
		} else if (key.equalsIgnoreCase("errorlogfilesize")) {
			prefEditor.putInt("errorlogfilesize", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("lastmaxmediabatchsize")) {
			prefEditor.putInt("lastmaxmediabatchsize", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("lockorientation")) {
			prefEditor.putBoolean("lockorientation", Boolean.valueOf(value));
		} else if (key.equalsIgnoreCase("messageUv")) {
			prefEditor.putInt("messageUv", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("numberofsignatures")) {
			prefEditor.putInt("numberofsignatures", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("pendingvisitid")) {
			prefEditor.putString("pendingvisitid", value);
		} else if (key.equalsIgnoreCase("pendingvisitvisitissuccessful")) {
			prefEditor.putInt("pendingvisitvisitissuccessful", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("previousloginslmid")) {
			prefEditor.putString("previousloginslmid", value);
		} else if (key.equalsIgnoreCase("dbinsdcard")) {
			prefEditor.putBoolean("dbinsdcard", Boolean.valueOf(value));
		} else if (key.equalsIgnoreCase("scanner")) {
			prefEditor.putInt("scanner", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("surveysearchthreashold")) {
			prefEditor.putInt("surveysearchthreashold", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("signaturerefusal")) {
			prefEditor.putInt("signaturerefusal", Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("startvisitdatetime")) {
			prefEditor.putLong("startvisitdatetime", Long.valueOf(value));
		} else if (key.equalsIgnoreCase("scannerAddress")) {
			prefEditor.putString("scannerAddress", value);
		} else if (key.equalsIgnoreCase("companyname")) {
			prefEditor.putString("companyname", value);
		} else if (key.equalsIgnoreCase("connectiontype")) {
			prefEditor.putInt("connectiontype", Integer.parseInt(value));
		}else if (key.equalsIgnoreCase("enhancedsecurity")){
			prefEditor.putBoolean("enhancedsecurity", Boolean.valueOf(value));
		} else if (key.equalsIgnoreCase("endvisitinfo")) {
			prefEditor.putString("endvisitinfo",  String.valueOf(value));
		} else if (key.equalsIgnoreCase("supdatabasepath")) {
			prefEditor.putString("supdatabasepath", value);
		}
		// A commit runs for every key, even unknown ones that added nothing.
		prefEditor.commit();
	}

	/**
	 * The manager is created on the application context so that it outlives the activity, and the
	 * application keeps it.
	 */
	private static void startLocationListener(Activity context) {
		SMLocationManager locationManager = new SMLocationManager(context.getApplicationContext());
		locationManager.startUpdates();
		((MerchandiseApp) context.getApplication()).setLocationManager(locationManager);
	}

	public static boolean isGoogleMapsLibraryInstalled(Context ctx) {
		return hasSystemSharedLibraryInstalled(ctx, "com.google.android.maps");
	}

	/**
	 * An empty or null name gives false without querying; a null library list from the package
	 * manager also gives false.
	 */
	public static boolean hasSystemSharedLibraryInstalled(Context ctx, String libraryName) {
		boolean hasLibraryInstalled = false;
		if (!TextUtils.isEmpty(libraryName)) {
			String[] installedLibraries = ctx.getPackageManager().getSystemSharedLibraryNames();
			if (installedLibraries == null) {
				return false;
			}
			for (String s : installedLibraries) {
				if (libraryName.equals(s)) {
					return true;
				}
			}
		}
		return hasLibraryInstalled;
	}

	/**
	 * On failure it shows the Play services error dialog on the given activity and returns false;
	 * the caller should not use Play services then.
	 */
	public static boolean checkGooglePlayServicesAvailability(Activity activityContext) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			// Show an error dialog that allows the user to update the Google
			// Play services.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activityContext, 69);
			dialog.show();
			return false;
		}
		return true;
	}

	// the maps that getMapAsync handed over, kept until the next setUpMapIfNeeded call for the same map fragment takes them
	private static final WeakHashMap<SupportMapFragment, GoogleMap> sReadyMaps = new WeakHashMap<>();

	/**
	 * A non-null mMap is left untouched and null is returned, so callers must keep their own
	 * reference. With a null mMap, a readiness callback is registered and any map stored by an
	 * earlier callback for the same fragment is taken. The first call therefore usually returns
	 * null, and a later call returns the ready map.
	 */
	public static GoogleMap setUpMapIfNeeded(GoogleMap mMap, int id, FragmentActivity context, FragmentManager fragmentManager) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			// getMap() is gone from Play services: getMapAsync hands the map over later, so it is kept for the
			// fragment until a later call takes it; until then mMap stays null, as getMap() left it before the map was ready.
			final SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(id);
			// Every call registers another callback; each one stores into sReadyMaps, whose weak
			// keys let a destroyed fragment and its map be collected.
			mapFragment.getMapAsync(googleMap -> sReadyMaps.put(mapFragment, googleMap));
			// Removing rather than reading means a map is handed out at most once per delivery.
			mMap = sReadyMaps.remove(mapFragment);
			if (isGoogleMapsInstalled(context)) {
				// Check if we were successful in obtaining the map.
				if (mMap != null) {
					return mMap;
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.MapsGoogleNotInstalledDialogMsg));
				builder.setPositiveButton(context.getString(R.string.MapsGoogleNotInstalledDialogInstallButton), getGoogleMapsListener(context));
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						context.onBackPressed();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		// Reached when the map is not yet ready, when Maps is not installed, or when mMap was
		// already set.
		return null;
	}

	/**
	 * Installed means the Maps package is known to the package manager; a disabled package still
	 * counts as installed.
	 */
	public static boolean isGoogleMapsInstalled(Context ctx) {
		boolean installed = true;
		try {
			ctx.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Sends the user to the Maps store page and then backs out of the current screen.
	 */
	private static DialogInterface.OnClickListener getGoogleMapsListener(final FragmentActivity ctx) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String appName = "com.google.android.apps.maps";
				try {
					// The market scheme needs a store app; without one, ActivityNotFoundException
					// falls back to the web store page.
					ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appName)));
				} catch (ActivityNotFoundException anfe) {
					ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
				}
				ctx.onBackPressed();
			}
		};
	}

	public static void clearMerchandizeAppHolder(Activity context) {
		MerchandizeAppHolder appHolder = null;
		saveAppHolder(context, appHolder);
	}

	/**
	 * Order matters: the in-memory state is restored first, then preferences if they look lost,
	 * then MainMenu is opened as a fresh task, with the recents entry excluded and earlier
	 * activities cleared. Finally the calling activity is finished.
	 */
	public static void initializeObjectsAfterCrashing(Activity activityContext) {
		initializeNecessaryObjectsFromPreferencesIfNeeded(activityContext);
		if (Utils.checkForLostPreferences(activityContext)) {
			restoreApplicationPreferencesFromFile(activityContext);
		}

		// go to MainMenu - the MainMenu will check if there are any pending
		// information to send, showing a message to the user
		Intent gotoMainMenuIntent = new Intent(activityContext, MainMenuActivity.class);
		// CLEAR_TASK only works together with NEW_TASK; the back stack left before the crash is
		// discarded.
		gotoMainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		gotoMainMenuIntent.putExtra("cameFromCrash", true);
		gotoMainMenuIntent.putExtra("runpendingchecks", 1);
		activityContext.startActivity(gotoMainMenuIntent);
		activityContext.finish();
	}

	/**
	 * Preferences count as lost only for the SQLite connection type, and only when the database
	 * path is empty or a SUP database path is set. For example, an empty database path with SQLite
	 * gives true, while any other connection type gives false.
	 */
	public static boolean checkForLostPreferences(Activity context) {
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		if ((spm.getFullDatabasePath().equalsIgnoreCase("") || !spm.getSUPDatabasePath().equalsIgnoreCase("")) && DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SQLITE)
			return true;

		return false;
	}

	/**
	 * Starts the Crashlytics crash listener and sets the company ID, URL and SLM ID. Disabled in debug mode.
	 * 
	 * @param context
	 */
	public static void addCrashlytics(Context context) {
		if (isRelease(context)) {
			Crashlytics.start(context);

			Slm slm = ((MerchandiseApp) context.getApplicationContext()).getCurrentSlm();
			String slmid;
			if (slm != null) {
				slmid = slm.getSlmid();
			} else {
				slmid = "UNKONW";
			}
			SharedPreferencesManager sdp = SharedPreferencesManager.getInstance();
			String url = sdp.getURL();
			int companyID = sdp.getSyncCompanyID();

			Crashlytics.setString("Client", "Company ID:" + companyID + " - URL:" + url);
			Crashlytics.setString("SLM ID", slmid);
		}
	}

	/**
	 * Release means the package is not flagged debuggable. If the lookup fails, the flag stays
	 * false and the build is treated as release.
	 */
	public static boolean isRelease(Context context) {
		boolean isDebuggable = false;
		try {
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			// FLAG_DEBUGGABLE comes from the manifest, so debug builds skip crash reporting in
			// addCrashlytics.
			isDebuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return !isDebuggable;
	}

	/**
	 * Migrates a preference stored as an int to a long under the same name. A missing key gives
	 * the default from getLong and is left as it is.
	 */
	public static void checkAndUpdateIntIntoLongInPrefs(String paramName, SharedPreferences appPreferences) {
		try {
			// if the good way to get it fails it means it is a leftover from the
			// old int way
			appPreferences.getLong(paramName, 0);
		} catch (ClassCastException e) {
			int maxUvFromPrefsAsInt = appPreferences.getInt(paramName, 0);
			// The int entry is removed before the long is written, so no entry of the old type
			// remains under that name.
			appPreferences.edit().remove(paramName).commit();
			appPreferences.edit().putLong(paramName, maxUvFromPrefsAsInt).commit();
		}
	}

	public static String returnDefaultValueToNullString(String value, String defaultValue) {
		return (value == null) ? defaultValue : value;
	}

	public static boolean isNotNullorEmpty(String value) {
		return value != null && value.length() > 0;
	}

	/**
	 * @return true when the cursor has the column and its value in the current row is neither null nor empty.
	 */
	public static boolean checkStringFromCursorIsNull(Cursor cursor, String columnName) {
		// getColumnIndex returns -1 for an unknown column, which makes the result false without
		// reading the row.
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex != -1 && !cursor.isNull(columnIndex) && isNotNullorEmpty(cursor.getString(columnIndex));
	}

	/**
	 * @return true when the date is earlier than the start of today.
	 */
	public static boolean dateIsBeforeToday(Date date) {
		// Midnight of today in the default time zone; a date exactly at midnight is not before it,
		// so it gives false. A null date throws.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return date.before(today.getTime());
	}

	/**
	 * Fills a short date pattern to two digit days and months and four digit years, e.g. "d/M/yy" to "dd/MM/yyyy".
	 */
	public static String fillDateFormat(String dateFormat) {
		// "MMM" collapses to "MM", so month names become numbers, while lowercase "m" (minutes) is
		// left untouched. "dd.MM.yyyy" comes back unchanged.
		return dateFormat.replaceAll("d+", "dd").replaceAll("M+", "MM").replaceAll("y+", "yyyy");
	}

	/**
	 * Reads the platform dimension "status_bar_height"; when the resource is not found, the
	 * identifier is 0 and 0 is returned.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * @return the resource id that the attribute points to in the theme.
	 */
	public static int getThemeAttrs(Resources.Theme theme, int attr) {
		// resolveAttribute follows references; when the attribute is missing or holds a plain
		// value, resourceId stays 0.
		TypedValue typedValue = new TypedValue();
		theme.resolveAttribute(attr, typedValue, true);
		return typedValue.resourceId;
	}

	/**
	 * Grants read and write permission of the uri to every application that can handle the intent.
	 *
	 * @return false when no application can handle the intent.
	 */
	public static boolean grantUriPermissions(Context context, Intent intent, Uri uri) {
		List<ResolveInfo> resolvedInfoActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Every matching package is granted, not only the one the user later picks, so the URI
		// stays readable and writable by all of them.
		for (ResolveInfo resolvedInfo : resolvedInfoActivities) {
			context.grantUriPermission(resolvedInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		return !resolvedInfoActivities.isEmpty();
	}

	/**
	 * Shows the value as html when it holds tags, else as plain text.
	 */
	public static void setTextMaybeHtml(TextView textView, String value) {
		// (?s) lets "." cross line breaks, so a tag after a newline still counts; text without any
		// "<...>" pair is shown as-is, and null clears the view.
		if (value != null && value.matches("(?s).*<[^>]+>.*")) {
			textView.setText(Html.fromHtml(value));
		} else {
			textView.setText(value);
		}
	}
}
