package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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




    public ApiCallAsyncTask SignupCallAsyncTask(Context con, SIgnupModel signupModel) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");


        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SIGNUP_API, encodeParam(signupModel.FullName), encodeParam(signupModel.Address), encodeParam(signupModel.PhoneNumber), encodeParam(signupModel.Country), encodeParam(signupModel.State),encodeParam(signupModel.ZipCode),encodeParam(signupModel.Email),encodeParam(signupModel.Password));
        url = url.replace(" ", "%20");

        apiModel.setRequestUrl(url);
        apiModel.setMethodType(0);
        task.setApiModel(apiModel);

        return task;

    }

    private static String encodeParam(String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }




}
