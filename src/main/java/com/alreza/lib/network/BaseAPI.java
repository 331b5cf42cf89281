package com.alreza.lib.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Base of the Retrofit APIs: the subclass names its server, and may add headers, which are read
 * again for every request. Plain string answers go through the scalars converter, the rest
 * through Gson; calls return RxJava 1 Observables.
 */
public abstract class BaseAPI {
    private static final int TIMEOUT = 30;
    private Retrofit retrofit;

    /**
     * Base URL, ending with "/".
     */
    protected abstract String getBaseApiServerUrl();

    /**
     * Headers added to every request.
     */
    protected HashMap<String, String> getSettingHeaders() {
        return new HashMap<String, String>();
    }

    protected synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            HashMap<String, String> headers = getSettingHeaders();
                            if (headers != null) {
                                for (Map.Entry<String, String> h : headers.entrySet()) {
                                    builder.header(h.getKey(), h.getValue());
                                }
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseApiServerUrl())
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
