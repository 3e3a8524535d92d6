/*
 * Reads a trade response with the lazily created static instance as the SAX handler. startElement
 * records the tag and empties the text, characters appends each chunk, and endElement puts the
 * full text into the result map if the tag is one of the known keys. Keys are stored when the
 * element ends, not as chunks arrive, so each value is complete and untrimmed. parse returns the
 * live result map.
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
 * Collects the text of selected leaf elements into a map keyed by tag name. The result map is
 * cleared at the start of each document, so keys from an earlier message do not remain.
 */
public class TradeResultParser extends DefaultHandler {
    /**
     * Set only by getInstance, and parse registers this field as the handler, so getInstance must
     * run before parse.
     */
    private static TradeResultParser instance;
    private String tradeId;
    private String text;
    private String currentTag;
    private String timeStamp;
    /**
     * The same map object is returned by every call and cleared at each document start. A caller
     * holding an earlier result sees it emptied and refilled.
     */
    private Map<String, String> result = new HashMap();

    public static TradeResultParser getInstance() {
        if (instance == null) {
            instance = new TradeResultParser();
        }

        return instance;
    }

    public Map<String, String> parse(String msg) {

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(instance);
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // Reading from a StringReader passes the characters directly, with no charset
            // conversion.
            InputSource is = new InputSource(new StringReader(msg));
            xr.parse(is);
        } catch (Exception e) {
            this.result.clear();
        }

        // Exceptions are swallowed. The map is emptied so no partial values are returned.
        return this.result;
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (this.currentTag != null) {
            String value = new String(ch, start, length);
            // Chunks are joined. For example, "E" then "1" gives "E1", and an empty element leaves
            // "".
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
        // Take the sequence header, tradeId holding "7", /tradeId, /header. The tradeId end stores
        // "7" and clears the tag, so the header end then returns early.
        if (this.currentTag.equals("tradeId")) {
            this.result.put("tradeId", this.text);
        } else if (this.currentTag.equals("timeStamp")) {
            this.result.put("timeStamp", this.text);
        } else if (this.currentTag.equals("mbsSeqNo")) {
            this.result.put("mbsSeqNo", this.text);
        } else if (this.currentTag.equals("succeed")) {
            this.result.put("succeed", this.text);
        } else if (this.currentTag.equals("errCode")) {
            this.result.put("errCode", this.text);
        } else if (this.currentTag.equals("errMsg")) {
            this.result.put("errMsg", this.text);
        }

        // Cleared so the parent's end adds nothing.
        this.currentTag = null;
    }


    @Override
    public void startDocument() throws SAXException {
        // Clearing here drops keys that an earlier message stored.
        this.result.clear();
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
