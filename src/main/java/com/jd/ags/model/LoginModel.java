/*
 * Holds the login result, with a success flag, a message and the user's profile, and builds the
 * login request.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginModel implements Serializable {

    public int success = 0;

    public String message = "";

    /**
     * The nested profile; every field is text.
     */
    public user_data_Class user_data;

    public static class user_data_Class  implements Serializable {
        public String signup_login_id = "";
        public String signup_login_user_name = "";
        public String signup_login_address = "";
        public String signup_login_phone_no = "";
        public String signup_login_country = "";
        public String signup_login_state = "";
        public String signup_login_city = "";
        public String signup_login_zip_code = "";
        public String signup_login_email = "";
        public String signup_login_password = "";
        public String signup_login_conf_password = "";
        public String signup_login_created = "";
        public String signup_login_updated = "";
    }


    /**
     * Sends the email and password as a JSON object body on a POST with a JSON content type. The
     * task is returned unexecuted.
     */
    public ApiCallAsyncTask LoginAsyncTask(Context con, String email, String pass) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");


        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGIN_API);
        // Escapes only spaces in the URL and leaves other characters as they are.
        url = url.replace(" ", "%20");
        Map<String, String> cv = new HashMap<String, String>();
        cv.put("email", email);
        cv.put("password", pass);


        // The map becomes an object with exactly two keys, email and password. HashMap order does
        // not matter for JSON keys.
        apiModel.setPostData(new JSONObject(cv).toString());
        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.POST_METHOD);

        task.setApiModel(apiModel);

        return task;

    }
}
