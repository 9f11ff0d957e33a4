/*
 * Turns a web-service HTTP response into an IResult in two steps: the XML body becomes a JSON
 * string, then that string becomes an array. A failed XML step is returned at once, flagged
 * fromXml true. Otherwise the array step's result is returned, flagged fromXml false if it failed.
 * Only the dialog variant posts progress messages to the UI thread before each step, using the
 * dialog that the one-argument constructor leaves null.
 */
package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;

import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.core.ConversionResult;
import gr.mivilin.core.ConvertJSONStringToArray;
import gr.mivilin.core.HttpResponseResult;
import gr.mivilin.core.IResult;
import gr.mivilin.core.XMLFromDotNetWSToJSONString;
import gr.mivilin.merchandize.R;

public class HttpResponseProcessor {
	private Activity activityContext;
	private ProgressDialog activitysProgressDialog;

	public HttpResponseProcessor(Activity _activity,
			ProgressDialog dialog) {
		this.activityContext = _activity;
		this.activitysProgressDialog = dialog;
	}
	
	public HttpResponseProcessor(Activity _activity) {
		this.activityContext = _activity;
		this.activitysProgressDialog = null;
	}
	
	public IResult processHttpResponseResultReturnResultWithoutProgressDialog(HttpResponseResult httpResponseResult){
		// Same two steps with no UI work, so it runs without a dialog.
		XMLFromDotNetWSToJSONString xmlConverter= new XMLFromDotNetWSToJSONString();	
		ConversionResult convToXml = xmlConverter.convertToJSON(httpResponseResult.getResult(), this.activityContext);
		if (convToXml.getErrorOccured()){
			convToXml.setFromXml(true);
		}else{
			ConvertJSONStringToArray jsonConverter = new ConvertJSONStringToArray();
			// The second step reads the first step's result through toString, and convToXml is
			// reused to hold whichever result is returned.
			ConversionResult convToJson = jsonConverter.convertToArray(convToXml.getResult().toString());
			if (convToJson.getErrorOccured()){
				convToJson.setFromXml(false);
			}
			convToXml = convToJson;
		}
		return convToXml;
	}
		
	public IResult processHttpResponseResultReturnResult(HttpResponseResult httpResponseResult){
		// The message change is posted through runOnUiThread, so this method can be called from a
		// worker thread.
		activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(this.activityContext,this.activitysProgressDialog, activityContext.getString(R.string.CustomerListProgressDialogMessageConvertingToXml)));
		XMLFromDotNetWSToJSONString xmlConverter= new XMLFromDotNetWSToJSONString();	
		ConversionResult convToXml = xmlConverter.convertToJSON(httpResponseResult.getResult(), this.activityContext);
		if (convToXml.getErrorOccured()){
			convToXml.setFromXml(true);
		}else{
			// The second message appears only when the XML step succeeded.
			activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(this.activityContext,this.activitysProgressDialog, activityContext.getString(R.string.CustomerListProgressDialogMessageConvertingToJson)));
			ConvertJSONStringToArray jsonConverter = new ConvertJSONStringToArray();
			ConversionResult convToJson = jsonConverter.convertToArray(convToXml.getResult().toString());
			if (convToJson.getErrorOccured()){
				convToJson.setFromXml(false);
			}
			convToXml = convToJson;
		}
		return convToXml;
	}
	
}
