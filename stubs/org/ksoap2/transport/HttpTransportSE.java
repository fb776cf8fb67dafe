// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (the library is not served): posts a
// SOAP 1.1 envelope to the service URL with HttpURLConnection and parses the reply into envelope.bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    /** When true, the request and reply XML are printed to standard output. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(request, "UTF-8");
        xml.startDocument("UTF-8", null);
        envelope.write(xml);
        xml.endDocument();
        xml.flush();
        byte[] body = request.toByteArray();
        // Prints the request and the reply to standard output; ksoap2's own transport instead
        // keeps them in its requestDump and responseDump fields when debug is set.
        if (debug) {
            System.out.println("SOAP request: " + new String(body, "UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // Quotes are added around soapAction here; ksoap2's HttpTransportSE sends the string
            // as given and only turns a null action into a quoted empty one.
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
            byte[] reply = readAll(conn.getInputStream());
            if (debug) {
                System.out.println("SOAP reply: " + new String(reply, "UTF-8"));
            }
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new java.io.ByteArrayInputStream(reply), null);
            envelope.parse(parser);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
