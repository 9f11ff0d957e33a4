/*
 * Turns a media ID into a File on a background thread. doInBackground first loads the record's
 * FileName, URI, IsLocalFile and Downloaded values through getMediaContext. It then takes the
 * media from one of three places: the blob in the local database, the working-folder copy or a
 * fresh HTTP download, or a file already in the working folder. Media files live under the working
 * folder's Media directory as "<id>-<FileName>". After a database write-out or a download the
 * record's Downloaded flag is set to 1. Failures are reported through errorOccured and
 * errorMessage together with a null result, not by throwing.
 */
package gr.mivilin.core;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.EnqueuedFile;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.sync.FileUtils;
import gr.mivilin.usecase.sync.media.DownloadManagerSharedPreferences;
import gr.mivilin.usecase.sync.media.GoogleDownloadManager;
import gr.mivilin.usecase.sync.media.IDownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Async task that processes the retrieving of media data by media ID.
 */
public class MediaProcessByID extends AsyncTask<Void, Void, File> {

    /**
     * Used only in UpdateDownloadFileStatus, to read the status of a download that was queued
     * earlier and to remove a failed one.
     */
    private final IDownloadManager mDownloadManager;
    private final ISessionParams mSessionParams;
    private final Configuration mConfiguration;

    /**
     * The media context fields are filled by getMediaContext and read by the source helpers;
     * isDownloaded is read again from the database in getMediaOnline and set to true after a
     * successful update.
     */
    private Context context;
    private int media_id;
    private int isLocal;
    private String mediaUri;
    private String mediaFileName;
    private boolean isDownloaded;

    /**
     * Set by any step that fails; errorOccured is cleared at the start of doInBackground, while
     * errorMessage is only ever overwritten.
     */
    protected boolean errorOccured;
    protected String errorMessage;

    public MediaProcessByID(final Context context, final int media_id) {

        mDownloadManager = new GoogleDownloadManager();
        mSessionParams = SessionParamsProvider.provide();
        mConfiguration = Configuration.newInstance();
        // Only the application context is kept, so the task holds no reference to the Activity or
        // other context passed in.
        this.context = context.getApplicationContext();
        this.media_id = media_id;
    }

    @Override
    protected File doInBackground(final Void... voids) {

        errorOccured = false;
        File result = null;

        // construct the media context (media uri, file name)
        if (!getMediaContext()) {
            // getMediaContext has already filled errorMessage, except when the database query
            // returned no array at all.
            errorOccured = true;
            return result;
        }

        // check the media source
        if (isLocal == 0 && mediaUri == null) {
            // media is stored in the local db
            result = getMediaFromLocalDb(media_id);
        } else if (isLocal == 1 && mediaUri != null) {
            // use the local copy or download the media
            result = getMediaOnline(media_id);
        } else if (isLocal == 1 && mediaUri == null) {
            // get media from filesystem
            result = showLocalFile(mediaFileName);
        }

        // Null is returned with errorOccured still false when the IsLocalFile/URI pair matches
        // none of the three branches, for example IsLocalFile 0 with a URI set.
        return result;
    }

    // fetch media context data (uri, filename, etc...)
    private boolean getMediaContext() {

        // Only element 0 of the returned array is read; it must carry "success", and on success a
        // "data" array whose first row describes the media.
        final JSONArray jArrResult = DatabaseFunctions.getMediaDataByMediaID(context, String.valueOf(media_id));

        if (jArrResult == null) {
            return false;
        }

        JSONObject jObjResult;
        JSONArray jArrData;
        JSONObject jObjTemp;

        try {
            jObjResult = jArrResult.getJSONObject(0);
            if (!jObjResult.getBoolean("success")) {
                // On an unsuccessful query the description supplied with the result becomes the
                // task's message.
                errorMessage = jObjResult.getString("description");
                return false;
            }
            jArrData = jObjResult.getJSONArray("data");

            if (jArrData == null) {
                errorMessage = context.getString(R.string.ErrorRetrievingDataFromDatabase);
                return false;
            }
            if (jArrData.length() == 0) {
                errorMessage = context.getString(R.string.NoImageFoundWithSpecifiedMediaIDError) + " " + media_id;
                return false;
            }

            jObjTemp = jArrData.getJSONObject(0);

            isDownloaded = jObjTemp.getInt("Downloaded") == 1;
            // For example, media_id 42 with FileName "a.jpg" gives "42-a.jpg"; the ID prefix keeps
            // media with the same FileName apart in the shared Media folder.
            mediaFileName = media_id + "-" + jObjTemp.getString("FileName");
            isLocal = jObjTemp.getInt("IsLocalFile");

            // Both a JSON null and a null string give mediaUri null, which doInBackground reads as
            // having no online source.
            if (jObjTemp.isNull("URI") || jObjTemp.getString("URI") == null) {
                mediaUri = null;
            } else {
                mediaUri = jObjTemp.getString("URI");
            }

        } catch (JSONException e) {
            errorMessage = context.getString(R.string.ErrorRetrievingDataFromDatabase);
            return false;
        }

        return true;
    }

