// Stand-in for ksoap2-android's org.ksoap2.transport.HttpResponseException (the library is not served):
// thrown by HttpTransportSE.call when the server answers with an HTTP status other than 2xx.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {

    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
