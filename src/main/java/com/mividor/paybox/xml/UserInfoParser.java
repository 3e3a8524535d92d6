/*
 * Reads a user-info response with the lazily created static instance as the SAX handler.
 * startElement records the tag and empties the text, characters appends each chunk, and endElement
 * puts the full text into the result map when the tag is a known key. startDocument starts a new
 * map for every parse. Values are untrimmed, and an empty element is stored as "".
 */
package com.mividor.paybox.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects selected leaf elements of a user response into a map keyed by tag name. A new map is
 * started for every document, so a key missing from this message is absent from the result.
 */
public class UserInfoParser extends DefaultHandler {
    /**
     * Set only by getInstance, and parse registers this field as the handler, so getInstance must
     * run before parse.
     */
    private static UserInfoParser instance;
    private String tradeId;
    private String text;
    private String currentTag;
    /**
     * Replaced at each document start, so a map returned earlier is not changed by later parses.
     */
    private Map<String, String> result = new HashMap();

    public static UserInfoParser getInstance() {
        if (instance == null) {
            instance = new UserInfoParser();
        }

        return instance;
    }

    public Map<String, String> parse(String msg) {

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The static instance fills result, while parse returns the field of the object it is
            // called on. The two match only through getInstance.
            xr.setContentHandler(UserInfoParser.instance);
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // A StringReader passes the characters directly, with no charset conversion.
            InputSource is = new InputSource(new StringReader(msg));
            xr.parse(is);
        } catch (Exception e) {
            this.result = new HashMap();
        }

        // On any parse exception the caller gets an empty map instead of a partly filled one.
        return this.result;
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (this.currentTag != null) {
            String value = new String(ch, start, length);
            // Chunks are joined. For example, "13" then "8" gives user_id "138".
            this.text = this.text + value;
        }

    }


    @Override
    public void endDocument() throws SAXException {
    }


    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (this.currentTag == null) {
            // a parent element ends after its children have cleared the tag
            return;
        }
        // A value is stored only when its element ends, so it always holds the full text. A
        // repeated tag overwrites the earlier value.
        if (this.currentTag.equals("tradeId")) {
            this.result.put("tradeId", this.text);
        }  else if (this.currentTag.equals("succeed")) {
            this.result.put("succeed", this.text);
        } else if (this.currentTag.equals("errCode")) {
            this.result.put("errCode", this.text);
        } else if (this.currentTag.equals("errMsg")) {
            this.result.put("errMsg", this.text);
        }else if (this.currentTag.equals("user_is_login")) {
            this.result.put("user_is_login", this.text);
        }else if (this.currentTag.equals("user_id")) {
            this.result.put("user_id", this.text);
        }else if (this.currentTag.equals("user_name")) {
            this.result.put("user_name", this.text);
        }else if (this.currentTag.equals("user_mobile")) {
            this.result.put("user_mobile", this.text);
        }else if (this.currentTag.equals("bind_flag")) {
            this.result.put("bind_flag", this.text);
        }


        // Clearing the tag makes the enclosing element's end return early instead of storing a
        // key.
        this.currentTag = null;
    }


    @Override
    public void startDocument() throws SAXException {
        this.result = new HashMap();
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (localName.equals("header")) {
            ;
        }

        this.currentTag = name;
        // Reset at every start, so a parent's leading whitespace never joins a child's value.
        this.text = "";
    }
}