    // get the file from the DB field and write it locally
    private File getMediaFromLocalDb(int mediaId) {

        final byte[] mediaContents = getMediaDataAsByteArray(mediaId);
        File mediaFile = null;
        if (mediaContents == null) {
            errorOccured = true;
            // The message set by getMediaDataAsByteArray is replaced here by a general database
            // error.
            errorMessage = context.getString(R.string.InteractingWithDatabaseGeneralError);
            return null;
        } else {
            // write to the working folder

            try {
                final String filePath = Utils.getWorkingFolderAbsolutePath() + "/Media/" + mediaFileName;
                mediaFile = new File(filePath);
                final File directoryFile = mediaFile.getParentFile();

                if (!directoryFile.exists()) {
                    // mkdirs creates every missing parent folder; its result is not checked, and a
                    // failure shows up as an exception from FileOutputStream, caught below.
                    directoryFile.mkdirs();
                }

                final FileOutputStream fOut = new FileOutputStream(mediaFile.getAbsolutePath());
                try {
                    fOut.write(mediaContents);
                } finally {
                    fOut.close();
                }

                // Written out, the file is marked as downloaded, as a fetched one is, so that it
                // opens from now on without asking.
                updateTblMediaDownloaded(mediaId, 1);
                return mediaFile;
            } catch (Exception ex) {
                ex.printStackTrace();
                errorOccured = true;
                errorMessage = ex.getMessage();
            }
        }
        return mediaFile;
    }

    // get media binary
    private byte[] getMediaDataAsByteArray(int mediaId) {

        byte[] media = null;
        LocalDbManager dbManager = null;
        Cursor cursor = null;
        try {
            // Opens the database for the current session's getSlmid() value, so a current slm must
            // be set in the session.
            dbManager = new LocalDbManager(context, mSessionParams.getCurrentSlm().getSlmid());
            dbManager.openDBWritable();

            // get cursor to point to the location of the requested media
            cursor = dbManager.getMediaFromTblMediaFiles(mediaId);

            if (cursor == null) {
                // The database is closed before the early return, because the finally-style
                // cleanup below runs only on exceptions.
                dbManager.closeDB();
                errorOccured = true;
                errorMessage = context.getString(R.string.UnableToInitializeCursorError);
                return null;
            }

            // returning media
            media = cursor.getBlob(0);
            cursor.close();
            dbManager.closeDB();
        } catch (Exception ex) {
            ex.printStackTrace();

            // On an exception the cursor and database are closed if they were opened; then null is
            // returned with the exception text as the message.
            if (cursor != null) {
                cursor.close();
            }

            if (dbManager != null) {
                dbManager.closeDB();
            }

            errorOccured = true;
            errorMessage = ex.getMessage();

            return null;
        }
        return media;
    }

