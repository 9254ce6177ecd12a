/*
 * Performs one HTTP request described by an AbstractApiModel and packs the status code, the body
 * and, for non-GET calls, the response headers into one ApiResponseModel. callApi dispatches on
 * the model's method type: GET goes through HttpURLConnection, while POST, PUT and DELETE go
 * through an Apache DefaultHttpClient, which gets a TLS socket factory for https URLs. Every call
 * writes into the same statusCode field and the same response model created in the constructor, so
 * a later call on one instance overwrites the earlier result and header entries accumulate.
 * closeConnection aborts a stored Apache request from outside the running call.
 */
package com.jd.ags.networking;

import com.jd.ags.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * <h1>APICall</h1>
 * <p>
 * It will use for calling abstract API handler call.
 * </p>
 * 
 *
 */
public class APICall
{
	/**
	 * Method type codes read by callApi from AbstractApiModel.getMethodType(); 0 is GET, which is
	 * also the default value of the model's int field when no type is set.
	 */
	public static final int POST_METHOD = 1;
	public static final int GET_METHOD = 0;
	public static final int PUT_METHOD = 2;
	public static final int DELETE_METHOD = 3;
	/**
	 * Timeouts in milliseconds, 10 s to connect and 60 s between reads, applied on both the
	 * HttpURLConnection and the Apache paths.
	 */
	private int timeoutConnection = 10000;
	private int timeoutSocket = 60000;

	/**
	 * One response object reused across calls on this instance; each call returns this same
	 * reference.
	 */
	private ApiResponseModel apiResponseModel;
	/**
	 * Status of the most recent request, copied into the response model by the two fill helpers.
	 */
	int statusCode;
	/**
	 * Latest request object of each kind, kept so closeConnection can abort it.
	 */
	private HttpPost httpPost;
	private HttpGet httpGet;
	private HttpPut httpPut;
	private HttpDelete httpDelete;

	public APICall()
	{
		apiResponseModel = new ApiResponseModel();
	}

