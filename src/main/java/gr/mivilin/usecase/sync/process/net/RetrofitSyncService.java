/*
 * Declares the Retrofit HTTP endpoints for sync, each a POST to a path under api/sync/ that asks
 * for JSON and returns an unexecuted Call. Request bodies are argument objects serialized by the
 * converter the Retrofit instance was built with, except blob upload, which takes a multipart
 * body. Results are typed models, or a raw ResponseBody for the end, send and blob-send calls.
 * Nothing is sent until the caller runs execute or enqueue on the returned Call.
 */
package gr.mivilin.usecase.sync.process.net;

import gr.mivilin.usecase.sync.process.net.arguments.EndReplicationArguments;
import gr.mivilin.usecase.sync.process.net.arguments.GetDataArgument;
import gr.mivilin.usecase.sync.process.net.arguments.GetNewRangeArguments;
import gr.mivilin.usecase.sync.process.net.arguments.GetSchemaChangesArguments;
import gr.mivilin.usecase.sync.process.net.arguments.GetTablesArguments;
import gr.mivilin.usecase.sync.process.net.arguments.SendDataArgument;
import gr.mivilin.usecase.sync.process.net.arguments.StartReplicationArguments;
import gr.mivilin.usecase.sync.process.net.results.GetDataResult;
import gr.mivilin.usecase.sync.process.net.results.GetNewRangeResult;
import gr.mivilin.usecase.sync.process.net.results.GetSchemaChangesResult;
import gr.mivilin.usecase.sync.process.net.results.GetTablesResultData;
import gr.mivilin.usecase.sync.process.net.results.StartReplicationResult;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RetrofitSyncService {

    /**
     * The server answer is read as a list of results, not as a single object.
     */
    @Headers("Accept: application/json")
    @POST("api/sync/StartReplication")
    Call<ArrayList<StartReplicationResult>> startReplication(@Body StartReplicationArguments startReplicationArguments);

    @Headers("Accept: application/json")
    @POST("api/sync/GetTables")
    Call<ArrayList<GetTablesResultData>> getTables(@Body GetTablesArguments getTablesArguments);

    @Headers("Accept: application/json")
    @POST("api/sync/GetSchemaChanges")
    Call<ArrayList<GetSchemaChangesResult>> getSchemaChanges(@Body GetSchemaChangesArguments getSchemaChangesArguments);

    /**
     * Shares its argument and result types with getBlobData and getData; the three differ only in
     * the path they post to.
     */
    @Headers("Accept: application/json")
    @POST("api/sync/GetUploadTablesData")
    Call<GetDataResult> getUploadTables(@Body GetDataArgument getDataArgument);

    @Headers("Accept: application/json")
    @POST("api/sync/GetNewRangeForTable")
    Call<GetNewRangeResult> getNewRangeForTable(@Body GetNewRangeArguments getNewRangeArguments);

    /**
     * The response comes back as a raw ResponseBody with no model mapping; its contents are left
     * to the caller.
     */
    @Headers("Accept: application/json")
    @POST("api/sync/EndReplication")
    Call<ResponseBody> endReplication(@Body EndReplicationArguments endReplicationArguments);

    @Headers("Accept: application/json")
    @POST("api/sync/GetBlobData")
    Call<GetDataResult> getBlobData(@Body GetDataArgument getDataArgument);

    @Headers("Accept: application/json")
    @POST("api/sync/GetDownloadTablesData")
    Call<GetDataResult> getData(@Body GetDataArgument getDataArgument);

    @Headers("Accept: application/json")
    @POST("api/sync/SendData")
    Call<ResponseBody> sendData(@Body SendDataArgument sendDataArgument);

    /**
     * Takes a prebuilt MultipartBody instead of an argument object, so the caller assembles the
     * parts, including any file content, itself.
     */
    @Headers("Accept: application/json")
    @POST("api/sync/SendBlobDataStream")
    Call<ResponseBody> sendBlobData(@Body MultipartBody multipartBody);

}
