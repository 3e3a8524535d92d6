/*
 * Reads a settlement-list XML message. The currPage and totalPage values go into a summary map
 * that parse returns. Each item element becomes a TransferInfo built from its attributes, and
 * these are collected into a list. endDocument puts the list into the SessionHolder session under
 * "settlementListInfo". The static instance is the handler for every parse, so its list and tag
 * state are shared across calls.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.TransferInfo;
import com.mividor.paybox.bean.cache.SessionHolder;

public class SettlementListParser extends DefaultHandler {
    private static final SettlementListParser instance = new SettlementListParser();
    TransferInfo currentItem;
    private List<TransferInfo> items;
    private String currentTag;
    private final StringBuilder currentText = new StringBuilder();
    private String text;
    /**
     * Made once and never replaced, so a key from an earlier message stays in the map when a later
     * message lacks it. Each call returns this same map object.
     */
    private Map<String, String> summary = new HashMap();

    public static SettlementListParser getInstance() {
        return instance;
    }

    public void setCurrentTag(String tag) {
        this.currentTag = tag;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public Map<String, String> parse(String msg) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The static instance fills summary, while parse returns the field of the object it is
            // called on. The two match only through getInstance.
            xr.setContentHandler(SettlementListParser.instance);
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Encoded with the platform default charset.
            ByteArrayInputStream mbs = new ByteArrayInputStream(msg.getBytes());
            InputSource is = new InputSource(mbs);
            xr.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On an exception the map keeps whatever values it held before and any stored during this
        // call.
        return this.summary;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentTag != null) {
            // Not trimmed, so spaces inside the element are kept. A split text node is joined
            // before it goes in the map.
            currentText.append(ch, start, length);
            String value = currentText.toString();

            // Only these two keys are stored. Each chunk re-puts the joined text, so "1" then "0"
            // ends as "10".
            if (currentTag.equals("currPage")) {
                summary.put("currPage", value);
            } else if (currentTag.equals("totalPage")) {
                summary.put("totalPage", value);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Runs only when the parse reaches the end of the document. It replaces any earlier list
        // under this key in the session map.
        SessionHolder.getInstance().getSession().put("settlementListInfo", this.items);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("item")) {
            // Only an item end adds a bean.
            this.items.add(this.currentItem);
        }

        // Clearing the tag keeps whitespace after a closing tag out of the map.
        this.currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new list for each document, so items from an earlier message are not carried over.
        this.items = new ArrayList<TransferInfo>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.currentTag = qName;
        // Reset with each new tag, so one element's text never joins the next.
        currentText.setLength(0);

        // Item fields come only from attributes, matched by qualified name. Other attributes are
        // ignored.
        if (qName.equals("item")) {
            this.currentItem = new TransferInfo();
            for (int i = 0; i < attributes.getLength(); i++) {
                if ("settle_detail_id".equals(attributes.getQName(i))) {
                    this.currentItem.setTransferAmount(attributes.getValue(i));
                } else if ("merchant_settle_date".equals(attributes.getQName(i))) {
                    this.currentItem.setTransferTime(attributes.getValue(i));
                } else if ("settle_amount".equals(attributes.getQName(i))) {
                    this.currentItem.setTransferNote(attributes.getValue(i));
                }
            }
        }
    }
}
