package gr.mivilin.headlessfragments.customerdetails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import gr.jalrafen.imageutils.BitmapUtils;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.extras.Utils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.MediaFileObject;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * A fragment that saves media locally
 *
 */
public class SaveMediaTaskFragment extends TaskFragment {

    private static final String TBL_DOCIMAGE_NAME = "tblDocImages";
    private static final String IMAGES_KEY_SLMID = "slmid";
    private static final String IMAGES_KEY_CREATED_ON = "createdon";
    private static final String IMAGES_KEY_CUSID = "cusid";
    private static final String IMAGES_KEY_VISITID = "visitid";
    private static final String IMAGES_KEY_IMAGE_COMMENTS = "ImageComments";
    private static final String IMAGES_KEY_DOC_IMAGE = "DocImage";
    private static final String IMAGES_KEY_IMAGE_DESCR = "ImageDescr";
    private static final String IMAGES_KEY_DOC_TYPE = "DocType";
    private static final String IMAGES_KEY_IS_MANUAL = "isManual";
    private static final String IMAGES_KEY_LATITUDE = "Lat";
    private static final String IMAGES_KEY_LONGITUDE = "Long";
    private static final String IMAGES_KEY_SLMTASKID = "SLMTaskID";
    private static final String IMAGES_KEY_DOC_IMAGE_FILENAME = "DocImageFilename";
    private static final String IMAGES_KEY_DOC_IMAGE_THUMBNAIL = "DocImageThumbnail";
    private static final String IMAGES_KEY_DOC_IMAGE_FILEPATH = "DocImageFilePath";
    private static final String IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID = "photoCommentID";
    private final Configuration mConfiguration = Configuration.newInstance();

