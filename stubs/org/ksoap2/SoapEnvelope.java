// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not served): a SOAP 1.1 envelope
// with the header elements, the outgoing body and the parsed incoming body.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    /** Writes the whole envelope: Header (when headerOut is set) and Body. */
    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        if (headerOut != null) {
            xml.startTag(ENV, "Header");
            for (Element header : headerOut) {
                if (header != null) {
                    header.write(xml);
                }
            }
            xml.endTag(ENV, "Header");
        }
        xml.startTag(ENV, "Body");
        writeBody(xml);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }

    /** Reads a reply envelope; the Body's first element goes to bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            }
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            bodyIn = parseBody(parser);
        }
    }

    protected abstract void writeBody(XmlSerializer xml) throws IOException;

    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