    // get media online
    private File getMediaOnline(int mediaId) {

        // Downloaded is read again here instead of using the value from getMediaContext, so a
        // change made after that read, such as another task finishing a download, is taken into
        // account.
        final LocalDbManager dbManager = new LocalDbManager(context, mSessionParams.getCurrentSlm().getSlmid());
        Cursor cursor = null;

        dbManager.openDBReadable();

        // re-read the Downloaded flag of the media from the db
        final DbResult<Cursor> result = dbManager.executeQueryInLocalDB("select Downloaded from tblMedia where MediaID=" + mediaId);

        if (result.getErrorOccured()) {
            dbManager.closeDB();
            errorOccured = true;
            errorMessage = result.getErrorMessage();
            return null;
        }

        cursor = result.getResult();
        // moveToFirst on an empty cursor leaves no row, and that case is caught by the getCount
        // test before getInt reads the row.
        cursor.moveToFirst();

        if (cursor.getCount() == 0) {
            errorOccured = true;
            errorMessage = context.getString(R.string.DownloadedForTheMediaIDNotFound);
            cursor.close();
            dbManager.closeDB();
            return null;
        }

        isDownloaded = cursor.getInt(0) == 1;

        cursor.close();
        dbManager.closeDB();

        // Choice of source: if the media is not downloaded and the download manager is used, an
        // entry queued for this media is checked first; if it is not downloaded otherwise, it is
        // fetched directly; if it is downloaded, the local copy is used when present, or else it
        // is fetched again.
        final boolean downloadManagerUsed = mConfiguration.isDownloadManagerUsed();
        File result_File = null;

        // check if the media file is not downloaded
        if (!isDownloaded) {
            // check if the download manager is used
            if (downloadManagerUsed) {
                // get the instance of DownloadManagerSharedPreferences that contains the enqueuedFile
                final DownloadManagerSharedPreferences dmSharedPref = DownloadManagerSharedPreferences.getInstance();
                // get the enqueuedFile from the enqueued downloads list
                final EnqueuedFile enqueuedFile = dmSharedPref.getEnqueuedFileFromMediaId(mediaId);

                if (enqueuedFile == null) {
                    result_File = downloadAndSaveMedia(isDownloaded, mediaId);
                } else {
                    // A null result means the queued download is still pending or running, has
                    // failed, or finished without its file; each case falls back to a direct
                    // download.
                    result_File = UpdateDownloadFileStatus(enqueuedFile, dmSharedPref);

                    if (result_File == null) {
                        result_File = downloadAndSaveMedia(isDownloaded, mediaId);
                    }
                }
            } else {
                result_File = downloadAndSaveMedia(isDownloaded, mediaId);
            }
        } else {
            if (checkIfMediaExistsLocally()) {
                result_File = getMediaAbsoluteLocalPath(mediaFileName);
            } else {
                // isDownloaded is true here, so downloadAndSaveMedia does not write the flag
                // again.
                result_File = downloadAndSaveMedia(isDownloaded, mediaId);
            }
        }
        return result_File;
    }

