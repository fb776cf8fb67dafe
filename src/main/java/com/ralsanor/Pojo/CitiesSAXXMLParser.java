package com.ralsanor.Pojo;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses a city list reply with CitiesSAXXMLHandler (one City element per city).
 */
public class CitiesSAXXMLParser {

    public static List<DistributorCities> parse(InputStream is) throws Exception {
        CitiesSAXXMLHandler handler = new CitiesSAXXMLHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
        return handler.getAllCityServices();
    }
}
