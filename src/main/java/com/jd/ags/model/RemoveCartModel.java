/*
 * Holds the result of removing a cart item, and builds that request.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;

public class RemoveCartModel  implements Serializable {
    public int success;
    public String message = "";

    /**
     * id is the format argument for the remove endpoint, so it ends up in the URL of a GET task
     * that is returned unstarted.
     */
    public ApiCallAsyncTask RemoveCartAsyncTask(Context con,String id) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");

        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.REMOVE_CART_API, id);
        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;
    }
}
