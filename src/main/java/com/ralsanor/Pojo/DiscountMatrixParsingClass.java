package com.ralsanor.Pojo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects discount matrix fields into parallel lists, one entry per tag in order of appearance.
 */
public class DiscountMatrixParsingClass extends DefaultHandler {

    public ArrayList<String> srnoMatrixList = new ArrayList<>();
    public ArrayList<String> servicenameMatrixList = new ArrayList<>();
    public ArrayList<String> discpercentageMatrixList = new ArrayList<>();
    public ArrayList<String> disctypeMatrixList = new ArrayList<>();
    private String text = "";

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("SrNo")) {
            srnoMatrixList.add(text);
        } else if (qName.equalsIgnoreCase("ServiceName")) {
            servicenameMatrixList.add(text);
        } else if (qName.equalsIgnoreCase("DiscPercentage")) {
            discpercentageMatrixList.add(text);
        } else if (qName.equalsIgnoreCase("DiscType")) {
            disctypeMatrixList.add(text);
        }
        text = "";
    }
}
