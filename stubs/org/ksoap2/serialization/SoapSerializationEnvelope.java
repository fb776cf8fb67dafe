// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (the library is not
// served): writes the outgoing SoapObject as the Body's method element and reads the reply's first Body
// element back into a SoapObject (text children become String properties).
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the method element declares its namespace as the default one, so the parameters are qualified by it. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(XmlSerializer xml) throws IOException {
        if (bodyOut != null) {
            writeObject(xml, (SoapObject) bodyOut);
        }
    }

    private void writeObject(XmlSerializer xml, SoapObject obj) throws IOException {
        String childNs;
        if (dotNet) {
            xml.setPrefix("", obj.namespace);
            childNs = obj.namespace;
        } else {
            xml.setPrefix("m", obj.namespace);
            childNs = "";
        }
        xml.startTag(obj.namespace, obj.name);
        for (int i = 0; i < obj.values.size(); i++) {
            Object value = obj.values.get(i);
            if (value instanceof SoapObject) {
                writeObject(xml, (SoapObject) value);
            } else {
                xml.startTag(childNs, obj.names.get(i));
                if (value != null) {
                    xml.text(value.toString());
                }
                xml.endTag(childNs, obj.names.get(i));
            }
        }
        xml.endTag(obj.namespace, obj.name);
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        Object value = parseValue(parser);
        return value instanceof SoapObject ? value : element;
    }

    /** Reads the element the parser stands on: its text, or a SoapObject of its child elements. */
    private Object parseValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                obj.addProperty(name, parseValue(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return obj.values.isEmpty() ? text.toString() : obj;
    }
}
