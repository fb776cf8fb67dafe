package com.ralsanor.Pojo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a member bank list reply: one Bank element per entry, holding BankID, BankName,
 * BranchName, AccountHolderName, AccountNo, Ifsccode and AutoNo. Tags outside a Bank element are
 * ignored. mode is kept on each entry for its label (see MemberBankListUserData.toString). Returns
 * null when the reply cannot be parsed.
 */
public class MemberBankListSAXXMLParser {

    public static List<MemberBankListUserData> parse(InputStream is, final int mode) {
        final ArrayList<MemberBankListUserData> banks = new ArrayList<MemberBankListUserData>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
                private MemberBankListUserData bank;
                private String text = "";

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    text = "";
                    if (qName.equalsIgnoreCase("Bank")) {
                        bank = new MemberBankListUserData();
                        bank.mode = mode;
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text += new String(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (bank == null) {
                        return;
                    }
                    if (qName.equalsIgnoreCase("Bank")) {
                        banks.add(bank);
                        bank = null;
                    } else if (qName.equalsIgnoreCase("BankID")) {
                        bank.setBankID(text);
                    } else if (qName.equalsIgnoreCase("BankName")) {
                        bank.setBankName(text);
                    } else if (qName.equalsIgnoreCase("BranchName")) {
                        bank.setBranchName(text);
                    } else if (qName.equalsIgnoreCase("AccountHolderName")) {
                        bank.setAccountHolderName(text);
                    } else if (qName.equalsIgnoreCase("AccountNo")) {
                        bank.setAccountNo(text);
                    } else if (qName.equalsIgnoreCase("Ifsccode")) {
                        bank.setIfsccode(text);
                    } else if (qName.equalsIgnoreCase("AutoNo")) {
                        bank.setAutoNo(text);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return banks;
    }
}
