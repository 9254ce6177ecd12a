/*
 * Declares one Retrofit call that form-encodes seven user fields, POSTs them and returns the reply
 * as a Gson JsonObject.
 */
package com.jd.ags.Retrofit.Interface;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {

    /**
     * The "." path posts to the Retrofit base URL itself.
     */
    @FormUrlEncoded
    @POST(".")
    Call<JsonObject> loginUser(@Field("name") String  name, @Field("mobile_no") String mobile_no, @Field("email_id") String email_id,
                      @Field("country") String  country,@Field("state") String state , @Field("city") String city,
                               @Field("pregnancy") String pregnancy);

}
