package com.jd.ags.Retrofit;

import android.content.Context;

import com.jd.ags.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails each call with an IOException before it is sent when the device has no network.
 */
public class NetworkConnectionInterceptor implements Interceptor {

    private Context context;

    public NetworkConnectionInterceptor(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!isOnline()) {
            throw new IOException("No Internet Connection");
        }
        return chain.proceed(chain.request());
    }
}
