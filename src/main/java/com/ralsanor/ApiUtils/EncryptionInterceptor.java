package com.ralsanor.ApiUtils;

import com.ralsanor.Utils.AepsUtils;

import e.aa;
import e.ab;
import e.ac;
import e.u;
import e.v;

import java.io.IOException;

public class EncryptionInterceptor implements u {

    private static final boolean DEBUG = true;
    private static final String TAG = EncryptionInterceptor.class.getSimpleName();
    private AepsUtils aepsUtils = new AepsUtils();

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        // Reads the outgoing request's body into a buffer so the whole payload is available as one
        // string before it is replaced.
        aa request = chain.a();
        ab body = request.d();

        f.c_2 sink = new f.c_2();
        body.writeTo(sink);
        String plainText = sink.o();

        // The replacement body is always sent as text/plain, yet the Content-Type header is then
        // set to application/json.
        String cipherText = encrypt(plainText);
        ab dataBody = ab.create(v.a("text/plain; charset=utf-8"),cipherText);
        /**
         * Now prepare a new request and return that
         */
        return chain.a(request.e().a("Content-Type", "application/json").a(request.b(), dataBody).a());
    }

    // Currently passes the body through unchanged
    private String encrypt(String plainText) {
        return plainText;
    }
}
