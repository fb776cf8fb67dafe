/*
 * SAX handler that builds a DistributorCities object for each City element, fills it from nested
 * CityID and CityName text, and appends it to the list returned by getAllCityServices when the
 * City element closes.
 */
package com.ralsanor.Pojo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CitiesSAXXMLHandler extends DefaultHandler {



    /**
     * Returned directly by getAllCityServices, so the caller sees the same list the parser fills.
     */
    private List<DistributorCities> cities;
    private String tempVal;
    private DistributorCities tempEmp;
    public CitiesSAXXMLHandler(){
        cities  = new ArrayList<DistributorCities>();
    }

    public List<DistributorCities> getAllCityServices(){
        return this.cities;
    }

    //Event Handlers
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // reset
        tempVal = "";
        if(qName.equalsIgnoreCase("City")){
            //create a new instance of DistributorCities
            tempEmp = new DistributorCities();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // the parser may deliver one text node in several chunks
        tempVal += new String(ch,start,length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(qName.equalsIgnoreCase("City")){
            //add it to the list
            cities.add(tempEmp);
        }else if(qName.equalsIgnoreCase("CityID")){
            // CityID and CityName must sit inside a City element; before the first City start tag
            // tempEmp is null and this call throws NullPointerException.
            tempEmp.setCityID(tempVal);
        }else if(qName.equalsIgnoreCase("CityName")){
            tempEmp.setCityName(tempVal);
        }
    }
}
