/*
 * Reads a revenue-list XML message in two parts. Page and trade-count totals go into a summary map
 * that parse returns. Each item element becomes a TransferInfo built from its attributes, and
 * these are collected into a list. At document end, endDocument puts that list into the
 * SessionHolder session under "revenueListInfo", so callers get the items from the session, not
 * from parse. The order is: startDocument makes the list, each item start builds a bean, each item
 * end appends it, and endDocument publishes the list.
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
import com.mividor.paybox.util2.Validator;

public class RevenueListParser extends DefaultHandler {
    private static final RevenueListParser instance = new RevenueListParser();
    /**
     * The bean for the item element now open, replaced at every item start.
     */
    TransferInfo currentItem;
    private List<TransferInfo> items;
    private String currentTag;
    private final StringBuilder currentText = new StringBuilder();
    private String lastText;
    /**
     * Replaced at the start of each parse, so summary keys absent from a later message are not
     * reported with old values.
     */
    private Map<String, String> summary = new HashMap();

    public static RevenueListParser getInstance() {
        return instance;
    }

    public void setCurrentTag(String tag) {
        this.currentTag = tag;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public Map<String, String> parse(String msg) {
        // parse resets the summary of the object it is called on, but the handler that fills it is
        // the static instance. The two are the same map only when parse is called through
        // getInstance.
        this.summary = new HashMap<String, String>();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The handler is the static instance, so items and currentTag are shared by every
            // call.
            xr.setContentHandler(RevenueListParser.instance);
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

        // On an exception the map keeps whatever keys were stored before the failure.
        return this.summary;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentTag != null) {
            currentText.append(ch, start, length);
            String value = currentText.toString();
            if (value != null) {
                // Trimming and then skipping empty text stops indentation after a start tag from
                // overwriting a value. Text split across calls is joined before it is
                // stored.
                value = value.trim();
            }
            if (Validator.isEmpty(value)) {
                return;
            }
            // A value is stored again on each chunk with the joined text. For example, "\n 12\n"
            // is stored as "12", and chunks "1" then "2" store "1" and then "12". Keys not listed
            // are ignored.
            if (currentTag.equals("currPage")) {
                summary.put("currPage", value);
            } else if (currentTag.equals("totalPage")) {
                summary.put("totalPage", value);
            } else if (currentTag.equals("today_trade_money")) {
                summary.put("today_trade_money", value);
            } else if (currentTag.equals("trade_total_number")) {
                summary.put("trade_total_number", value);
            } else if (currentTag.equals("trade_success_number")) {
                summary.put("trade_success_number", value);
            } else if (currentTag.equals("trade_revoke_number")) {
                summary.put("trade_revoke_number", value);
            } else if (currentTag.equals("trade_reverse_number")) {
                summary.put("trade_reverse_number", value);
            } else if (currentTag.equals("trade_fail_number")) {
                summary.put("trade_fail_number", value);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Runs only when the parse reaches the end of the document. It puts the list into the
        // session map that SessionHolder returns, replacing any earlier value under the same key.
        SessionHolder.getInstance().getSession().put("revenueListInfo", this.items);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("item")) {
            // Only an item end adds a bean. Attributes set at its start are already in it.
            this.items.add(this.currentItem);
        }

        // Clearing the tag stops the parent's trailing whitespace from being taken as a summary
        // value.
        this.currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new list for each document, so the session never receives items from an earlier
        // message.
        this.items = new ArrayList<TransferInfo>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The tag is set for every element, including item, but item text matches no summary key.
        this.currentTag = qName;
        currentText.setLength(0);

        // Item fields come only from attributes, matched by qualified name. Unknown attributes are
        // ignored, and an item with none of them still adds an empty bean.
        if (qName.equals("item")) {
            this.currentItem = new TransferInfo();
            for (int i = 0; i < attributes.getLength(); i++) {
                if ("order_time".equals(attributes.getQName(i))) {
                    this.currentItem.setPayerName(attributes.getValue(i));
                } else if ("transaction_amount".equals(attributes.getQName(i))) {
                    this.currentItem.setPayeeName(attributes.getValue(i));
                } else if ("order_status".equals(attributes.getQName(i))) {
                    this.currentItem.setPayerAccount(attributes.getValue(i));
                } else if ("bank_type".equals(attributes.getQName(i))) {
                    this.currentItem.setPayeeAccount(attributes.getValue(i));
                }
            }
        }
    }
}
