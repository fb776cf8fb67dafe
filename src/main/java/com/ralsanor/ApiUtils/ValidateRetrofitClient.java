/*
 * Lazily builds one shared Retrofit instance with 90-second read and connect timeouts and a Gson
 * converter; only the baseUrl of the first call is used, and later calls return that same instance
 * whatever URL they pass.
 */
package com.ralsanor.ApiUtils;

import com.ralsanor.Utils.AepsUtils;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ValidateRetrofitClient {

    private static Retrofit retrofit = null;

    private static AepsUtils aepsUtils = new AepsUtils();

    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(90L, TimeUnit.SECONDS).connectTimeout(90L, TimeUnit.SECONDS).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }
}
