package com.ralsanor.ApiUtils;

import com.ralsanor.Utils.AepsUtils;

import e.x;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ValidateRetrofitClient {

    private static Retrofit retrofit = null;

    private static AepsUtils aepsUtils = new AepsUtils();

    /**
     * The first baseUrl wins, because later calls return the cached client whatever URL they pass.
     * A slash is appended, so the argument must not already end in one.
     */
    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null) {
            // Both builder timeouts are set to 90 seconds.
            x okHttpClient = new x.a_2().b(90L, TimeUnit.SECONDS).a(90L, TimeUnit.SECONDS).a();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }
}