    /**
     * A method that creates a new instance of the fragment
     *
     * @param mediaFileToSave   the file to save
     * @param slmidToSave       the slm id
     * @param cusidToSave       the id of the customer
     * @param slmTaskIdToSave   the id of the visit task
     * @param latitudeToSave    the latitude location of the file
     * @param longtitudeToSave  the longtitude location of the file
     * @param visitidToSave     the id of the visit
     * @param comments          the comments of the file
     * @param commentId         the predefined comment id
     * @param isManualToSave    whether the file was added manually
     * @param isSaveAndExit     whether to exit after saving instead of continuing
     * @return                  new instance of SaveMediaTaskFragment
     */
    public static SaveMediaTaskFragment newInstance(MediaFileObject mediaFileToSave, String slmidToSave, String cusidToSave, int slmTaskIdToSave, double latitudeToSave, double longtitudeToSave, String visitidToSave, String comments, String commentId, int isManualToSave, boolean isSaveAndExit) {

        SaveMediaTaskFragment fragment = new SaveMediaTaskFragment();

        Bundle args = new Bundle();
        args.putString("slmid", slmidToSave);
        args.putString("cusid", cusidToSave);
        args.putInt("slmTaskId", slmTaskIdToSave);
        args.putParcelable("mediaFileObject", mediaFileToSave);
        args.putDouble("latitude", latitudeToSave);
        args.putDouble("longtitude", longtitudeToSave);
        args.putString("comments", comments);
        args.putString("commentId", commentId);
        args.putString("visitId", visitidToSave);
        args.putInt("isManual", isManualToSave);
        args.putBoolean("saveAndExit", isSaveAndExit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones written in newInstance. A missing key yields null, 0 or
        // false, depending on the type.
        MediaFileObject mediaFileToSave = getArguments().getParcelable("mediaFileObject");
        String slmidToSave = getArguments().getString("slmid");
        String cusidToSave = getArguments().getString("cusid");
        int slmTaskIdToSave = getArguments().getInt("slmTaskId");
        double latitudeToSave = getArguments().getDouble("latitude");
        double longtitudeToSave = getArguments().getDouble("longtitude");
        String visitidToSave = getArguments().getString("visitId");
        String commentsToSave = getArguments().getString("comments");
        String commentIdToSave = getArguments().getString("commentId");
        int isManualToSave = getArguments().getInt("isManual");
        boolean saveAndExit = getArguments().getBoolean("saveAndExit");
        // The fragment id tells the callbacks whether to exit or to continue after saving.
        if (saveAndExit) {
            mFragmentId = TaskCallBacks.FRAGMENT_ID.SAVE_MEDIA;
        } else {
            mFragmentId = TaskCallBacks.FRAGMENT_ID.SAVE_MEDIA_AND_CONTINUE;
        }
        task = new SaveMediaAsyncTask(mediaFileToSave, slmidToSave, cusidToSave, slmTaskIdToSave, latitudeToSave, longtitudeToSave, visitidToSave, commentsToSave, commentIdToSave, isManualToSave);
        task.execute();
    }

    /**
     * Async task that saves media locally.
     */
    private class SaveMediaAsyncTask extends GeneralAsyncTask {
        private String slmid;
        private String cusid;
        private String visitid;
        private MediaFileObject mediaFileToSave;
        private int slmTaskId;
        private double latitude;
        private double longtitude;
        private String comments;
        private String commentId;
        private int isManual;
        private byte[] thumbnail_media_data;


        public SaveMediaAsyncTask(MediaFileObject mediaFileToSave, String slmid, String cusid, int slmTaskId, double latitude, double longtitude, String visitid, String comments, String commentId, int isManual) {
            super();
            this.mediaFileToSave = mediaFileToSave;
            this.slmid = slmid;
            this.cusid = cusid;
            this.slmTaskId = slmTaskId;
            this.latitude = latitude;
            this.longtitude = longtitude;
            this.visitid = visitid;
            this.comments = comments;
            this.commentId = commentId;
            this.isManual = isManual;
        }


        @Override
        protected IResult doInBackground(Object... params) {
            DbResult result = new DbResult();


            // Either retrieve step fills thumbnail_media_data, which saveMediaLocally reads
            // afterwards. The insert only runs when that step reports no error.
            if (mediaFileToSave.ismIsVideo()) {
                result = retrieveVideoByteArrayToSave(result);
            } else {
                // A max image size of zero or less disables compression. It runs on the current
                // path before the size check reads the file length.
                int imageSize = Configuration.newInstance().getMaxImageSize();
                boolean compressionEnabled = imageSize > 0;
                if (compressionEnabled) {
                    BitmapUtils.compressImage(mediaFileToSave.getMediaFileData(), imageSize);
                }
                result = retrieveImageByteArrayToSave(result);
            }
            if (result.getErrorOccured()) {
                return result;
            } else {
                // With no slash, lastIndexOf gives -1 and the whole path becomes the name. The
                // path is read after the retrieve step, so for a copied file this is the name
                // inside the upload directory.
                int targetIndex = mediaFileToSave.getMediaFileData().lastIndexOf("/") + 1;
                String fileName = mediaFileToSave.getMediaFileData().substring(targetIndex, mediaFileToSave.getMediaFileData().length());

                // The isManual column value comes from the media object, while the copy decision
                // in the retrieve methods uses the isManual passed to the task.
                result = saveMediaLocally(slmid, cusid, visitid, comments, commentId, fileName, mediaFileToSave.getIsManual(), latitude, longtitude, slmTaskId);
            }
            return result;
        }

        /**
         * This method get the data which will be saved
         *
         * @param result DbResult object
         * @return @{@link DbResult}
         */
        private DbResult retrieveImageByteArrayToSave(DbResult result) {
            try {

                File tempFile = new File(mediaFileToSave.getMediaFileData());

                //thumbnail stuff
                thumbnail_media_data = getImageThumbnail(tempFile.getAbsolutePath());

                long data2;
                if (thumbnail_media_data == null) {
                    data2 = 0;
                } else {
                    data2 = thumbnail_media_data.length;
                }

                long data1 = tempFile.length();

                // The limit is in kilobytes and counts the file plus its thumbnail, so a max of
                // 2048 allows 2,097,152 bytes. The 1024L keeps the product in long arithmetic. The
                // check runs before the copy below, so an oversized file is never copied.
                if (data1 + data2 > mConfiguration.getMaxMediaSize() * 1024L) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(getApplicationContext().getString(R.string.CameraActivityMediaTooLargeErrorDialogMessage));
                    return result;
                }

                // Copies the file into the upload directory under the URI's last path segment and
                // repoints the media object. The stored file path and the name derived later then
                // refer to the copy.
                if (isManual == 0) {

                    File target = new File(Utils.getUploadDirectoryPath(), mediaFileToSave.getmMediaFileUri().getLastPathSegment());
                    File source = new File(mediaFileToSave.getMediaFileData());
                    Utils.fileCopy(source, target);
                    mediaFileToSave.setMediaFileData(target.getAbsolutePath());
                }


                result.setErrorOccured(false);
                return result;

            } catch (OutOfMemoryError e) {
                result.setErrorOccured(true);
                result.setErrorMessage(createErrorMessageFactory(SaveMediaTaskFragment.class, "retrieveImageByteArrayToSave").createErrorMessage(e));
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(createErrorMessageFactory(SaveMediaTaskFragment.class, "retrieveImageByteArrayToSave").createErrorMessage(e));
            }

            return result;
        }


        private DbResult retrieveVideoByteArrayToSave(DbResult result) {
            try {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mediaFileToSave.getMediaFileData(), MediaStore.Images.Thumbnails.MICRO_KIND);
                ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
                thumbnail_media_data = thumbStream.toByteArray();


                File tempFile = new File(mediaFileToSave.getMediaFileData());

                //thumbnail stuff
                if (thumbnail_media_data == null) {
                    thumbnail_media_data = getImageThumbnail(tempFile.getAbsolutePath());
                }

                long data2;
                if (thumbnail_media_data == null) {
                    data2 = 0;
                } else {
                    data2 = thumbnail_media_data.length;
                }

                long data1 = tempFile.length();

                // Uses the video limit, which is given in megabytes (CameraActivity's capture
                // limit), counting the file plus whatever the thumbnail step left in
                // thumbnail_media_data.
                if (data1 + data2 > mConfiguration.getMaxVideoSize() * 1048576L) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(getApplicationContext().getString(R.string.CameraActivityMediaTooLargeErrorDialogMessage));
                    return result;
                }

                if (isManual == 0) {

                    File target = new File(Utils.getUploadDirectoryPath(), mediaFileToSave.getmMediaFileUri().getLastPathSegment());
                    File source = new File(mediaFileToSave.getMediaFileData());
                    Utils.fileCopy(source, target);
                    mediaFileToSave.setMediaFileData(target.getAbsolutePath());
                }


                result.setErrorOccured(false);
                return result;

            } catch (OutOfMemoryError e) {
                result.setErrorOccured(true);
                result.setErrorMessage(createErrorMessageFactory(SaveMediaTaskFragment.class, "retrieveVideoByteArrayToSave").createErrorMessage(e));
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(createErrorMessageFactory(SaveMediaTaskFragment.class, "retrieveVideoByteArrayToSave").createErrorMessage(e));
            }
            return result;
        }

        /**
         * Tags each error message with the class and method that failed, so the two retrieve
         * methods can be told apart.
         */
        private ErrorMessageFactory createErrorMessageFactory(Class<?> clazz, String method) {
            return new ErrorMessageFactoryCore(getApplicationContext()).setCallingActivity(clazz).setCallingMethod(method);
        }


        /**
         * This method is used to create the thumbnails
         *
         * @param path The path to the image
         * @return Byte array
         */
        private byte[] getImageThumbnail(String path) {
            try {

                File file = new File(path);

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bmp;

                int height;
                int width;
                float uploadThumbnailRatio;
                // The first decode only fills in outWidth and outHeight without allocating pixels.
                // The flag must be reset to false before the real decode, or no bitmap is
                // returned.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int originalHeight = options.outHeight;
                int originalWidth = options.outWidth;
                if (originalHeight <= originalWidth) {
                    height = mConfiguration.getThumbNailSize();
                    // Here height is no greater than width, so the ratio is at most 1 and the
                    // ratio-scaled value is never larger than the configured size.
                    uploadThumbnailRatio = (float)originalHeight / originalWidth;
                    width = (int) (height * uploadThumbnailRatio);
                    int scale = 1;
                    if (options.outHeight > width || options.outWidth > height) {
                        // Picks a power-of-two inSampleSize close to the ratio of the largest side
                        // to the thumbnail size. For 4000x3000 with size 200,
                        // log(200/4000)/log(0.5) is about 4.32, which rounds to 4. Scale 16 then
                        // decodes about 250x188 before the final resize to 200x150.
                        scale = (int) Math.pow(2, (int) Math.round(Math.log((double) height / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
                    }
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    // landscape: the thumbnail size is the width, the ratio-scaled value is the height
                    bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options), height, width, true);
                } else {
                    height = mConfiguration.getThumbNailSize();
                    uploadThumbnailRatio = (float)originalWidth / originalHeight;
                    width = (int) (height * uploadThumbnailRatio);

                    int scale = 1;
                    if (options.outHeight > height || options.outWidth > width) {
                        // Same power-of-two rounding against the configured size. For 3000x4000
                        // with size 200, log2(4000/200) is about 4.32, which rounds to 4, so the
                        // scale is 16.
                        scale = (int) Math.pow(2, (int) Math.round(Math.log((double) height / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
                    }
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options), width, height, true);
                }
                // JPEG at quality 100. These bytes are what the callers count toward the size
                // limit and store as Base64.
                ByteArrayOutputStream thumbNailStream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, thumbNailStream);

                return thumbNailStream.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;

        }


        /**
         * This method prepare the datas for saving in the local db
         *
         * @param slmid         the slm id
         * @param cusid         the customer id
         * @param visitid       the visit id
         * @param comments      the file comments
         * @param commentId     the comments id
         * @param mediaDescr    the file name
         * @param isManual      whether the file was added manually
         * @param latitude      the latitude location of the file
         * @param longtitude    the longtitude location of the file
         * @param slmTaskId     the visit task id
         * @return              @{@link DbResult}
         */
        private DbResult saveMediaLocally(String slmid, String cusid, String visitid, String comments, String commentId, String mediaDescr, int isManual, double latitude, double longtitude, int slmTaskId) {

            // Always passes document type 1, for videos as well as images.
            return insertImageLocally(mediaDescr, slmid, cusid, visitid, comments, commentId, 1, isManual, latitude, longtitude, slmTaskId, thumbnail_media_data);
        }

        /**
         * This method save media to the DB
         *
         * @param mediaDescr            the file name
         * @param slmid                 the slm id
         * @param cusid                 the customer id
         * @param visitid               the visit id
         * @param comments              the file comments
         * @param commentId             the comments id
         * @param documentType          the file type
         * @param isManual              whether the file was added manually
         * @param latitude              the latitude location of the file
         * @param longtitude            the longtitude location of the file
         * @param slmtaskID             the visit task id
         * @param mediaFileThumbnail    the thumbnail
         * @return                      @{@link DbResult}
         */
        private DbResult insertImageLocally(String mediaDescr, String slmid, String cusid, String visitid, String comments, String commentId, int documentType, int isManual, double latitude, double longtitude, int slmtaskID, byte[] mediaFileThumbnail) {
            // Opens the local database for the given slmid. It is closed before returning on both
            // the success path and the out-of-memory path.
            LocalDbManager localDBManager = new LocalDbManager(getApplicationContext(), slmid);
            localDBManager.openDBWritable();
            try {
                String tableName = TBL_DOCIMAGE_NAME;
                ArrayList<InsertEntity> insertEntityArrayList = new ArrayList<>();
                DateFormatter dateFormatter = new DateFormatter();

                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_SLMID, String.valueOf(slmid)));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_CREATED_ON, dateFormatter.formatCurrentDateTimeToDefaultTimeZone()));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_CUSID, String.valueOf(cusid)));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_VISITID, String.valueOf(visitid)));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_IMAGE_COMMENTS, comments));
                // The media bytes are not stored in the row. The row holds a null DocImage and
                // refers to the media through the file path column.
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE, null));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_IMAGE_DESCR, mediaDescr));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_DOC_TYPE, String.valueOf(documentType)));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_IS_MANUAL, String.valueOf(isManual)));
                // Double.MAX_VALUE in either coordinate means no location. Both columns are then
                // left out of the insert instead of storing the sentinel.
                if (latitude != Double.MAX_VALUE && longtitude != Double.MAX_VALUE) {
                    insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_LATITUDE, String.valueOf(latitude)));
                    insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_LONGITUDE, String.valueOf(longtitude)));
                }
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_SLMTASKID, String.valueOf(slmtaskID)));
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE_FILENAME, mediaDescr));
                // Base64.DEFAULT breaks the output into lines. A null thumbnail is stored as a
                // null column value.
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE_THUMBNAIL, mediaFileThumbnail != null ? Base64.encodeToString(mediaFileThumbnail, Base64.DEFAULT) : null)); // converts a byte array to string
                insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE_FILEPATH, mediaFileToSave.getMediaFileData()));
                // This column is added only when FieldExists reports it for this table, so the
                // insert names no column the local schema lacks. Rotation is stored for images
                // only.
                if (!mediaFileToSave.ismIsVideo() && SqlUtilities.FieldExists(getApplicationContext(), TBL_DOCIMAGE_NAME, "rotationStep", "4", "90", "415", "1493")) {
                    insertEntityArrayList.add(new InsertEntity("rotationStep", String.valueOf(mediaFileToSave.getmOrientation())));
                }
                // A null comment id leaves this column out entirely, as does a table without it.
                if (commentId != null && SqlUtilities.FieldExists(getApplicationContext(), TBL_DOCIMAGE_NAME, IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID, "5", "141", "204", "1961")) {
                    insertEntityArrayList.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID, commentId));
                }

                InsertCommand docImageInsert = new InsertCommand(tableName, getInsertCommands(insertEntityArrayList));
                DbResult insertResults = InteractingWithDatabaseManager.executeInsertsInLocalDB(localDBManager, new InsertCommand[]{docImageInsert}, new CoreDatabaseProperties(getApplicationContext()));

                localDBManager.closeDB();

                return insertResults;
            } catch (OutOfMemoryError ex) {
                localDBManager.closeDB();
                DbResult result = new DbResult();
                result.setErrorOccured(true);
                result.setErrorMessage(getApplicationContext().getString(R.string.CameraActivityOutOfMemmoryErrorMessage));
                return result;
            }

        }

        /**
         * Returns String[][] of what should be inserted into the database.
         *
         * @param insertEntityArrayList list of strings to be inserted into the database.
         * @return String[][] of key/value pairs to insert.
         */
        private String[][] getInsertCommands(ArrayList<InsertEntity> insertEntityArrayList) {
            // Each row is a key/value pair in list order. Values may be null, for example DocImage
            // or a missing thumbnail.
            String[][] commands = new String[insertEntityArrayList.size()][2];

            for (int i = 0; i < insertEntityArrayList.size(); i++) {
                commands[i][0] = insertEntityArrayList.get(i).key;
                commands[i][1] = insertEntityArrayList.get(i).value;
            }
            return commands;
        }

        /**
         * A class that stores key and value
         */
        private class InsertEntity {
            public String key;
            public String value;

            /**
             * Object constructor.
             *
             * @param key   key of value to insert to the DB
             * @param value value to insert into the database
             */
            public InsertEntity(String key, String value) {
                this.key = key;
                this.value = value;
            }
        }
    }
}
