/*
 * Maps media-id keys to download-id strings in a private preference file, through a process-wide
 * singleton that must be initialized before use.
 */
package gr.mivilin.usecase.sync.media;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MediaIdsSharedPreferences {

  private static final String PREFERENCE_NAME = "mediaIdPreferences";

  private static MediaIdsSharedPreferences sInstance;
  private final SharedPreferences mPreferences;
  private final SharedPreferences.Editor mPrefEditor;

  /**
   * Opens its file through the same package context as DownloadManagerSharedPreferences.
   */
  private MediaIdsSharedPreferences(Application app){
    Context mContext = null;
    try {
      mContext = app.createPackageContext("gr.mivilin.merchandize", Context.CONTEXT_INCLUDE_CODE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    mPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    mPrefEditor = mPreferences.edit();
  }

  /**
   * Only the first call creates the instance; later calls are ignored.
   */
  public static synchronized void initializeInstance(Application app) {
    if (sInstance == null) {
      sInstance = new MediaIdsSharedPreferences(app);
    }
  }

  public static synchronized MediaIdsSharedPreferences getInstance() {
    if (sInstance == null) {
      throw new IllegalStateException(MediaIdsSharedPreferences.class.getSimpleName() +
                                          " is not initialized, call initializeInstance(..) method first.");
    }
    return sInstance;
  }

  /**
   * Each media key holds a single download id, so adding again replaces the old one; the commit
   * writes synchronously.
   */
  public void addDownloadId(String mediaKey, String downloadId){
    mPrefEditor.putString(mediaKey, downloadId);
    mPrefEditor.commit();
  }

  public String getDownloadId(String mediaKey){
    // Returns an empty string when the media key has no mapping.
    return mPreferences.getString(mediaKey, "");
  }

  public void removeDownloadId(String mediaKey){
    mPrefEditor.remove(mediaKey);
    mPrefEditor.commit();
  }
}
