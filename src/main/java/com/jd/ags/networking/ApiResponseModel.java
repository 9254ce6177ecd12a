package com.jd.ags.networking;

import java.util.HashMap;

/**
 * The reply of an API call: the body text, the HTTP status code and the reply headers.
 */
public class ApiResponseModel {

	private String responseData = "";
	private int statusCode;
	private HashMap<String, String> responseHedarMap = new HashMap<String, String>();

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public HashMap<String, String> getResponseHedarMap() {
		return responseHedarMap;
	}
}
