/*
 * Holds constants shared across screens: preference keys for the signed-in user's profile fields,
 * paired sync-date and cached-data keys for four datasets, a debug flag, a local cache lifetime in
 * days, and payment gateway merchant settings and endpoint addresses.
 */
package com.jd.ags;

public class Constants {
	
    public final static boolean isDebug = false;
    
	// Number of days for local storage
    public final static int localStorageDays = 3;
    
    /**
     * Each key's value equals its name. They are used as SharedPreferences keys; for example,
     * BooksCDDetails reads signup_login_id.
     */
    public final static String signup_login_id = "signup_login_id", signup_login_user_name = "signup_login_user_name",
                               signup_login_address = "signup_login_address", signup_login_zip_code = "signup_login_zip_code",
                               signup_login_phone_no = "signup_login_phone_no", signup_login_email = "signup_login_email",
                               signup_login_state = "signup_login_state", signup_login_country = "signup_login_country",
                               signup_login_city = "signup_login_city";
    
    // Work Shops
    public final static String WS_Sync_Date = "WS_Sync_Date";
    public final static String WS_Data = "WS_Data";
    
    // Books CDs
    public final static String BCD_Sync_Date = "BCD_Sync_Date";
    /**
     * BooksCDList writes this pair together and uses its cache only when both values are non-empty
     * and the date has not expired.
     */
    public final static String BCD_Data = "BCD_Data";
    
 	public final static String GD_Sync_Date = "GD_Sync_Date";
 	public final static String GD_Data = "GD_Data";
 	
 	public final static String FB_Sync_Date = "FB_Sync_Date";
 	public final static String FB_Data = "FB_Data";
 	
	
	// CCAvenue
	public final static String merchant_id = "YOUR_MERCHANT_ID";
	/**
	 * The redirect and cancel addresses contain a %s placeholder that String.format fills before
	 * use.
	 */
	public final static String redirect_URL = "https://shop.example/index.php/store/ccavResponseHandler_m/%s";
	public final static String cancel_URL = "https://shop.example/index.php/store/ccavResponseHandler_m/%s";
	public final static String rsa_URL = "https://shop.example/supporting/GetRSA.php";
	public final static String transaction_URL = "https://shop.example/transaction/initTrans";
	
	public final static String access_code = "YOUR_ACCESS_CODE";
	
}
