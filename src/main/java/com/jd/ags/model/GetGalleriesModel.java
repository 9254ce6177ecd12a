/*
 * Holds event, informative and video gallery entries as plain strings, and builds the request for
 * them.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

public class GetGalleriesModel implements Serializable {
    public int success = 0;
    public ArrayList<String>  event_gallery;
    public ArrayList<String>  informative_gallery;
    public ArrayList<String>  video_gallery;


    /**
     * Returns an unstarted GET task for the galleries endpoint.
     */
    public ApiCallAsyncTask GetGalleriesCallAsyncTask(Context con) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");


        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_GALLERIES);
        // Only spaces are escaped, so "a b" becomes "a%20b" and all other characters pass
        // unchanged.
        apiModel.setRequestUrl(url.replace(" ", "%20"));
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;

    }
}
