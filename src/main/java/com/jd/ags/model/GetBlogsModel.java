/*
 * Holds blog posts with a success flag and message, and builds the GET request for them.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBlogsModel  implements Serializable{
    public int success = 0;
    public String message = "";
    public ArrayList<BlogModel> blogs;

    /**
     * Builds a GET task for the blogs endpoint with a JSON content type and returns it unexecuted.
     */
    public ApiCallAsyncTask GetBlogsModelAsyncTask(Context con) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(con);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");

        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_BLOGS);

        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;
    }


    /**
     * Static, so it can be created without a GetBlogsModel. The post date is kept as text.
     */
    public static class BlogModel implements Serializable{
        public String posts_content = "";
        public String posts_date = "";
    }
}
