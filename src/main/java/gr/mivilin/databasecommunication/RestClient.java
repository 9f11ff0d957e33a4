package gr.mivilin.databasecommunication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Class wrapping the standard implementation of rest service call, by packing it into an object that can be used as an attribute to the service that will wrap this call.
 * The class will receive the url of the web service to as a class-level member, and the url parameters and the headers that will be needed for the request.
 * 
 * 
 */
public class RestClient {
	/**
	 * Time allowed to open the connection to the web service, in milliseconds.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;

	/**
	 * Time allowed between two reads of the answer, in milliseconds. Replication answers can take long to be prepared.
	 */
	private static final int SOCKET_TIMEOUT = 300000;

	/**
	 * Private member that will contain the url of the web service to connect to.
	 */
	private String url;
	
	/**
	 * Private array of the request parameters.
	 */
    private ArrayList <NameValuePair> params;
    
    /**
     * Private array of the headers to be used by the request.
     */
    private ArrayList <NameValuePair> headers;
    
    /**
     * True to send the request through the new network method (HttpURLConnection), false for the old one (Apache HttpClient).
     */
    private boolean isNew;
    
    /**
     * Constructor of the client, receiving the url of the web service to call.
     * 
     * @param url	Url where the request will take place.
     * @param isNew	True to use the new network method (HttpURLConnection), false for the old one (Apache HttpClient).
     */
    public RestClient(final String url, final boolean isNew){
        this.url = url;
        this.isNew = isNew;
        params = new ArrayList <NameValuePair>(1);
        headers = new ArrayList <NameValuePair>(1);
    }
    
    /**
     * Method used to add a name-value pair of parameters to the list of parameters of the request.
     * 
     * @param name		Name of the parameters
     * @param value		Value of the parameter
     */
    public void AddParam(final String name, final String value)
    {
        params.add(new BasicNameValuePair(name, value));
    }
    
    /**
     * Method that adds a header to the request.
     * 
     * @param name		Name of the header
     * @param value		Value of the header
     */
    public void AddHeader(final String name, final String value)
    {
        headers.add(new BasicNameValuePair(name, value));
    }
    