    /**
     * Update the downloaded field of the media files
     *
     * @param enqueuedFile
     *            the file from the enqueued list
     * @param sharedPreferences
     *            the shared preferences that contains the enqueued files list
     */
    private File UpdateDownloadFileStatus(final EnqueuedFile enqueuedFile, final DownloadManagerSharedPreferences sharedPreferences) {

        // The id is the one the download manager gave when the file was queued; getFileName holds
        // the path that is tested and deleted below.
        final long downloadId = enqueuedFile.getId();
        // get the downloadStatus from the download manager
        final int downloadStatus = mDownloadManager.getDownloadStatus(downloadId);
        final String fileUrl = enqueuedFile.getFileName();

        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {

            // The file is returned whenever it exists. The queue entry is dropped only if the flag
            // update succeeded, so a failed update leaves the entry to be tried on a later run.
            if (FileUtils.exists(fileUrl)) {
                // update field Downloaded in database
                final boolean hasUpdatedFile = updateTblMediaDownloaded(enqueuedFile.getMediaId(), 1);

                // if the update is successful
                if (hasUpdatedFile) {
                    // remove file from enqueuedFiles
                    sharedPreferences.removeEnqueuedFile(enqueuedFile);
                    // set downloaded flag to true
                    isDownloaded = true;
                }
                return new File(fileUrl);
            }

        } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
            // remove id from download
            mDownloadManager.remove(downloadId);
            // remove file from enqueuedFile
            sharedPreferences.removeEnqueuedFile(enqueuedFile);
            // if file exists delete it
            FileUtils.delete(fileUrl);
        }
        // Reached when the status is successful but the file is missing, when it failed, or when
        // it is still pending, running or paused; in the last case the entry stays queued.
        return null;
    }

    // download media
    private File downloadAndSaveMedia(boolean mediaDownloaded, int mediaId) {

        InputStream photoStream;

        try {
            // The request URL is built from mediaUri by getMediaURL; any exception while opening
            // the connection is turned into a single message.
            photoStream = Utils.OpenHttpConnection(UtilitiesCore.getMediaURL(mediaUri));
        } catch (Exception ex) {
            errorOccured = true;
            errorMessage = context.getString(R.string.GettingMediaFilesOpenStreamProblem);
            return null;
        }

        if (photoStream == null) {
            errorOccured = true;
            errorMessage = context.getString(R.string.GettingMediaFilesOpenStreamProblem);
            return null;
        }

        // gets the file path URL on the phone
        final String filePath = Utils.getWorkingFolderAbsolutePath() + "/Media/" + mediaFileName;
        final File mediaFile = new File(filePath);

        try {
            final BufferedInputStream bis = new BufferedInputStream(photoStream);
            // The stream is copied in chunks of up to 1024 bytes, writing only chunkLength bytes
            // each time. For example, a 2500-byte body can arrive as 1024, 1024 and 452, followed
            // by -1.
            final byte[] chunks = new byte[1024];
            int chunkLength;
            final File fileFolder = mediaFile.getParentFile();

            if (!fileFolder.exists()) {
                // mkdir creates only the Media folder itself, so the working folder must already
                // exist, unlike the mkdirs path used for database media.
                fileFolder.mkdir();
            }

            final FileOutputStream fileStream = new FileOutputStream(mediaFile);
            try {
                while ((chunkLength = bis.read(chunks)) != -1) {
                    fileStream.write(chunks, 0, chunkLength);
                }
                fileStream.flush();
            } finally {
                fileStream.close();
            }
            photoStream.close();

            // The flag is written only when the caller passed false, so re-fetching
            // already-downloaded media does not touch the database.
            if (!mediaDownloaded) {
                final boolean bUpdated = updateTblMediaDownloaded(mediaId, 1);

                if (!bUpdated) {
                    errorOccured = true;
                    errorMessage = context.getString(R.string.UnableToUploadUploadedValueInTblMediaError);
                    // The downloaded file stays on disk when the flag update fails, but null is
                    // returned with an error.
                    return null;
                } else {
                    isDownloaded = true;
                }
            }

            return mediaFile;
        } catch (OutOfMemoryError memEx) {
            // A partly written file is deleted on any failure, so checkIfMediaExistsLocally does
            // not later treat a truncated copy as valid.
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            memEx.printStackTrace();
            errorOccured = true;
            errorMessage = memEx.getMessage();
            return null;
        } catch (Exception ex) {
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            ex.printStackTrace();
            errorOccured = true;
            errorMessage = ex.getMessage();
            return null;
        } finally {
            // On success the stream was already closed above; this second close, and the close on
            // every failure path, goes through closeQuietly so cleanup cannot replace the result.
            closeQuietly(photoStream);
        }
    }

    /**
     * Any exception from close is discarded.
     */
    private static void closeQuietly(final InputStream stream) {
        try {
            stream.close();
        } catch (Exception ignored) {
        }
    }

    // update the Downloaded field of the media
    private boolean updateTblMediaDownloaded(int mediaId, int downloaded) {

        // Opens the database, sets Downloaded on the tblMedia row matching mediaId, closes the
        // database, and returns true unless the update reported an error, which is also written to
        // the reporter file.
        final ContentValues updateContentValues = new ContentValues();
        final LocalDbManager dbManager = new LocalDbManager(context, mSessionParams.getCurrentSlm().getSlmid());

        dbManager.openDBWritable();

        updateContentValues.put("Downloaded", downloaded);

        final DbResult result = dbManager.makeUpdate("tblMedia", updateContentValues, "MediaID=" + mediaId, null);

        dbManager.closeDB();

        if (result.getErrorOccured()) {
            CommunicationWithWSReporter.writeToFile("MediaProcessById -> UpdateDownloadedField Error: " + result.getErrorMessage());
        }

        return !result.getErrorOccured();
    }

    // show file from filesystem
    private File showLocalFile(String mediaName) {

        // Adds an error message to the existence check in getMediaAbsoluteLocalPath, for the case
        // where a file-only media item is not on disk.
        final File file = getMediaAbsoluteLocalPath(mediaName);

        if (file == null) {
            errorOccured = true;
            errorMessage = context.getString(R.string.UnableToFindFilePathError);
            return null;
        } else {
            return file;
        }
    }

    // get path to load media
    private File getMediaAbsoluteLocalPath(String filePath) {

        // Uses the same working folder + "/Media/" + name layout that the writers use; null means
        // the file does not exist.
        final String fullMediaFilePath = Utils.getWorkingFolderAbsolutePath() + "/Media/" + filePath;
        final File mediaFile = new File(fullMediaFilePath);

        if (!mediaFile.exists()) {
            return null;
        }

        return mediaFile;
    }

    /**
     * Check if the media file exists in the working folder.
     */
    private boolean checkIfMediaExistsLocally() {

        final String localMediaFilePath = Utils.getWorkingFolderAbsolutePath() + "/Media/" + mediaFileName;
        final File file = new File(localMediaFilePath);

        // Gives the same existence test as getMediaAbsoluteLocalPath, but for mediaFileName and as
        // a boolean.
        return file.exists();
    }
}
