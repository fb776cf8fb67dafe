// Stand-in for the licence manager of the fingerprint device vendor's SDK (obfuscated com.b.a.c_2;
// the SDK is not available). a(context, rawRes) reads the licence file from the raw resource; with
// no vendor key to verify it against, the licence is always refused, so the device session
// (com.b.a.a_2) will not run.
package com.b.a;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {

    byte[] licence;

    /** Reads the licence; returns whether it was accepted (never, see above). */
    public boolean a(Context context, int rawRes) throws IOException {
        InputStream in = context.getResources().openRawResource(rawRes);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            licence = out.toByteArray();
        } finally {
            in.close();
        }
        return false;
    }
}
