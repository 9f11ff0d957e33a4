/*
 * Talks to a replication web service through Retrofit, turning one sync session's calls into JSON
 * POST-style requests and checking every response the same way. The constructor builds a Retrofit
 * service whose OkHttp client stamps each request with the login token, and the base URL comes
 * from the web-service URL manager. startReplication must run first: it stores the server's start
 * result, whose status serves as the replication ID and whose maxUV is reused by later calls.
 * Uploads, schema and table queries, data downloads and range requests then follow, and
 * endReplication or forceEndReplication closes the session with a success or failure flag.
 */
package gr.mivilin.usecase.sync.process.net;

import android.webkit.MimeTypeMap;

import androidx.collection.SimpleArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gr.mivilin.usecase.login.IWebServiceUrlManager;
import gr.mivilin.usecase.login.WebServiceUrlManagerFactory;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.exception.NotAuthorizedException;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.models.SendDataObject;
import gr.mivilin.usecase.sync.process.net.arguments.EndReplicationArguments;
import gr.mivilin.usecase.sync.process.net.arguments.GetDataArgument;
import gr.mivilin.usecase.sync.process.net.arguments.GetNewRangeArguments;
import gr.mivilin.usecase.sync.process.net.arguments.GetSchemaChangesArguments;
import gr.mivilin.usecase.sync.process.net.arguments.GetTablesArguments;
import gr.mivilin.usecase.sync.process.net.arguments.SendBlobDataArguments;
import gr.mivilin.usecase.sync.process.net.arguments.SendDataArgument;
import gr.mivilin.usecase.sync.process.net.arguments.StartReplicationArguments;
import gr.mivilin.usecase.sync.process.net.results.GetDataResult;
import gr.mivilin.usecase.sync.process.net.results.GetNewRangeResult;
import gr.mivilin.usecase.sync.process.net.results.GetSchemaChangesResult;
import gr.mivilin.usecase.sync.process.net.results.GetTablesResultData;
import gr.mivilin.usecase.sync.process.net.results.StartReplicationResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SyncCallsWithRetrofit implements ISyncCalls {

    /**
     * Sync settings such as slmid, versions and device details, read by nearly every request
     * builder.
     */
    private final SyncParams mParams;
    private final RetrofitSyncService mService;

    /**
     * Field initializers run before the constructor body, so the URL manager below already exists
     * when the constructor asks it for the base URL.
     */
    private WebServiceUrlManagerFactory mWebServiceUrlManagerFactory = new WebServiceUrlManagerFactory();
    private IWebServiceUrlManager mWebServiceUrlManager = mWebServiceUrlManagerFactory.create();



    /**
     * Set only by startReplication; every later call reads its status or maxUV, so calling them
     * first throws NullPointerException.
     */
    private StartReplicationResult mStartReplicationResult;


    public SyncCallsWithRetrofit(SyncParams params, final LoginToken token) {

        mParams = params;
        // Lenient mode lets Gson accept JSON that is not strictly well-formed instead of failing
        // the conversion.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit client = new Retrofit.Builder()
                .baseUrl(mWebServiceUrlManager.getWebServiceUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getUnsafeOkHttpClient(token))
                .build();

        mService = client.create(RetrofitSyncService.class);
    }

    /**
     * A zero read, connect or write timeout means OkHttp waits without limit, so a stalled server
     * blocks the calling thread indefinitely. Only HTTP/1.1 is offered, and any exception while
     * building is rethrown unchecked.
     */
    private static OkHttpClient getUnsafeOkHttpClient(final LoginToken token) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(0, TimeUnit.SECONDS);
            builder.connectTimeout(0, TimeUnit.SECONDS);
            builder.writeTimeout(0, TimeUnit.SECONDS);
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();
                    // header() replaces any existing Authorization value, giving for example
                    // "Bearer abc123" when the type is "Bearer" and the access token is "abc123".
                    // The token is captured once, so a refreshed token needs a new instance of
                    // this class.
                    requestBuilder.header("Authorization", token.getTokenType() + " " + token.getAccessToken());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });

            OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void startReplication() throws Exception {
        StartReplicationArguments startReplicationArguments = new StartReplicationArguments();
        startReplicationArguments.setSlmId(mParams.getSlmid());
        startReplicationArguments.setReplicationType(mParams.getReplicationType());
        startReplicationArguments.setConnectionType(mParams.getConnectionType());
        startReplicationArguments.setPhoneIMEI(mParams.getPhoneIMEI());
        startReplicationArguments.setSimCardSN(mParams.getSimCardSn());
        startReplicationArguments.setLocalTime(mParams.getLocalTime());
        startReplicationArguments.setPlatform(mParams.getPlatform());
        startReplicationArguments.setOsVersion(mParams.getOsVersion());
        startReplicationArguments.setProgramVersion(mParams.getProgramVersion());
        startReplicationArguments.setApplicationVersion(mParams.getApplicationVersion());
        startReplicationArguments.setSyncLargeFiles(mParams.getSyncLargeFiles());
        startReplicationArguments.setFromUV(Long.toString(mParams.getFromUV()));
        startReplicationArguments.setActualSlmid(mParams.getSlmid());

        // execute() runs synchronously on the calling thread, as every request here does.
        retrofit2.Response<ArrayList<StartReplicationResult>> startReplicationResponse = mService.startReplication(startReplicationArguments).execute();
        check(startReplicationResponse);
        // Only the first element of the returned list is kept; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        mStartReplicationResult = startReplicationResponse.body().get(0);
    }

    @Override
    public void sendData(ArrayList<SendDataObject> sendData) throws Exception {
        // The whole list goes as one batch: offset 0, batch 1 of 1, with no payload encoding.
        SendDataArgument sdArguments = new SendDataArgument();
        // Integer.valueOf throws NumberFormatException if the slmid is not a decimal number.
        sdArguments.setSlmId(Integer.valueOf(mParams.getSlmid()));
        // The replication ID sent to the server is the status returned by startReplication.
        sdArguments.setReplicationID(mStartReplicationResult.getStatus());
        sdArguments.setDataListFromJson(sendData);
        sdArguments.setOffset(0);
        sdArguments.setBatchNumber(1);
        sdArguments.setTotalBatches(1);
        sdArguments.setEncoding("NoEncoding");
        sdArguments.setApplicationVersion(mParams.getApplicationVersion());
        retrofit2.Response<ResponseBody> sendDataResponse = mService.sendData(sdArguments).execute();
        check(sendDataResponse);

    }

    /**
     * Builds one multipart request: a form field named SendBlobDataArgument holding the JSON of
     * the arguments for the single data object, then one part per map entry, with all file parts
     * ahead of all byte-array parts. Each map key becomes the part's form field name.
     */
    @Override
    public void sendBlobData(SendDataObject data, SimpleArrayMap<String, byte[]> byteFiles, SimpleArrayMap<String, File> files) throws Exception {
        SendBlobDataArguments arguments = new SendBlobDataArguments();
        arguments.setApplicationVersion(mParams.getApplicationVersion());
        arguments.setReplicationID(mStartReplicationResult.getStatus());
        arguments.setSlmId(Integer.parseInt(mParams.getSlmid()));

        ArrayList<SendDataObject> objects = new ArrayList<SendDataObject>();
        objects.add(data);
        arguments.setDataListFromJson(objects);
        Gson gson = new Gson();

        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        // Serialized with a plain Gson rather than the lenient converter, since this part is
        // written by hand and not by Retrofit.
        requestBodyBuilder.addFormDataPart("SendBlobDataArgument", gson.toJson(arguments));

        // Indexed iteration over SimpleArrayMap, since it has no entry iterator; the value is
        // fetched again by key.
        for (int i = 0, len = files.size(); i < len; i++) {
            String key = files.keyAt(i);
            File file = files.get(key);
            MultipartBody.Part formData = prepareFilePart(file, key);
            requestBodyBuilder.addPart(formData);
        }
        for (int i = 0, len = byteFiles.size(); i < len; i++) {
            String key = byteFiles.keyAt(i);
            byte[] b = byteFiles.get(key);
            MultipartBody.Part formData = prepareBytesPart(b, key);
            requestBodyBuilder.addPart(formData);
        }
        retrofit2.Response<ResponseBody> response = mService.sendBlobData(requestBodyBuilder.build()).execute();
        check(response);

    }

    /**
     * Same argument set as getData and getBlobData; only the service endpoint differs, and maxUV
     * plus the replication ID tie the request to the running session.
     */
    @Override
    public GetDataResult getUploadTables(long dbversion) throws Exception {

        GetDataArgument getDataArgument = new GetDataArgument();
        getDataArgument.setApplicationVersion(mParams.getApplicationVersion());
        getDataArgument.setDBVersion(dbversion);
        getDataArgument.setMaxUV(mStartReplicationResult.getMaxUV());
        getDataArgument.setReplicationID(mStartReplicationResult.getStatus());
        getDataArgument.setSlmid(mParams.getSlmid());

        retrofit2.Response<GetDataResult> getDataResponse = mService.getUploadTables(getDataArgument).execute();
        check(getDataResponse);
        // The body is returned as is, so it may be null if the server sends no content.
        return getDataResponse.body();
    }

    @Override
    public ArrayList<GetSchemaChangesResult> getSchemaChanges() throws Exception {
        GetSchemaChangesArguments getSchemaChangesArguments = new GetSchemaChangesArguments();
        getSchemaChangesArguments.setApplicationVersion(mParams.getApplicationVersion());
        getSchemaChangesArguments.setReplicationID(mStartReplicationResult.getStatus());
        // Sends the locally known schema version so the server can return the changes made after
        // it.
        getSchemaChangesArguments.setSchemaVersion(mParams.getSchemaVersion());

        retrofit2.Response<ArrayList<GetSchemaChangesResult>> getSchemaChangesResponse = mService.getSchemaChanges(getSchemaChangesArguments).execute();
        check(getSchemaChangesResponse);

        return getSchemaChangesResponse.body();
    }

    @Override
    public GetDataResult getData(long dbversion) throws Exception {

        GetDataArgument getDataArgument = new GetDataArgument();
        getDataArgument.setApplicationVersion(mParams.getApplicationVersion());
        getDataArgument.setDBVersion(dbversion);
        getDataArgument.setMaxUV(mStartReplicationResult.getMaxUV());
        getDataArgument.setReplicationID(mStartReplicationResult.getStatus());
        getDataArgument.setSlmid(mParams.getSlmid());

        retrofit2.Response<GetDataResult> getDataResponse = mService.getData(getDataArgument).execute();
        check(getDataResponse);
        return getDataResponse.body();
    }

    @Override
    public GetDataResult getBlobData(long dbversion) throws Exception {

        GetDataArgument getDataArgument = new GetDataArgument();
        getDataArgument.setApplicationVersion(mParams.getApplicationVersion());
        getDataArgument.setDBVersion(dbversion);
        getDataArgument.setMaxUV(mStartReplicationResult.getMaxUV());
        getDataArgument.setReplicationID(mStartReplicationResult.getStatus());
        getDataArgument.setSlmid(mParams.getSlmid());

        retrofit2.Response<GetDataResult> getDataResponse = mService.getBlobData(getDataArgument).execute();
        check(getDataResponse);
        return getDataResponse.body();
    }

    @Override
    public ArrayList<GetTablesResultData> getTables() throws Exception {
        GetTablesArguments getTablesArguments = new GetTablesArguments();
        getTablesArguments.setApplicationVersion(mParams.getApplicationVersion());
        getTablesArguments.setReplicationID(mStartReplicationResult.getStatus());

        // The result lists tables despite the variable name.
        retrofit2.Response<ArrayList<GetTablesResultData>> getSchemaChangesResponse = mService.getTables(getTablesArguments).execute();
        check(getSchemaChangesResponse);

        return getSchemaChangesResponse.body();
    }

    @Override
    public void endReplication(long newDbVersion) throws Exception {
        EndReplicationArguments endReplicationArguments = new EndReplicationArguments();
        endReplicationArguments.setApplicationVersion(mParams.getApplicationVersion());
        endReplicationArguments.setDBVersion(newDbVersion);
        endReplicationArguments.setMaxUV(mStartReplicationResult.getMaxUV());
        endReplicationArguments.setReplicationID(mStartReplicationResult.getStatus());
        endReplicationArguments.setSlmid(mParams.getSlmid());
        // Always true here; the failure path goes through forceEndReplication.
        endReplicationArguments.setReplicationSuccessful(true);

        retrofit2.Response<ResponseBody> endReplicationResponse = mService.endReplication(endReplicationArguments).execute();

        check(endReplicationResponse);
    }

    @Override
    public void forceEndReplication(long toUV, String error) throws Exception {
        EndReplicationArguments endReplicationArguments = new EndReplicationArguments();
        endReplicationArguments.setApplicationVersion(mParams.getApplicationVersion());
        endReplicationArguments.setDBVersion(toUV);
        endReplicationArguments.setMaxUV(mStartReplicationResult.getMaxUV());
        endReplicationArguments.setReplicationID(mStartReplicationResult.getStatus());
        endReplicationArguments.setSlmid(mParams.getSlmid());
        endReplicationArguments.setReplicationSuccessful(false);
        endReplicationArguments.setFailureMessage(error);

        retrofit2.Response<ResponseBody> endReplicationResponse = mService.endReplication(endReplicationArguments).execute();

        check(endReplicationResponse);
    }

    @Override
    public GetNewRangeResult getNewRangeForTable(String tableName) throws Exception {
        GetNewRangeArguments getNewRangeArguments = new GetNewRangeArguments();
        getNewRangeArguments.setApplicationVersion(mParams.getApplicationVersion());
        getNewRangeArguments.setReplicationID(mStartReplicationResult.getStatus());
        getNewRangeArguments.setTableName(tableName);

        retrofit2.Response<GetNewRangeResult> newRangeResponse = mService.getNewRangeForTable(getNewRangeArguments).execute();
        check(newRangeResponse);

        return newRangeResponse.body();
    }

    @Override
    public short getReplicationId() {
        return mStartReplicationResult.getStatus();
    }

    @Override
    public int getReplicationType() {
        return mParams.getReplicationType();
    }

    /**
     * Turns a Retrofit response into an exception or silently accepts it. 401 always raises
     * NotAuthorizedException, before any other test. For any other unsuccessful code, an error
     * body with no known length or zero length yields the raw HTTP status message, for example a
     * 500 with an empty body gives "Internal Server Error"; a body with a positive length is read
     * fully and used as the message. Successful responses pass without checking the body.
     */
    private void check(retrofit2.Response r) throws Exception {
        if (r.code() == 401) {
            /* trigger login */
            throw new NotAuthorizedException();
        }

        // an unknown error body length is reported as -1
        if (!r.isSuccessful() && r.errorBody().contentLength() <= 0) {
            throw new Exception(r.raw().message());
        }

        if (!r.isSuccessful() && r.errorBody().contentLength() > 0) {
            // string() consumes the error body, so it can be read only once.
            throw new Exception(r.errorBody().string());
        }

    }

    /**
     * The part's filename is the file's own name, while fileName is used as the form field name.
     */
    private MultipartBody.Part prepareFilePart(File file, String fileName) {

        String mimeType = getMimeType(file.getAbsolutePath());
        // A null MIME type, as for an unknown extension, falls back to application/octet-stream.
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"),
                        file
                );

        return MultipartBody.Part.createFormData(fileName, file.getName(), requestFile);

    }

    /**
     * In-memory data always goes as application/octet-stream.
     */
    private MultipartBody.Part prepareBytesPart(byte[] file, String fileName) {

        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("application/octet-stream"),
                        file
                );

        // A null filename leaves the filename attribute out of the part's Content-Disposition
        // header.
        return MultipartBody.Part.createFormData(fileName, null, requestFile);

    }

    /**
     * Looks up the MIME type by extension only, for example ".../photo.jpg" gives extension "jpg"
     * and type "image/jpeg". It returns null when the extension is missing or unknown to
     * MimeTypeMap.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


}
