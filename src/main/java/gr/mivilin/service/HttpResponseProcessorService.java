package gr.mivilin.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;

/**
 * Turns the answer of the web service (the XML whose "string" element holds a JSON array) into a
 * JSONArray result, for callers that show no progress dialog: an activity that waits on its own
 * dialog, or a service. A failed conversion comes back as an error result.
 */
public class HttpResponseProcessorService {

	private Context mContext;

	public HttpResponseProcessorService(Activity activity) {
		mContext = activity;
	}

	public HttpResponseProcessorService(Service service) {
		mContext = service;
	}

	public IResult processHttpResponseResultReturnResultActivity(HttpResponseResult httpResponseResult) {
		return new HttpResponseProcessor(new CoreDatabaseProperties(mContext)).processHttpResponseResultReturnResultWithoutDialog(httpResponseResult);
	}

	public IResult processHttpResponseResultReturnResultService(HttpResponseResult httpResponseResult) {
		return new HttpResponseProcessor(new CoreDatabaseProperties(mContext)).processHttpResponseResultReturnResultWithoutDialog(httpResponseResult);
	}
}
