package com.ralsanor.Utils;

import com.ralsanor.Pojo.RDServiceInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the RD service info XML that the RD service app returns (its RDService element). */
public class RDServiceParser {

    /** The RDService status attribute, or null when the text has no RDService element. */
    public RDServiceInfo parse(String xml) {
        Document document = ResponseParser.parseDocument(xml);
        if (document == null) return null;
        NodeList services = document.getElementsByTagName("RDService");
        if (services.getLength() == 0) return null;
        RDServiceInfo info = new RDServiceInfo();
        info.status = ((Element) services.item(0)).getAttribute("status");
        return info;
    }

    public RDServiceInfo parseRdServiceInfo(String xml) {
        return parse(xml);
    }
}
