package com.jd.ags.networking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Collects form fields and posts them, url-encoded, to one URL. It blocks, so callers run it off
 * the UI thread (from their own AsyncTask).
 */
public class WebApiAsyncTask {

	private String url;
	private List<BasicNameValuePair> formFields = new ArrayList<BasicNameValuePair>();

	public WebApiAsyncTask(String url) {
		this.url = url;
	}

	public void addFormField(String name, String value) {
		formFields.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Posts the fields and returns the reply body.
	 */
	public String finish() throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(formFields, "UTF-8"));
		HttpResponse response = client.execute(post);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
