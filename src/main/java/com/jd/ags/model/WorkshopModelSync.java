/*
 * Holds the workshop list returned by the server, each workshop carrying its own list of fee
 * types, and builds the background task that fetches that list. GetWorkshopCallAsyncTask only
 * configures the request; the caller still attaches a delegate and starts the task, and nothing
 * here fills these fields from the response.
 */
package com.jd.ags.model;

import android.content.Context;

import com.jd.ags.networking.APICall;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkshopModelSync implements Serializable 
{
     public int success;
	public ArrayList<workshop> workshop_list;
	/**
	 * Non-static inner class, so each instance keeps a reference to an enclosing
	 * WorkshopModelSync, which is serialized along with it.
	 */
	public class workshop  implements Serializable
	{
		public String workshop_location="";
		public String workshop_address="";
		public String workshop_fromdate="";
		public String workshop_todate="";
		public String duration="";
		public String days="";
		public String workshop_details="";
		public String workshop_contact="";
		public String workshop_feesingle="";
		public String workshop_feecouple="";
		public String workshop_minfeesingle="";
		public String workshop_minfeecouple="";
		public String workshop_id="";
		public String workshop_image="";
		public ArrayList<priceInfo> new_info;
		
		
	}
	public class priceInfo implements Serializable 
	{
		public String workshop_type="";
		public String workshop_fee="";
	}
	/**
	 * Returns an unstarted task set up for a GET to the workshops endpoint; APICall routes
	 * GET_METHOD to its HttpURLConnection path.
	 */
	public ApiCallAsyncTask GetWorkshopCallAsyncTask(final Context context)
	{
		
		ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(context);
		AbstractApiModel apiModel=new AbstractApiModel();
		apiModel.putHeader(AbstractApiModel.CONTENT_TYPE, AbstractApiModel.APPICATION_JSON);
		apiModel.setRequestUrl(String.format(AbstractApiModel.SERVER_BASE_API_URL+AbstractApiModel.GET_WORKSHOPS));
		apiModel.setMethodType(APICall.GET_METHOD);
		
		apiCallAsyncTask.setApiModel(apiModel);
		return apiCallAsyncTask;
		
	}
}
