/*
 * Holds sign-up form input and the server's reply fields: success, message and user_id. It also
 * builds the sign-up request.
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

public class SIgnupModel implements Serializable {
    public String FullName = "";
    public String Address = "";
    public String PhoneNumber = "";
    public String Country = "";
    public String CountryID = "";
    public String State = "";
    public String StateID = "";
    public String ZipCode = "";
    public String City = "";
    public String Pregnancy = "";
    public String Email = "";
    public String Password = "";
    public int success = 0;
    public String message = "";
    public String user_id = "";




    /**
     * Reads the values from the signupModel argument, not from this instance, so the two can be
     * different objects.
     */
    public ApiCallAsyncTask SignupCallAsyncTask(Context con, SIgnupModel signupModel) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");


        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SIGNUP_API);
        url = url.replace(" ", "%20");
        // The fields, the password among them, go in the body of a POST, not in the URL.
        Map<String, String> form = new HashMap<String, String>();
        form.put("FullName", signupModel.FullName);
        form.put("Address", signupModel.Address);
        form.put("PhoneNumber", signupModel.PhoneNumber);
        form.put("Country", signupModel.Country);
        form.put("State", signupModel.State);
        // The ZipCode value is sent under the key Pincode.
        form.put("Pincode", signupModel.ZipCode);
        form.put("Email", signupModel.Email);
        form.put("Password", signupModel.Password);

        // Only the eight keys put above are sent. CountryID, StateID, City and Pregnancy are left
        // out of the body.
        apiModel.setPostData(new JSONObject(form).toString());
        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.POST_METHOD);
        task.setApiModel(apiModel);

        return task;

    }





}
