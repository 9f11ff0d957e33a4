/*
 * Keeps enqueued download records as Gson JSON in a private preference file opened through another
 * package's context. The file holds one entry per download id plus a string set that lists those
 * ids. A second store, MediaIdsSharedPreferences, maps each media id to its download id. Both are
 * process-wide singletons: initializeInstance must run before getInstance, and this class also
 * initializes the media-id store.
 */
package gr.mivilin.usecase.sync.media;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

import com.google.gson.Gson;

import gr.mivilin.merchandizeClasses.EnqueuedFile;

import java.util.Set;

public class DownloadManagerSharedPreferences {

  private static final String PREFERENCE_NAME = "downloadManagerPreferences";
  /**
   * Name of the preference key whose string set holds every stored download-id key; it shares the
   * file with the per-download JSON entries.
   */
  public static final String KEY_ENQUEUED_FILE_DOWNLOAD_IDS = "downloadIds";

  private static DownloadManagerSharedPreferences sInstance;
  private final SharedPreferences mPreferences;
  /**
   * One editor is kept for the instance's lifetime, so a put or remove made on it stays pending
   * until the next commit in saveDownloadIds.
   */
  private final SharedPreferences.Editor mPrefEditor;
  private final MediaIdsSharedPreferences mMediaIdsSharedPreferences;


  private DownloadManagerSharedPreferences(Application app){
    Context mContext = null;
    try {
      // The preference files are opened through the gr.mivilin.merchandize package context rather
      // than the caller's own context.
      mContext = app.createPackageContext("gr.mivilin.merchandize", Context.CONTEXT_INCLUDE_CODE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    mPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    mPrefEditor = mPreferences.edit();
    // Initializes the media-id store here, so callers only have to initialize this class; later
    // calls there are ignored once that instance exists.
    MediaIdsSharedPreferences.initializeInstance(app);
    mMediaIdsSharedPreferences = MediaIdsSharedPreferences.getInstance();
  }


  /**
   * Only the first call creates the instance, and the Application passed to any later call is
   * ignored.
   */
  public static synchronized void initializeInstance(Application app) {
    if (sInstance == null) {
      sInstance = new DownloadManagerSharedPreferences(app);
    }
  }

  public static synchronized DownloadManagerSharedPreferences getInstance() {
    if (sInstance == null) {
      throw new IllegalStateException(DownloadManagerSharedPreferences.class.getSimpleName() +
                                          " is not initialized, call initializeInstance(..) method first.");
    }
    return sInstance;
  }

  /**
   * The JSON entry is only staged at first; the commit in saveDownloadIds writes it together with
   * the updated id set. The media-id mapping is then committed separately in the other file. For
   * example, a file with media id 7 saved under key "42" stores "42" as JSON here, adds "42" to
   * the id set, and maps "7" to "42".
   */
  public void addEnqueuedFile(String key, EnqueuedFile enqueuedFile){
    Gson cacheGson = new Gson();
    String stringToSave = cacheGson.toJson(enqueuedFile);
    mPrefEditor.putString(key, stringToSave);
    // copy: the set returned by SharedPreferences must not be modified
    Set<String> downloadIds = new ArraySet<>(getDownloadIds());
    downloadIds.add(key);
    saveDownloadIds(downloadIds);
    String mediaKey = Integer.toString(enqueuedFile.getMediaId());
    mMediaIdsSharedPreferences.addDownloadId(mediaKey, key);
  }

  /**
   * The key is rebuilt from the record's id, so it must match the key used when the record was
   * added; the removal is committed with the shrunken id set.
   */
  public void removeEnqueuedFile(EnqueuedFile enqueuedFile){
    String key = Long.toString(enqueuedFile.getId());
    mPrefEditor.remove(key);
    Set<String> downloadIds = new ArraySet<>(getDownloadIds());
    downloadIds.remove(key);
    saveDownloadIds(downloadIds);
    String mediaKey = Integer.toString(enqueuedFile.getMediaId());
    mMediaIdsSharedPreferences.removeDownloadId(mediaKey);
  }

  /**
   * A missing key gives an empty string, which Gson turns into null rather than throwing.
   */
  public EnqueuedFile getEnqueuedFile(String key){
    String enqueuedFileString = mPreferences.getString(key, "");
    Gson cacheGson = new Gson();
    return cacheGson.fromJson(enqueuedFileString, EnqueuedFile.class);
  }

  public Set<String> getDownloadIds(){
    // When the set has never been saved, a new empty ArraySet is returned.
    return  mPreferences.getStringSet(KEY_ENQUEUED_FILE_DOWNLOAD_IDS, new ArraySet<String>());
  }

  private void saveDownloadIds(Set<String> downloadIds){
    mPrefEditor.putStringSet(KEY_ENQUEUED_FILE_DOWNLOAD_IDS, downloadIds);
    // commit writes synchronously, and it also flushes any entry the caller staged on the shared
    // editor just before.
    mPrefEditor.commit();
  }

  /**
   * Resolves in two steps: media key to download-id key in the media store, then that key to the
   * JSON record here.
   */
  public EnqueuedFile getEnqueuedFileFromMediaId(String mediaKey){
    String key = mMediaIdsSharedPreferences.getDownloadId(mediaKey);
    String enqueuedFileString = mPreferences.getString(key, "");
    Gson cacheGson = new Gson();
    return cacheGson.fromJson(enqueuedFileString, EnqueuedFile.class);
  }

  public EnqueuedFile getEnqueuedFileFromMediaId(int mediaKey){
    return getEnqueuedFileFromMediaId(Integer.toString(mediaKey));
  }

  public boolean clear(){
    // Uses a fresh editor and clears only this file, so the media-id mappings in the other store
    // are left in place.
    return mPreferences.edit().clear().commit();
  }
}
