package com.ralsanor.Pojo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects money transfer history fields into parallel lists, one entry per tag in order of
 * appearance.
 */
public class IMoneyTransfer_TrnHistory_ParsingClass extends DefaultHandler {

    public ArrayList<String> IMoneyTrnNoList = new ArrayList<>();
    public ArrayList<String> IMoneyTrnDateList = new ArrayList<>();
    public ArrayList<String> IMoneyBeneAccNoList = new ArrayList<>();
    public ArrayList<String> IMoneyIfscCodeList = new ArrayList<>();
    public ArrayList<String> IMoneyAmountList = new ArrayList<>();
    public ArrayList<String> IMoneyRemarksList = new ArrayList<>();
    public ArrayList<String> IMoneySmsCodeList = new ArrayList<>();
    public ArrayList<String> IMoneyTrnRefNoList = new ArrayList<>();
    public ArrayList<String> IMoneyTrnStatusList = new ArrayList<>();
    public ArrayList<String> IMoneyTrnTypeList = new ArrayList<>();
    public ArrayList<String> IMoneySenderNameList = new ArrayList<>();
    public ArrayList<String> IMoneyCustMobileNoList = new ArrayList<>();
    public ArrayList<String> IMoneyBeneNameList = new ArrayList<>();
    public ArrayList<String> IMoneyBeneMobileNoList = new ArrayList<>();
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
        if (qName.equalsIgnoreCase("TrnNo")) {
            IMoneyTrnNoList.add(text);
        } else if (qName.equalsIgnoreCase("TrnDate")) {
            IMoneyTrnDateList.add(text);
        } else if (qName.equalsIgnoreCase("BeneAccNo")) {
            IMoneyBeneAccNoList.add(text);
        } else if (qName.equalsIgnoreCase("IFSCCode")) {
            IMoneyIfscCodeList.add(text);
        } else if (qName.equalsIgnoreCase("Amount")) {
            IMoneyAmountList.add(text);
        } else if (qName.equalsIgnoreCase("Remarks")) {
            IMoneyRemarksList.add(text);
        } else if (qName.equalsIgnoreCase("SMSCode")) {
            IMoneySmsCodeList.add(text);
        } else if (qName.equalsIgnoreCase("TrnRefNo")) {
            IMoneyTrnRefNoList.add(text);
        } else if (qName.equalsIgnoreCase("Status")) {
            IMoneyTrnStatusList.add(text);
        } else if (qName.equalsIgnoreCase("TrnType")) {
            IMoneyTrnTypeList.add(text);
        } else if (qName.equalsIgnoreCase("SenderName")) {
            IMoneySenderNameList.add(text);
        } else if (qName.equalsIgnoreCase("CustomerMobileNo")) {
            IMoneyCustMobileNoList.add(text);
        } else if (qName.equalsIgnoreCase("BeneficiaryName")) {
            IMoneyBeneNameList.add(text);
        } else if (qName.equalsIgnoreCase("BeneMobileNo")) {
            IMoneyBeneMobileNoList.add(text);
        }
        text = "";
    }
}
