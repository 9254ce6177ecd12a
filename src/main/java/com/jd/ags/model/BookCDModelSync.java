/*
 * Holds the book and CD list: a success flag, the entries, and a builder for the request that
 * fetches them.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

public class BookCDModelSync implements Serializable {


    public int success;
    public ArrayList<bookcd> book_cd_list;


    /**
     * Builds a JSON-typed GET task for the book and CD endpoint and returns it without running it;
     * the caller must execute it.
     */
    public ApiCallAsyncTask GetBOOKCDCallAsyncTask(Context context) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(context);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");

        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_BOOKCD);
        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;

    }

    /**
     * Not static, so each instance needs an enclosing BookCDModelSync; amount is an int while the
     * text fields default to empty strings.
     */
    public class bookcd implements Serializable {
        public String product_id = "";
        public String productimages_name = "";
        public String product_title = "";
        public String product_shortdescription = "";
        public  int amount = 0;


    }


}
