/*
 * Turns an XML response string into a string map. parseResponse passes only the response text on
 * to parseXmlResponse, which parses it with ResponseParser and takes the first element whose tag
 * is StringDecoder.decode(3). It stores one child tag's text under a fixed key, then adds one
 * entry per matching descendant, using two of that descendant's attributes as key and value. If no
 * such element exists, or any step throws, a one-entry fallback map is returned instead.
 */
package com.ralsanor.Utils;

import android.app.Activity;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.strings.StringDecoder;

public class XmlResponseParser {
    public static HashMap<String, String> parseResponse(Activity activity, String response, int rcount, boolean showProgressDialog) {
        AepsUtils aepsUtils = new AepsUtils();
        HashMap<String, String> responseCode = new HashMap<>();
        return parseXmlResponse(response);
    }

    private static HashMap<String, String> parseXmlResponse(String strResponse) {
        AepsUtils aepsUtils = new AepsUtils();
        HashMap<String, String> responseCode;
        try {
            ResponseParser responseParser = new ResponseParser();
            Document responseDoc = ResponseParser.parseDocument(strResponse);
            NodeList listNode = responseDoc.getElementsByTagName(StringDecoder.decode(3));
            if (listNode.getLength() > 0) {
                responseCode = new HashMap<>();
                Element element = (Element) listNode.item(0);
                element.getAttribute(StringDecoder.decode(4));
                responseCode.put(StringDecoder.decode(6), ResponseParser.getTagValue(element, StringDecoder.decode(5)));
                int respLength = element.getElementsByTagName(StringDecoder.decode(7)).getLength();
                // getElementsByTagName searches all descendants, not only direct children, and an
                // entry whose attribute key repeats overwrites the earlier one in the map.
                for (int i = 0; i < respLength; i++) {
                    Element e = (Element) element.getElementsByTagName(StringDecoder.decode(8)).item(i);
                    responseCode.put(e.getAttribute(StringDecoder.decode(9)), e.getAttribute(StringDecoder.decode(10)));
                }
            } else {

                responseCode = new HashMap<>();
                responseCode.put(StringDecoder.decode(11), StringDecoder.decode(12));

            }
            return responseCode;
        } catch (Exception e2) {
            e2.printStackTrace();
            responseCode = new HashMap<>();
            responseCode.put(StringDecoder.decode(13), StringDecoder.decode(14));
            return responseCode;
        }
    }
}
