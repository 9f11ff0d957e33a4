package gr.mivilin.usecase.sync.media;

import android.net.Uri;

/**
 * Ids returned by enqueue are the same ids taken by remove and getDownloadStatus.
 */
public interface IDownloadManager {

  /**
   * Name of the file that holds the last download date.
   */
  String LAST_DOWNLOAD_DATE_FILE_NAME = "LastDownloadDate.txt";

  /**
   * Downloads a file from a given URL and put it in the destination given.
   *
   * @param downloadUri   the URI.
   * @param downloadTitle the title.
   * @param destination   the destination.
   * @return the unique ID of the download request.
   */
  long enqueue(Uri downloadUri, String downloadTitle, Uri destination);

  /**
   * Downloads a file from a given URL and put it in the destination given.
   *
   * @param downloadUri   the URI.
   * @param downloadTitle the title.
   * @param destination   the destination.
   * @param token         authorization token
   * @param tokenType     the token type
   * @return the unique ID of the download request.
   */
  long enqueue(Uri downloadUri, String downloadTitle, Uri destination, String token,
      String tokenType);

  /**
   * Removes a file from the Device
   *
   * @param downloadId the unique ID of the download request
   * @return the number of downloads actually removed
   */
  int remove(long... downloadId);

  /**
   * Queries a download request and returns its status.
   *
   * @param downloadId the id of the download request
   * @return the status of the download request
   */
  int getDownloadStatus(long downloadId);
}
