package com.jd.ags.networking;

import java.util.HashMap;

/**
 * 
 * <h1>AbstractApiModel</h1>
 * <p>
 * It is Model class for API handling. It will contains all required data for
 * API call request.
 * </p>
 * 
 * 
 */
public class AbstractApiModel {
	public static String SERVER_BASE_API_URL = "https://sample-center.example/index.php/services/";

	public static String GET_WORKSHOPS = "get_workshops";
	public static String GET_STATES_API = "get_states/%s";
	public static String GET_COUNTRY_API = "get_countries";
	public static String GET_CART_API = "get_cart/%s";
	public static String GET_BOOKCD = "get_book_cd";
	public static String GET_GALLERIES = "get_galleries";
	public static String GET_BLOGS = "get_blogs";
	public static String GET_FEEDBACKS = "get_feedbacks";
	public static String ADD_BOOK_CD_CART_API = "add_book_cd_cart";
	public static String ADD_WORK_SHOP_CART_API = "add_work_shop_cart";
	public static String GET_ORDERS_API = "get_orders/%s";
	public static String REMOVE_CART_API = "remove_cart/%s";
	public static String SIGNUP_API = "register_user";
	public static String LOGIN_API = "check_login";
	public static String SENDEMAIL_API = "send_email";
	public static String SEND_SMS1 = "http://sms.rmtechnology.in/api/smsapi.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&to=";
	public static String SEND_SMS2="&from=SENDER&message=Sample%20Center%20Welcomes%20You%0AWorkshop%20%26%20Book+Cds%20Available%0Awww.sample-center.example%0AFor%20workshop%20details%20Whatsapp%20UR%20Name%20%26%20City%20to%200000000000";
	public static final String APPICATION_JSON = "application/json";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String API_KEY = "APIKey";
	public static final String DEVICE_TYPE = "DeviceType";
	public static final String DEVICE_TYPE_KEY = "Android";
	public static final String X_LANGUAGE_CODE_VALUE = "en-US";
	public static final String X_LANGUAGE_CODE = "LangKey";
	public static final String APP_VERSION_FOR_VERSION_CONTROL = "1";
	public static final String X_SESSION_KEY = "x-session-key";

	/* base api call */
	private String requestUrl;
	private String postData = "";
	private HashMap<String, String> headerMap;
	public int methodType;

	/**
	 * 
	 * Constructor.
	 */
	public AbstractApiModel() {
		headerMap = new HashMap<String, String>();
	}

	/**
	 * Get Request URL.
	 * 
	 * @return requestUrl
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * Set Request URL.
	 * 
	 * @param requestUrl
	 */
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	/**
	 * Get Post Data.
	 * 
	 * @return postData.
	 */
	public String getPostData() {
		return postData;
	}

	/**
	 * Set Post Data
	 * 
	 * @param postData
	 */
	public void setPostData(String postData) {
		this.postData = postData;
	}

	/**
	 * Add Header to header map.
	 * 
	 * @param key
	 * @param value
	 */
	public void putHeader(String key, String value) {
		headerMap.put(key, value);
	}

	/**
	 * Get Header map.
	 * 
	 * @return headerMap.
	 */
	public HashMap<String, String> getHeaderMap() {
		return headerMap;
	}

	/**
	 * set Header Map
	 * 
	 * @param headerMap
	 */
	public void setHeaderMap(HashMap<String, String> headerMap) {
		this.headerMap = headerMap;
	}

	public void createJson() {

	}

	public int getMethodType() {
		return methodType;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}
}
