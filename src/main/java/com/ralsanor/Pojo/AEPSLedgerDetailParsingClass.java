/*
 * SAX handler that collects ledger values into five parallel string lists: the text of each
 * TrnDate, Particulars, CrAmt, DrAmt and Balance element is appended, in document order, to its
 * list when the element closes. Tag names match case-insensitively, and the text of DiscRs and
 * every other element is read but not stored.
 */
package com.ralsanor.Pojo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AEPSLedgerDetailParsingClass extends DefaultHandler {

    /**
     * Index i of each list belongs to the same ledger row only if every row carries all five
     * elements; a missing one shifts that list against the others.
     */
    public ArrayList<String> LedgerTrnDateList = new ArrayList<>();
    public ArrayList<String> LedgerParticularList = new ArrayList<>();
    public ArrayList<String> LedgerBalanceList = new ArrayList<>();
    public ArrayList<String> LedgerCreditList = new ArrayList<>();
    public ArrayList<String> LedgerDebitList = new ArrayList<>();
    private String tempStore = "";

    // Called when tag starts
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Each branch clears tempStore, so only text since the latest start tag counts; text a
        // parent holds before a nested child is discarded.
        if (localName.equalsIgnoreCase("TrnDate")) {
            tempStore = "";
        } else if (localName.equalsIgnoreCase("Particulars")) {
            tempStore = "";
        } else if (localName.equalsIgnoreCase("CrAmt")) {
            tempStore = "";
        } else if (localName.equalsIgnoreCase("DrAmt")) {
            tempStore = "";
        } else if (localName.equalsIgnoreCase("Balance")) {
            tempStore = "";
        } else if (localName.equalsIgnoreCase("DiscRs")) {
            tempStore = "";
        } else {
            tempStore = "";
        }
    }

    // Called when tag ends
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (qName.equalsIgnoreCase("TrnDate")) {
            LedgerTrnDateList.add(tempStore);
        } else if (qName.equalsIgnoreCase("Particulars")) {
            LedgerParticularList.add(tempStore);
        } else if (qName.equalsIgnoreCase("CrAmt")) {
            LedgerCreditList.add(tempStore);
        } else if (qName.equalsIgnoreCase("DrAmt")) {
            LedgerDebitList.add(tempStore);
        } else if (qName.equalsIgnoreCase("Balance")) {
            LedgerBalanceList.add(tempStore);
        } else if (qName.equalsIgnoreCase("DiscRs")) {

        }
        tempStore = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text may arrive in several chunks, so it is appended: chunks 12 and 3.50 yield 123.50.
        tempStore += new String(ch, start, length);
    }
}
