/*
 * Streams the XML through a SAX handler that builds one RetailerDiscountViewBean per Discount
 * element and returns them in document order. Malformed input throws out of parse, and input with
 * no Discount element yields an empty list.
 */
package com.ralsanor.Pojo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the retailer discount report rows: one Discount element per row, holding ServiceName,
 * NoOfTrn, TrnAmount and RTDiscRs. Tags outside a Discount element are ignored.
 */
public class RetailerDiscountViewSAXXMLParser {

    public static List<RetailerDiscountViewBean> parse(InputStream is) throws Exception {
        final ArrayList<RetailerDiscountViewBean> rows = new ArrayList<RetailerDiscountViewBean>();
        SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
            private RetailerDiscountViewBean row;
            // Text of the element currently open. It is cleared at each start tag and appended to,
            // because characters may deliver one element's text in several pieces.
            private String text = "";

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                text = "";
                // Tag names match ignoring case, so <discount> also starts a row.
                if (qName.equalsIgnoreCase("Discount")) {
                    row = new RetailerDiscountViewBean();
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text += new String(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // No open row means the tag lies outside a Discount element, so its text is
                // dropped.
                if (row == null) {
                    return;
                }
                // Example:
                // <Discount><ServiceName>AEPS</ServiceName><NoOfTrn>4</NoOfTrn></Discount> adds
                // one row with ServiceName "AEPS", NoOfTrn "4", and TrnAmount and RTDiscRs null.
                if (qName.equalsIgnoreCase("Discount")) {
                    rows.add(row);
                    row = null;
                } else if (qName.equalsIgnoreCase("ServiceName")) {
                    row.setServiceName(text);
                } else if (qName.equalsIgnoreCase("NoOfTrn")) {
                    row.setNoOfTrn(text);
                } else if (qName.equalsIgnoreCase("TrnAmount")) {
                    row.setTrnAmount(text);
                } else if (qName.equalsIgnoreCase("RTDiscRs")) {
                    row.setRTDiscRs(text);
                }
            }
        });
        return rows;
    }
}
