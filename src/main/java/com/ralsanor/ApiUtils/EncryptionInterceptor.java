/*
 * Rewrites each outgoing OkHttp request: its body is read as UTF-8 text, passed through encrypt
 * and wrapped in a new text/plain body, and the request is rebuilt with the same method and an
 * application/json Content-Type header before chain.proceed sends it and its response is returned.
 */
package com.ralsanor.ApiUtils;

import com.ralsanor.Utils.AepsUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

public class EncryptionInterceptor implements Interceptor {

    private static final boolean DEBUG = true;
    private static final String TAG = EncryptionInterceptor.class.getSimpleName();
    private AepsUtils aepsUtils = new AepsUtils();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();

        okio.Buffer sink = new okio.Buffer();
        // Draining the body into an okio buffer is how its bytes become a string here.
        body.writeTo(sink);
        String plainText = sink.readUtf8();

        String cipherText = encrypt(plainText);
        RequestBody dataBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"),cipherText);
        /**
         * Now prepare a new request and return that
         */
        return chain.proceed(request.newBuilder().header("Content-Type", "application/json").method(request.method(), dataBody).build());
    }

    // Currently passes the body through unchanged
    private String encrypt(String plainText) {
        return plainText;
    }
}
