/*
 * Turns an XML customer-info response into CustomerInfoBean objects with a SAX handler. parse
 * builds a new XMLReader, registers the shared static instance as its content handler and feeds it
 * the string's bytes. startDocument makes a new list, each header start makes a new bean,
 * characters copies the text of known child tags into that bean, and each header end appends it to
 * the list. parse returns only the last bean built, while getItems exposes the whole list. All
 * parse state lives in fields of the one static instance, so it persists from one call to the
 * next.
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

import com.mividor.paybox.bean.CustomerInfoBean;

public class CustomerInfoListParser extends DefaultHandler {
    /**
     * Created when the class loads; parse always registers this object as the handler, whichever
     * object parse is called on.
     */
    private static final CustomerInfoListParser instance = new CustomerInfoListParser();
    private List<CustomerInfoBean> items;
    private CustomerInfoBean current;
    private String currentTag;
    /**
     * Cleared at every start element and grown by each characters call, so a text node split
     * across calls is joined before a setter sees it.
     */
    private final StringBuilder text = new StringBuilder();

    public static CustomerInfoListParser getInstance() {
        return instance;
    }

    public void setCurrent(CustomerInfoBean current) {
        this.current = current;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public void setItems(List<CustomerInfoBean> items) {
        this.items = items;
    }

    /**
     * Returns the bean of the last header element. If the XML has no header, the result is
     * whatever current held before, possibly null. On any exception, including a null xmlStr, the
     * stack trace is printed and null is returned.
     */
    public CustomerInfoBean parse(String xmlStr) {
        CustomerInfoBean item = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            CustomerInfoListParser itemData = instance;
            xr.setContentHandler(itemData);
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // The string is encoded with the platform default charset before the parser reads the
            // bytes.
            ByteArrayInputStream mbs = new ByteArrayInputStream(xmlStr.getBytes());
            InputSource is = new InputSource(mbs);
            xr.parse(is);
            // Reads current from the static handler, which holds the bean of the last header
            // element.
            item = itemData.getCurrent();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public List<CustomerInfoBean> getItems() {
        return items;
    }

    public CustomerInfoBean getCurrent() {
        return current;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // currentTag is null after any end element, so text that follows a closing tag is ignored.
        // Text directly inside header falls through the chain because header is not matched.
        if (this.currentTag != null) {
            this.text.append(ch, start, length);
            String value = this.text.toString();

            // A value is set again on each chunk. For example, errCode text delivered as "E" then
            // "1" calls setErrCode("E") and then setErrCode("E1"), so the last call holds the full
            // text. The text is not trimmed. A matched tag outside any header writes into the
            // earlier bean.
            if (this.currentTag.equals("succeed")) {
                this.current.setSucceed(value);
            } else if (this.currentTag.equals("errCode")) {
                this.current.setErrCode(value);
            } else if (this.currentTag.equals("errMsg")) {
                this.current.setErrMsg(value);
            } else if (this.currentTag.equals("email")) {
                this.current.setEmail(value);
            } else if (this.currentTag.equals("idType")) {
                this.current.setIdType(value);
            } else if (this.currentTag.equals("idNumber")) {
                this.current.setIdNumber(value);
            } else if (this.currentTag.equals("nickname")) {
                this.current.setNickname(value);
            } else if (this.currentTag.equals("custName")) {
                this.current.setCustName(value);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("header")) {
            // Only a header end adds a bean. A header with no known children still adds an empty
            // bean.
            this.items.add(this.current);
        }

        if (qName.equals("body")) {

        }

        // Clearing the tag keeps the parent's trailing whitespace from overwriting the child's
        // value.
        this.currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new list for each document, so items holds only the beans from this message.
        this.items = new ArrayList<CustomerInfoBean>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("header")) {
            // A new bean for each header. Fields set before the first header land in whatever
            // current held before.
            this.current = new CustomerInfoBean();
        }

        // The buffer is reset before the tag changes, so text from one element never carries into
        // the next.
        this.text.setLength(0);
        this.currentTag = qName;
    }
}
