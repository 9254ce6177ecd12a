/*
 * Receives either a response model or a cancellation notice from an API call.
 */
package com.jd.ags.networking;

public interface ApiCallAsyncTaskDelegate {

    public void apiCallResult(ApiResponseModel model);

    public void onApiCancelled();

}
