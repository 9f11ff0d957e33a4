/*
 * Contract for a store of enqueued download records keyed by download id, each holding a media id
 * and a path.
 */
package gr.mivilin.usecase.sync.media;

import gr.mivilin.merchandizeClasses.EnqueuedFile;

import java.util.Set;

public interface IDownloadFilesCache {
  Set<String> getDownloadIds();
  EnqueuedFile getFile(long id);
  void add(long downloadId, int mediaId, String actualPath);
  void clear();
}
