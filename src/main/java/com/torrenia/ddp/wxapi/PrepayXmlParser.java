/*
 * Parses a prepay XML reply with SAX into a PrepayInfo and also stores that result in the session
 * under pre_order_response. One shared instance is both the entry point and the content handler.
 * startDocument creates the result object, and startElement records the tag and clears the text
 * buffer. characters routes the joined text to the matching setter, endElement clears the tag, and
 * endDocument publishes the result. All parse state lives in fields, so parse returns whatever
 * these callbacks left there.
 */
package com.torrenia.ddp.wxapi;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.cache.SessionHolder;

//SAX解析XML,解析微信返回XML，构建微信支付请求需要数据
public class PrepayXmlParser extends DefaultHandler {
    /**
     * parse always registers this shared instance as handler, so its fields hold the parse state
     * even when parse is called on another object.
     */
    private static final PrepayXmlParser instance = new PrepayXmlParser();

    public static PrepayXmlParser getInstance() {
        return instance;
    }

    PrepayInfo info;

    private String currentTag;
    private final StringBuilder currentText = new StringBuilder();

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    /**
     * Any exception is printed and swallowed, and null is returned instead of a partial or
     * earlier result.
     */
    public PrepayInfo parse(String xml) {
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser parser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // Refuse external entities; parsers that do not know these features still parse as before
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(instance);
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
            InputSource source = new InputSource(bais);
            xmlReader.parse(source);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (null != currentTag) {
            // SAX may split one text node across several calls; the chunks are joined.
            currentText.append(ch, start, length);
            // Each setter gets the text joined so far, so the last call wins: a value split into
            // "ab" and "cd" sets "ab", then "abcd".
            String value = currentText.toString();
            // Tags are matched on qName exactly and case-sensitively, and text inside any other
            // tag is ignored.
            if (currentTag.equals("state")) {
                info.setState(value);
            } else if (currentTag.equals("appid")) {
                info.setAppId(value);
            } else if (currentTag.equals("noncestr")) {
                info.setNonceStr(value);
            } else if (currentTag.equals("sign")) {
                info.setSign(value);
            } else if (currentTag.equals("package")) {
                info.setPackageValue(value);
            } else if (currentTag.equals("prepayid")) {
                info.setPrepayId(value);
            } else if (currentTag.equals("timestamp")) {
                info.setTimestamp(value);
            } else if (currentTag.equals("partnerid")) {
                info.setPartnerId(value);
            } else if (currentTag.equals("order_id")) {
                info.setOrderId(value);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Runs before parse returns, so the session entry and the value parse hands back are the
        // same object.
        SessionHolder.getInstance().getSession().put("pre_order_response", info);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Clearing the tag means whitespace or text after a closing tag is not recorded until the
        // next start tag.
        currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh object for each document keeps values from an earlier parse out of this one.
        info = new PrepayInfo();
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        this.currentTag = qName;
        // Without this reset, the text of the previous element would be joined in front of this
        // element's value.
        currentText.setLength(0);
    }
}
