package com.ralsanor.Utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML helpers over org.w3c.dom. The map parsers (parse and its other names) read the text of the
 * given tags under the first root element; they never throw and return an empty map when the text
 * is not XML.
 */
public class ResponseParser {

    /** The parsed document, or null when the text is not XML. */
    public static Document parseDocument(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Text of the first element named tag under element, or null when there is none. */
    public static String getTagValue(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    public Document parseXml(String xml) {
        return parseDocument(xml);
    }

    public String getElementValue(Element element, String tag) {
        return getTagValue(element, tag);
    }

    /** Maps each tag to its text under the first root element; a missing tag maps to null. */
    public static HashMap<String, String> parse(String xml, String root, ArrayList<String> tags) {
        HashMap<String, String> values = new HashMap<>();
        Document document = parseDocument(xml);
        if (document == null) return values;
        NodeList roots = document.getElementsByTagName(root);
        if (roots.getLength() == 0) return values;
        Element element = (Element) roots.item(0);
        for (String tag : tags) {
            values.put(tag, getTagValue(element, tag));
        }
        return values;
    }

    public static HashMap<String, String> parseFields(String xml, String root, ArrayList<String> tags) {
        return parse(xml, root, tags);
    }

    public static HashMap<String, String> parseTags(String xml, String root, ArrayList<String> tags) {
        return parse(xml, root, tags);
    }

    public static HashMap<String, String> parseTagged(String xml, String root, ArrayList<String> tags) {
        return parse(xml, root, tags);
    }

    public static HashMap<String, String> parseElements(String xml, String root, ArrayList<String> tags) {
        return parse(xml, root, tags);
    }

    public static HashMap<String, String> extractFields(String xml, String root, ArrayList<String> tags) {
        return parse(xml, root, tags);
    }

    public static HashMap<String, String> extractValues(String xml, String root, ArrayList<String> tags) {
        return parse(xml, root, tags);
    }
}
