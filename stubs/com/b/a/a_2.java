// Stand-in for the device session of the fingerprint device vendor's SDK (obfuscated com.b.a.a_2;
// the SDK is not available), made with the licence and the Bluetooth streams. a() would switch the
// device's baud rate and answer 10 on success; since the licence is refused (see com.b.a.c_2),
// it sends nothing and answers LICENCE_REFUSED.
package com.b.a;

import java.io.InputStream;
import java.io.OutputStream;

public class a_2 {

    public static final int LICENCE_REFUSED = -1;

    public a_2(c_2 licence, OutputStream output, InputStream input) {
    }

    public int a() {
        return LICENCE_REFUSED;
    }

    /** Re-attaches the session to reopened streams. */
    public void a(OutputStream output, InputStream input) {
    }
}
