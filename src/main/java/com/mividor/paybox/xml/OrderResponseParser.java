/*
 * Parses an XML order response into a list of OrderInfo beans. Unlike the static instance that
 * getInstance returns, parse makes a new handler for every call and reads the list from that
 * handler, so each call starts with empty state. In the handler, startDocument makes the list,
 * each header start creates a bean, characters copies the text of selected child tags into setters
 * on it, and each header end appends it. The result is the list, or null if parsing throws.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.OrderInfo;

public class OrderResponseParser extends DefaultHandler {
    /**
     * Returned by getInstance. parse does not use it as the handler, so its beans and current
     * change only through the setters.
     */
    private static final OrderResponseParser instance = new OrderResponseParser();
    private List<OrderInfo> beans;
    private OrderInfo current;
    private String currentTag;
    private final StringBuilder text = new StringBuilder();

    public static OrderResponseParser getInstance() {
        return instance;
    }

    public void setCurrent(OrderInfo current) {
        this.current = current;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public void setBeans(List<OrderInfo> beans) {
        this.beans = beans;
    }

    public List<OrderInfo> getBeans() {
        return this.beans;
    }

    /**
     * Holds one bean per header element, in document order. The list is empty if there are none,
     * and null on any exception, including a null xmlStr.
     */
    public List<OrderInfo> parse(String xmlStr) {
        List<OrderInfo> beans = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // A new handler per call, so the returned list is not shared with any other call or
            // with the static instance.
            OrderResponseParser OrderData = new OrderResponseParser();
            xr.setContentHandler(OrderData);
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // Encoded with the platform default charset before parsing.
            ByteArrayInputStream mbs = new ByteArrayInputStream(xmlStr.getBytes());
            InputSource is = new InputSource(mbs);
            xr.parse(is);
            // Reads the list from the per-call handler, not from this object.
            beans = OrderData.getBeans();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

    public OrderInfo getCurrent() {
        return this.current;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is gathered in a buffer that is reset at every start element, so each setter call
        // gets all the text of the element seen so far, untrimmed. The last call holds the joined
        // value.
        if (this.currentTag != null) {
            text.append(ch, start, length);
            String value = text.toString();

            // Each listed tag sends its text to exactly one setter on current. Any tag not in the
            // chain is ignored.
            if (this.currentTag.equals("succeed")) {
                current.setMerchantId(value);
            } else if (this.currentTag.equals("errCode")) {
                current.setMerchantName(value);
            } else if (this.currentTag.equals("errMsg")) {
                current.setOrderNo(value);
            }  else if (this.currentTag.equals("orderId")) {
                current.setAmount(value);
            } else if (this.currentTag.equals("alipayAcc")) {
                current.setCurrency(value);
            } else if (this.currentTag.equals("amount")) {
                current.setStatus(value);
            } else if (this.currentTag.equals("transTime")) {
                current.setTime(value);
            } else if (this.currentTag.equals("cardNo")) {
                current.setRemark(value);
            }
        }
    }

    public String getCurrentTag() {
        return this.currentTag;
    }

    @Override
    public void endDocument() throws SAXException {
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("header")) {
            // Only a header end adds a bean, and a header with no known children adds an empty
            // one.
            beans.add(current);
        }

        if (qName.equals("body")) {
        }

        // Clearing the tag keeps whitespace after a closing tag from reaching a setter.
        this.currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The list is replaced for each document, so beans from an earlier parse never appear.
        beans = new ArrayList<OrderInfo>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("header")) {
            // Tags matched before the first header write into a null current.
            current = new OrderInfo();
        }
        // Reset before the tag changes, so one element's text never leaks into the next.
        text.setLength(0);
        this.currentTag = qName;
    }

}
