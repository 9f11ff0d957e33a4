package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;

public class HttpResponseProcessor {
	private DatabaseCommunicationProperties dbProperties;

	public HttpResponseProcessor(DatabaseCommunicationProperties _dbProperties) {
		this.dbProperties = _dbProperties;
	}
	
	public IResult processHttpResponseResultReturnResultWithoutDialog(HttpResponseResult httpResponseResult){
		XMLFromDotNetWSToJSONString xmlConverter= new XMLFromDotNetWSToJSONString();	
		ConversionResult convToXml = xmlConverter.convertToJSON(httpResponseResult.getResult(), this.dbProperties);
		if (convToXml.getErrorOccured()){
			convToXml.setFromXml(true);
		}else{
			ConvertJSONStringToArray jsonConverter = new ConvertJSONStringToArray();
			ConversionResult convToJson = jsonConverter.convertToArray(convToXml.getResult().toString());
			if (convToJson.getErrorOccured()){
				convToJson.setFromXml(false);
			}
			convToXml = convToJson;
		}
		return convToXml;
	}
		
	public IResult processHttpResponseResultReturnResult(Activity activityContext, ProgressDialog activitysProgressDialog, HttpResponseResult httpResponseResult){
		activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext,activitysProgressDialog, this.dbProperties.getMessageForConvertingXMLFromWebService(), this.dbProperties));
		XMLFromDotNetWSToJSONString xmlConverter= new XMLFromDotNetWSToJSONString();	
		ConversionResult convToXml = xmlConverter.convertToJSON(httpResponseResult.getResult(), this.dbProperties);
		if (convToXml.getErrorOccured()){
			convToXml.setFromXml(true);
		}else{
			activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext,activitysProgressDialog, this.dbProperties.getMessageForConvertingJSONFromWebService(), this.dbProperties));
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
