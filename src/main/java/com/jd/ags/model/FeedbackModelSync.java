/*
 * Holds customer feedback split into English, Hindi and Marathi lists, plus the request builder
 * for them.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackModelSync implements Serializable {


    public int success;
    public ArrayList<feedback> english_feedback;
    public ArrayList<feedback> hindi_feedback;
    public ArrayList<feedback> marathi_feedback;


    /**
     * Returns an unstarted GET task for the feedback endpoint. The call takes no arguments, so one
     * request covers all three language lists.
     */
    public ApiCallAsyncTask GetFeedbackCallAsyncTask(Context context) {

        ApiCallAsyncTask task = new ApiCallAsyncTask(context);
        AbstractApiModel apiModel = new AbstractApiModel();
        apiModel.putHeader("Content-Type", "application/json");

        String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_FEEDBACKS);
        apiModel.setRequestUrl(url);
        apiModel.setMethodType(APICall.GET_METHOD);
        task.setApiModel(apiModel);

        return task;

    }

    /**
     * Not static, so creating one needs an enclosing FeedbackModelSync. Each field is text,
     * including the date.
     */
    public class feedback {

        public String feedbacks_text = "";
        public String feedbacks_person_name = "";
        public String feedbacks_date = "";

    }


}