	/**
	 * 
	 * method For call API by method type
	 * 
	 * 
	 * @param apiModel
	 * @return ApiResponseModel
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ApiResponseModel callApi(AbstractApiModel apiModel) throws ClientProtocolException, IOException
	{
		switch (apiModel.getMethodType())
		{
		case GET_METHOD:
			return callGetApi(apiModel);
		case POST_METHOD:
			return callPostApi(apiModel);
		case PUT_METHOD:
			return callPutApi(apiModel);
		case DELETE_METHOD:
			return callDeleteApi(apiModel);
		}
		callGetApi(apiModel);
		return null;
	}
	
	
	/**
	 * GET path: the model's headers and post data are not sent. A non-200 status yields an empty
	 * body with that status rather than an exception, while network failures are printed and
	 * rethrown so ApiCallAsyncTask can map them to messages.
	 */
	public ApiResponseModel callGetApi(AbstractApiModel apiModel) throws ClientProtocolException, IOException
	{
		HttpURLConnection urlConnection = null;
		try
		{			
			URL url = new URL(apiModel.getRequestUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(timeoutConnection);
			urlConnection.setReadTimeout(timeoutSocket);
            // getResponseCode connects and sends the request, so connect and read timeouts surface
            // here.
            int HttpResult =urlConnection.getResponseCode();
            statusCode = HttpResult;

              String    responseBody="";

                if(HttpResult ==HttpURLConnection.HTTP_OK){

                    // Error statuses such as 404 skip reading, leaving responseBody as "".
                    responseBody=  readStream(urlConnection.getInputStream());
                }
            getApiResponseModelFromHttpResponseForGet(responseBody);
            } catch (Exception e)
		{
			e.printStackTrace();
			// Java's precise rethrow lets this compile against the declared IOException, since
			// only IOExceptions or unchecked exceptions can reach this catch.
			throw e;
		} finally
		{
			// Runs on success and failure alike, after the body has been fully read.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return apiResponseModel;
	}
	
	/**
	 * Concatenates lines with their line breaks removed, so a body of "{\n}" comes back as "{}";
	 * it decodes with the platform default charset, and on a read error it prints the trace and
	 * returns what was read so far.
	 */
	private String readStream(InputStream inputStream) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }
	
	/**
	 * GET counterpart of the helper below; it records no response headers.
	 */
	private void getApiResponseModelFromHttpResponseForGet(String responseBody)
	{
		apiResponseModel.setResponseData(responseBody);
		apiResponseModel.setStatusCode(statusCode);
		
	}

	/**
	 * method For get ApiResponseModel
	 * 
	 * 
	 * 
	 * @param responseData
	 * @param httpResponse
	 */
	private void getApiResponseModelFromHttpResponse(String responseData, HttpResponse httpResponse)
	{
		apiResponseModel.setResponseData(responseData);
		apiResponseModel.setStatusCode(statusCode);
		for (Header header : httpResponse.getAllHeaders())
		{
			apiResponseModel.getResponseHedarMap().put(header.getName(), header.getValue());
		}
	}
	


	/**
	 * 
	 * method For call Put method for connection and call.
	 * 
	 * 
	 * @param apiModel
	 * @return ApiResponseModel
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ApiResponseModel callPutApi(AbstractApiModel apiModel) throws ClientProtocolException, IOException
	{
		String jsonResponse = "";

		httpPut = new HttpPut(apiModel.getRequestUrl());
		HttpClient httpClient = new DefaultHttpClient(getHttparamsForConnection());
		// Only URLs starting with "https" get the TLS scheme registered; others keep the client's
		// default scheme registry.
		if(apiModel.getRequestUrl().startsWith("https"))
		{
			httpClient = sslClient(httpClient);
		}
			
		
		
		// Disables Expect: 100-continue so the body goes out with the request instead of waiting
		// for an interim 100 response.
		httpPut.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
		StringEntity stringentity = new StringEntity(apiModel.getPostData(), "UTF-8");
		stringentity.setContentType(AbstractApiModel.APPICATION_JSON);
		// Headers are consumed: each entry is removed after copying, so the model's header map is
		// empty afterwards and sending the same model again carries no headers.
		for (Iterator<Map.Entry<String, String>> it = apiModel.getHeaderMap().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, String> headerEntry = it.next();
			httpPut.addHeader(headerEntry.getKey(), headerEntry.getValue());
			it.remove(); // avoids a ConcurrentModificationException
		}

		httpPut.setEntity(stringentity);
		HttpResponse httpResponse = httpClient.execute(httpPut);

		statusCode = httpResponse.getStatusLine().getStatusCode();
		Logger.debug("statusCode : " + statusCode);

		HttpEntity mHttpEntity = httpResponse.getEntity();

		// The stream is closed inside getJsonStringFromInputstream on every path.
		InputStream response_inputstream = mHttpEntity.getContent();
		if (response_inputstream != null)
		{
			jsonResponse = getJsonStringFromInputstream(response_inputstream);
			Logger.debug("json getResponseInputStream : " + jsonResponse);
		}
		getApiResponseModelFromHttpResponse(jsonResponse, httpResponse);
		// Each call builds its own client and shuts its connection manager down here, so no
		// connections are pooled between calls.
		httpClient.getConnectionManager().shutdown();

		return apiResponseModel;
	}

	/**
	 * method For call HttpPost method
	 * 
	 * @param apiModel
	 * @return ApiResponseModel
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ApiResponseModel callPostApi(AbstractApiModel apiModel) throws ClientProtocolException, IOException
	{
		String jsonResponse = "";

		httpPost = new HttpPost(apiModel.getRequestUrl());
		HttpClient httpClient = new DefaultHttpClient(getHttparamsForConnection());
		
		if(apiModel.getRequestUrl().startsWith("https"))
		{
			httpClient = sslClient(httpClient);
		}
			
		
		
		Logger.debug(apiModel.getRequestUrl());
		httpPost.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
		StringEntity stringentity = new StringEntity(apiModel.getPostData(), "UTF-8");
		stringentity.setContentType(AbstractApiModel.APPICATION_JSON);
		for (Iterator<Map.Entry<String, String>> it = apiModel.getHeaderMap().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, String> headerEntry = it.next();
			httpPost.addHeader(headerEntry.getKey(), headerEntry.getValue());
			it.remove(); // avoids a ConcurrentModificationException
		}

		httpPost.setEntity(stringentity);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		statusCode = httpResponse.getStatusLine().getStatusCode();
		Logger.debug("statusCode : " + statusCode);

		HttpEntity mHttpEntity = httpResponse.getEntity();

		InputStream response_inputstream = mHttpEntity.getContent();
		if (response_inputstream != null)
		{
			jsonResponse = getJsonStringFromInputstream(response_inputstream);
		}
		getApiResponseModelFromHttpResponse(jsonResponse, httpResponse);
		httpClient.getConnectionManager().shutdown();

		return apiResponseModel;
	}

	/**
	 * 
	 * @param apiModel
	 * @return ApiResponseModel
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ApiResponseModel callDeleteApi(AbstractApiModel apiModel) throws ClientProtocolException, IOException
	{
		String jsonResponse = "";

		httpDelete = new HttpDelete(apiModel.getRequestUrl());
		HttpClient httpClient = new DefaultHttpClient(getHttparamsForConnection());
		if(apiModel.getRequestUrl().startsWith("https"))
		{
			httpClient = sslClient(httpClient);
		}
			
		
		

		httpDelete.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);

		for (Iterator<Map.Entry<String, String>> it = apiModel.getHeaderMap().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, String> headerEntry = it.next();
			httpDelete.addHeader(headerEntry.getKey(), headerEntry.getValue());
			it.remove(); // avoids a ConcurrentModificationException
		}

		HttpResponse httpResponse = httpClient.execute(httpDelete);

		statusCode = httpResponse.getStatusLine().getStatusCode();
		Logger.debug("statusCode : " + statusCode);

		HttpEntity mHttpEntity = httpResponse.getEntity();

		InputStream response_inputstream = mHttpEntity.getContent();
		if (response_inputstream != null)
		{
			jsonResponse = getJsonStringFromInputstream(response_inputstream);
		}
		getApiResponseModelFromHttpResponse(jsonResponse, httpResponse);
		httpClient.getConnectionManager().shutdown();

		return apiResponseModel;
	}

	/**
	 * 
	 * method For get json string from input stream
	 * 
	 * @param is
	 * @return String
	 */
	private String getJsonStringFromInputstream(InputStream is)
	{
		BufferedReader reader;
		StringBuilder sb;
		try
		{
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			return String.valueOf(sb);
		}

		catch (Exception e)
		{
			Logger.debug("Buffer Error Error converting result " + e.toString());
		}
		finally
		{
			try { is.close(); } catch (IOException e) { }
		}
		return "";
	}

	/**
	 * 
	 * mehtod For create SSL connection with client method. To enable http post
	 * method on https connection.
	 * 
	 * @param client
	 * @return
	 */
	private HttpClient sslClient(HttpClient client)
	{
		try
		{
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, 443));
			return new DefaultHttpClient(ccm, client.getParams());
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * 
	 * @return
	 */
	private HttpParams getHttparamsForConnection()
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		return params;
	}

	/**
	 * 
	 * Class For Connection with ssl socket
	 * 
	 * 
	 * 
	 */
	public class MySSLSocketFactory extends SSLSocketFactory
	{
		/**
		 * Overwritten by the SSLContext constructor; the KeyStore constructor instead initialises
		 * it with trust managers built from the given store.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
		{
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);

			sslContext.init(null, tmf.getTrustManagers(), null);

		}

		public MySSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException
		{
			// The parent is built with no trust store; the two overridden methods below create
			// sockets from sslContext instead.
			super((KeyStore) null);
			sslContext = context;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, java.net.UnknownHostException
		{
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException
		{
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Method For close connection. method For cancel httpGet and httpPost
	 * request execution.
	 */
	public void closeConnection()
	{
		// Only the first non-null request in the order GET, POST, PUT, DELETE is aborted;
		// exceptions from abort are printed and swallowed.
		try
		{
			if (httpGet != null)
				httpGet.abort();
			else if (httpPost != null)
				httpPost.abort();
			else if (httpPut != null)
				httpPut.abort();
			else if (httpDelete != null)
				httpDelete.abort();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
