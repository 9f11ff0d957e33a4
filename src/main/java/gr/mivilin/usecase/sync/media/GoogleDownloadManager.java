/*
 * Wraps the Android system DownloadManager to queue file downloads, optionally with an
 * Authorization header, and to query or remove them by the id it returns.
 */
package gr.mivilin.usecase.sync.media;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import gr.mivilin.merchandize.MerchandiseApp;

public class GoogleDownloadManager implements IDownloadManager {

  private final DownloadManager mDownloadManager;

  /**
   * The service is looked up through the application context from MerchandiseApp, so that context
   * must be available when this class is constructed.
   */
  public GoogleDownloadManager(){
    mDownloadManager =
        (DownloadManager) MerchandiseApp.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
  }

  /**
   * @return the download status, or -1 if it cannot be determined
   *
   * @see DownloadManager#STATUS_FAILED
   * @see DownloadManager#STATUS_SUCCESSFUL
   * @see DownloadManager#STATUS_PAUSED
   * @see DownloadManager#STATUS_PENDING
   */
  @Override public int getDownloadStatus(long id) {
    Cursor c = null;
    try {
      DownloadManager.Query query = new DownloadManager.Query();
      query.setFilterById(id);

      c = mDownloadManager.query(query);
      // No row for the id means the download is unknown, and the method falls through to -1.
      if (c.moveToFirst()) {
        return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (c != null && !c.isClosed()) {
        c.close();
      }
    }
    return -1;
  }

  @Override public int remove(long... id) {
    // The ids are passed through unchanged; the result is the number of downloads the system
    // removed.
    return mDownloadManager.remove(id);
  }

  @Override public long enqueue(Uri downloadUri, String downloadTitle, Uri destination) {
    // Passing null token and type means no Authorization header is added.
    return enqueue(downloadUri, downloadTitle, destination, null, null);
  }

  @Override public long enqueue(Uri uri, String downloadTitle, Uri destination, String token,
      String tokenType) {
    DownloadManager.Request downloadRequest = new DownloadManager.Request(uri);

    downloadRequest.setTitle(downloadTitle);
    downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    // From Android Q onward only the path of the destination is used, placed under the app's
    // external files directory; older versions take the full Uri.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      downloadRequest.setDestinationInExternalFilesDir(MerchandiseApp.getAppContext(), null,
          destination.getPath());
    } else {
      downloadRequest.setDestinationUri(destination);
    }

    // The header is sent only when both parts are non-empty; for example, type "Bearer" and token
    // "abc" produce "Bearer abc".
    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenType))
      downloadRequest.addRequestHeader("Authorization", tokenType + " " + token);

    long refid = mDownloadManager.enqueue(downloadRequest);
    return refid;
  }
}
