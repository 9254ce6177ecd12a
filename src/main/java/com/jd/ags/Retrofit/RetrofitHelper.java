/*
 * Builds, once per helper instance, a Retrofit API client whose requests go through an OkHttp
 * client with 30-second connect, read and write timeouts, Gson conversion and a network-check
 * interceptor. getApiService stores the context before building, because the interceptor is
 * constructed from that field. When the interceptor reports no connection, the currently
 * registered InternetConnectionListener, if any, is told.
 */
package com.jd.ags.Retrofit;

import android.content.Context;

import com.jd.ags.Retrofit.Interface.APIService;
import com.jd.ags.Retrofit.Interface.InternetConnectionListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    /**
     * Read at check time, not at build time, so setting or removing the listener affects the
     * already-built client.
     */
    private InternetConnectionListener mInternetConnectionListener;
    private Context context;
    public APIService apiService;

    public void setInternetConnectionListener(InternetConnectionListener listener) {
        mInternetConnectionListener = listener;
    }

    public void removeInternetConnectionListener() {
        mInternetConnectionListener = null;
    }

    public APIService getApiService(Context context) {
        // The context is captured only on the first call; later calls return the cached service
        // whatever context they pass.
        if (apiService == null) {
            this.context = context;
            apiService = provideRetrofit("https://api.example/supporting/subscription.php/").create(APIService.class);
        }
        return apiService;
    }

    private Retrofit provideRetrofit(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(provideOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
    private OkHttpClient provideOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // The anonymous subclass reads the outer listener field live, so listener changes apply to
        // requests after the client is built.
        builder.addInterceptor(new NetworkConnectionInterceptor(context) {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                return super.intercept(chain);
            }

            @Override
            public boolean isOnline() {
                boolean online = super.isOnline();
                // The listener is notified only when offline; the original result is still
                // returned so the interceptor's own handling is unchanged.
                if (!online && mInternetConnectionListener != null)
                    mInternetConnectionListener.onInternetUnavailable();
                return online;
            }

        });

        return builder.build();
    }
}