    /**
     * The method that does the actual call to the web service.
     * 
     * @param method			The type of request(GET/POST)
     * @return IResult object 	Returns an object that well be implementation of the abstrack IResult, and will contain the return datas.
     */
    public HttpResponseResult Execute(final RequestMethod method) { 
        HttpResponseResult result = new HttpResponseResult();
        //We check the method of request. May be GET or POST type.
        switch(method) { 
            case GET:
            {
            	//Case of Get method of request. The url will be extended with the added values of the params list.
                StringBuilder combinedParams = new StringBuilder();
                if(!params.isEmpty()){
                	//The question mark separates the user input paramters from the url of the request.
                    combinedParams.append("?");
                    for(NameValuePair p : params) {
                        StringBuilder paramString = new StringBuilder();
                        try { 
                        	//The name of the parameter is added to the stringuilder. 
                        	//The name is following by ("=").
                        	//Afterwards, the value, after URLEncoder is encoding it. 
                            paramString.append(p.getName());
                            paramString.append("=");
                            paramString.append(URLEncoder.encode(p.getValue(),"UTF-8"));
                        }
                        catch(UnsupportedEncodingException e) {
                            result.setErrorOccured(true);
                        	result.setErrorMessage(e.getMessage());
                            e.printStackTrace();
                        	return result;
                        }
                        //All the (name, value) pairs are combined with & between them.
                        if(combinedParams.length() > 1) {
                            combinedParams.append("&");
                            combinedParams.append(paramString.toString());
                        }
                        else {
                            combinedParams.append(paramString.toString());
                        }
                    }
                }
                if (isNew) {
                	result = executeUrlConnectionRequest("GET", url + combinedParams.toString(), null);
                	break;
                }
                //The final url is constructed by appending the result string to the url of the object.
                HttpGet request = new HttpGet(url + combinedParams.toString());  
                //The headers that was added previously are added to the request.
                for(NameValuePair h : headers)
                {
                    request.addHeader(h.getName(), h.getValue());
                }
                //The request is send to the rest service.
                result = executeRequest(request, url);
                break;
            }
            case POST:
            {
            	if (isNew) {
            		//The parameters are sent form encoded in the body, as the old method does.
            		StringBuilder body = new StringBuilder();
            		try {
            			for (NameValuePair p : params) {
            				if (body.length() > 0) {
            					body.append("&");
            				}
            				body.append(URLEncoder.encode(p.getName(), "UTF-8"));
            				body.append("=");
            				body.append(URLEncoder.encode(p.getValue(), "UTF-8"));
            			}
            		} catch (UnsupportedEncodingException e) {
            			result.setErrorOccured(true);
            			result.setErrorMessage(e.getMessage());
            			e.printStackTrace();
            			return result;
            		}
            		result = executeUrlConnectionRequest("POST", url, body.toString());
            		break;
            	}
            	//Simple call to post method to the rest service.
                HttpPost myPostRequest = new HttpPost(url);

                for(NameValuePair h : headers)
                {
                    myPostRequest.addHeader(h.getName(), h.getValue());
                }

                if(!params.isEmpty()){
                	//In case of post method, every parameter is encoded and sent as a whole to the server.
                    try {
                        myPostRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    }
                    catch (UnsupportedEncodingException e) {
                    	result.setErrorOccured(true);
                    	result.setErrorMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
                //The request is send to the rest service.
                result = executeRequest(myPostRequest, url);
                break;
            }
        }
        return result;
    }
    
    /**
     * The actual method that is executing the defined request to the web service. 
     * 
     * @param 	request		The constructed request to be executed
     * @param 	url			The url of the web service that the request was defined.
     * @return	result		The IResult object including the returned information form the service.
     */
    private HttpResponseResult executeRequest(final HttpUriRequest request, final String url) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpResponseResult result = new HttpResponseResult();

		try {
			//Execute the request and if there isn't any error, it will have as response message, the result to be shown on the result.
			HttpResponse httpResponse = client.execute(request);
			result.setHttpStatusCode(httpResponse.getStatusLine().getStatusCode());
			result.setErrorMessage(httpResponse.getStatusLine().getReasonPhrase());
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				result.setResult(convertStreamToString(instream));

				// Closing the input stream will trigger connection release
				instream.close();
			} 
		
		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			client.getConnectionManager().shutdown();
			result.setErrorOccured(true);
			result.setErrorMessage("Socket Timeout Exception");
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			client.getConnectionManager().shutdown();
			result.setErrorOccured(true);
			result.setErrorMessage("Connect Timeout Exception");
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			client.getConnectionManager().shutdown();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();

		return result;
	}

    
    /**
     * Executes the request through HttpURLConnection (the new network method). The result is filled as in executeRequest:
     * the status code, the reason phrase as error message and the body of the answer as result.
     * 
     * @param 	requestMethod	"GET" or "POST"
     * @param 	requestUrl		The url of the request, with the parameters already appended for GET.
     * @param 	body			The form encoded parameters for POST, or null.
     * @return	result			The IResult object including the returned information form the service.
     */
    private HttpResponseResult executeUrlConnectionRequest(final String requestMethod, final String requestUrl, final String body) {
    	HttpResponseResult result = new HttpResponseResult();
    	HttpURLConnection connection = null;
    	try {
    		connection = (HttpURLConnection) new URL(requestUrl).openConnection();
    		connection.setConnectTimeout(CONNECTION_TIMEOUT);
    		connection.setReadTimeout(SOCKET_TIMEOUT);
    		connection.setRequestMethod(requestMethod);
    		for (NameValuePair h : headers) {
    			connection.setRequestProperty(h.getName(), h.getValue());
    		}
    		if (body != null) {
    			byte[] bodyBytes = body.getBytes("UTF-8");
    			connection.setDoOutput(true);
    			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    			connection.setFixedLengthStreamingMode(bodyBytes.length);
    			OutputStream out = connection.getOutputStream();
    			out.write(bodyBytes);
    			out.close();
    		}
    		result.setHttpStatusCode(connection.getResponseCode());
    		result.setErrorMessage(connection.getResponseMessage());
    		InputStream instream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
    		if (instream != null) {
    			result.setResult(convertStreamToString(instream));
    		}
    	} catch (SocketTimeoutException e) {
    		result.setErrorOccured(true);
    		result.setErrorMessage("Socket Timeout Exception");
    		e.printStackTrace();
    	} catch (Exception e) {
    		result.setErrorOccured(true);
    		result.setErrorMessage(e.getMessage());
    		e.printStackTrace();
    	} finally {
    		if (connection != null) {
    			connection.disconnect();
    		}
    	}
    	return result;
    }
    
    /**
     * Help method to convert input stream returned from the request into a string.
     * 
     * @param 	is		Input stream to be transformed into readable string.
     * @return	String 	The resulted string.
     */
    private static String convertStreamToString(final InputStream is) throws IOException {
    	/*
         * To convert the InputStream to String we use the BufferedReader.readLine()
         * method. We iterate until the BufferedReader return null which means
         * there's no more data to read. Each line will appended to a StringBuilder
         * and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
 
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
 
        return sb.toString();
    }
}
