/*
 * Builds and caches an OkHttpClient and the Retrofit RestService that requests go through. init
 * creates both once, with Gson for bodies and RxJava call adapters; reSet drops them so the next
 * init rebuilds them from the current base URL.
 */
package com.syvitia.note.core.httprequest.net;

import com.syvitia.app.common.ServerConfig;
import com.syvitia.note.core.api.RestService;
import com.syvitia.note.core.httprequest.model.RestLogger;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP client and the Retrofit service of the app's server (ServerConfig.apiBaseUrl).
 */
public class RestClient {

    /**
     * Applied separately to the connect, read and write timeouts.
     */
    private static final int TIMEOUT_SECONDS = 30;

    private OkHttpClient mHttpClient;
    private RestService mService;

    public RestClient() {
    }

    /**
     * Builds the client and service once; after reSet() it builds them again, so a changed base
     * URL takes effect.
     */
    public void init() {
        // Skips building while a service exists, so repeated init calls reuse one client.
        if (mService != null) {
            return;
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new RestLogger());
        // BODY level logs request and response headers and bodies through RestLogger.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        // ServerConfig.apiBaseUrl is read only at this point, so a later change needs reSet and
        // init to take effect.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerConfig.apiBaseUrl)
                .client(mHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getInstance()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mService = retrofit.create(RestService.class);
    }

    /**
     * After this, getService and getHttpClient return null until init runs again.
     */
    public void reSet() {
        mService = null;
        mHttpClient = null;
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    public RestService getService() {
        return mService;
    }
}
