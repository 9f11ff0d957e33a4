/*
 * Adapts the DownloadManagerSharedPreferences singleton to IDownloadFilesCache by turning long
 * download ids into the string keys that store uses and wrapping added entries in EnqueuedFile
 * records.
 */
package gr.mivilin.usecase.sync.media;

import gr.mivilin.merchandizeClasses.EnqueuedFile;

import java.util.Set;

public class DownloadFilesCacheInPreferences implements IDownloadFilesCache {

  private final DownloadManagerSharedPreferences mPreferenceManager;

  /**
   * Needs DownloadManagerSharedPreferences.initializeInstance to have run first, otherwise
   * getInstance throws IllegalStateException.
   */
  public DownloadFilesCacheInPreferences(){
    mPreferenceManager = DownloadManagerSharedPreferences.getInstance();
  }


  @Override public Set<String> getDownloadIds() {
    return mPreferenceManager.getDownloadIds();
  }

  @Override public EnqueuedFile getFile(long id) {
    String key = Long.toString(id);
    return mPreferenceManager.getEnqueuedFile(key);
  }

  /**
   * The key is the decimal text of the download id, so id 42 is stored under "42", and adding the
   * same id again replaces the earlier record.
   */
  @Override public void add(long downloadId, int mediaId, String actualPath) {
    EnqueuedFile file = new EnqueuedFile(downloadId, mediaId, actualPath);
    String key = Long.toString(downloadId);
    mPreferenceManager.addEnqueuedFile(key, file);
  }

  @Override public void clear() {
    mPreferenceManager.clear();
  }
}
