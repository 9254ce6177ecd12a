/*
 * Holds the signed-in user's cart, split into book or CD items and workshop items of the same
 * CartModel type. It also builds the request that fetches that cart for the stored login id.
 * CartModel is used as the local cart row when items are added.
 */
package com.jd.ags.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCartModel implements Serializable {
public String message = "";
    public int success = 0;
    public ArrayList<CartModel> book_cd;
    public  ArrayList<CartModel> work_shop;


    /**
     * The saved login id is the format argument, placed wherever the endpoint template has a
     * placeholder. An empty string is used if none is stored.
     */
    public ApiCallAsyncTask GatCartModelAsyncTask(Context con) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");
        SharedPreferences sp = con.getSharedPreferences("AppDelegate", Activity.MODE_PRIVATE);

        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_CART_API, sp.getString("signup_login_id", ""));

        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;
    }



/**
 * Every field is a string, amounts and dates included, so callers convert them. cart_details_id is
 * filled from the server when an item is added.
 */
public static class CartModel implements Serializable{
    public String cart_details_id = "";
    public String cart_details_item_id = "";
    public String signup_login_id = "";
    public String cart_details_item_name = "";
    public String cart_details_item_amount = "";
    public String cart_details_item_type = "";
    public String cart_details_item_description = "";
    public String cart_details_address = "";
    public String cart_details_start_date = "";
    public String cart_details_end_date = "";
    public String cart_details_days = "";
    public String cart_details_duration = "";
    public String cart_details_contact = "";
    public String cart_details_item_image_url = "";
}




}
