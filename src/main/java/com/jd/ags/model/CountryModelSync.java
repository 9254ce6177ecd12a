/*
 * Holds the country list and builds the request that fetches it.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryModelSync implements Serializable {

    public int success;
    public ArrayList<CountryModel> countries;


    /**
     * Sets a JSON content type, a GET method and the country endpoint URL on a new model, then
     * returns the task unstarted for the caller to execute.
     */
    public ApiCallAsyncTask GetCountriesCallAsyncTask(Context context) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(context);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");

        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_COUNTRY_API);
        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;

    }
}
