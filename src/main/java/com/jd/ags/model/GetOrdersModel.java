/*
 * Holds the signed-in user's orders and builds the request that fetches them. Each order pairs one
 * order_detailsModel header with a list of order_item_detailsModel lines. Every value, including
 * totals, rates and dates, is kept as a string.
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

public class GetOrdersModel  implements Serializable{
    public int success = 0;
    public String message = "";

    /**
     * Each entry holds one order's header and its item lines.
     */
    public ArrayList<parentModel> orders;


    /**
     * Not static, unlike the two types it holds, so creating one needs an enclosing
     * GetOrdersModel.
     */
    public  class parentModel implements Serializable {
        public order_detailsModel order_details;
        public ArrayList<order_item_detailsModel> order_item_details;
    }
    /**
     * One line of an order; order_id links it to its header. Quantity, rate, amount and shipping
     * are text.
     */
    public static class order_item_detailsModel  implements Serializable {
        public String orderitems_id = "";
        public String order_id = "";
        public String product_id = "";
        public String product_type = "";
        public String orderitems_quantity = "";
        public String orderitems_rate = "";
        public String orderitems_amount = "";
        public String shipping_amount = "";
        public String orderitems_created = "";
        public String orderitems_modified = "";

    }

    /**
     * The header of one order, with totals, discount and status all stored as text.
     */
    public static class order_detailsModel  implements Serializable {
        public String order_id = "";
        public String order_date = "";
        public String customer_id = "";
        public String order_number = "";
        public String tracking_id = "";
        public String bank_ref_number = "";
        public String order_discount = "";
        public String payment_method = "";
        public String order_type = "";
        public String order_total = "";
        public String order_created = "";
        public String order_modified = "";
        public String order_status = "";

    }

    /**
     * Reads the saved login id and passes it as the format argument for the orders endpoint. An
     * empty string is used when none is stored. Returns the GET task unstarted.
     */
    public ApiCallAsyncTask GetOrdersModelAsyncTask(Context con) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");

        SharedPreferences sp = con.getSharedPreferences("AppDelegate", Activity.MODE_PRIVATE);

        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_ORDERS_API, sp.getString("signup_login_id", ""));
        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;
    }
}
