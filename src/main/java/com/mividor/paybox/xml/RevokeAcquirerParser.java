/*
 * Reads a single receipt response into one ReceiptData bean. startDocument makes a new bean,
 * characters copies the text of each known tag into its matching setter, and endDocument stores
 * the bean in the SessionHolder session under "revokeAcquirer". parse then returns the same bean.
 * Tags are matched at any depth, because only the latest start tag is tracked.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.ReceiptData;
import com.mividor.paybox.bean.cache.SessionHolder;

public class RevokeAcquirerParser extends DefaultHandler {
    private static final RevokeAcquirerParser instance = new RevokeAcquirerParser();
    /**
     * Replaced at every document start, so a bean returned earlier is not changed by later parses.
     */
    ReceiptData acquirerBean;
    private String currentTag;
    private final StringBuilder currentText = new StringBuilder();

    public static RevokeAcquirerParser getInstance() {
        return instance;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    /**
     * A new bean is made at document start. On any exception, null is returned.
     */
    public ReceiptData parse(String xml) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The static instance fills acquirerBean, while parse returns the field of the object
            // it is called on. The two match only when parse is called through getInstance.
            xr.setContentHandler(instance);
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Encoded with the platform default charset. A null xml throws here and returns null.
            ByteArrayInputStream mbs = new ByteArrayInputStream(xml.getBytes());
            InputSource is = new InputSource(mbs);
            xr.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
            // Null is returned even if some fields were already set on the new bean.
            return null;
        }
        return this.acquirerBean;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The value is not trimmed, so spaces inside an element are kept. If SAX splits a text
        // node, each setter receives the chunks joined.
        if (this.currentTag != null) {
            currentText.append(ch, start, length);
            String value = currentText.toString();
            // Each chunk re-sets the field with the joined text. For example, trans_amount given
            // as "10" then ".00" calls setTransAmount("10") and then setTransAmount("10.00"). Tags
            // not listed are ignored.
            if (this.currentTag.equals("succeed")) {
                this.acquirerBean.setSucceed(value);
            } else if (this.currentTag.equals("errCode")) {
                this.acquirerBean.setErrCode(value);
            } else if (this.currentTag.equals("errMsg")) {
                this.acquirerBean.setErrMsg(value);
            } else if (this.currentTag.equals("merchant_name")) {
                this.acquirerBean.setMerchantName(value);
            } else if (this.currentTag.equals("merchant_no")) {
                this.acquirerBean.setMerchantNo(value);
            } else if (this.currentTag.equals("terminal_no")) {
                this.acquirerBean.setTerminalNo(value);
            } else if (this.currentTag.equals("serial_no")) {
                this.acquirerBean.setSerialNo(value);
            } else if (this.currentTag.equals("account_no")) {
                this.acquirerBean.setAccountNo(value);
            } else if (this.currentTag.equals("card_type")) {
                this.acquirerBean.setCardType(value);
            } else if (this.currentTag.equals("card_type_name")) {
                this.acquirerBean.setCardTypeName(value);
            } else if (this.currentTag.equals("currency_type")) {
                this.acquirerBean.setCurrencyType(value);
            } else if (this.currentTag.equals("trans_amount")) {
                this.acquirerBean.setTransAmount(value);
            } else if (this.currentTag.equals("trans_type")) {
                this.acquirerBean.setTransType(value);
            } else if (this.currentTag.equals("trans_type_name")) {
                this.acquirerBean.setTransTypeName(value);
            } else if (this.currentTag.equals("trans_status")) {
                this.acquirerBean.setTransStatus(value);
            } else if (this.currentTag.equals("merchant_fee")) {
                this.acquirerBean.setMerchantFee(value);
            } else if (this.currentTag.equals("merchant_rate")) {
                this.acquirerBean.setMerchantRate(value);
            } else if (this.currentTag.equals("acq_merchant_fee")) {
                this.acquirerBean.setAcqMerchantFee(value);
            } else if (this.currentTag.equals("acq_merchant_rate")) {
                this.acquirerBean.setAcqMerchantRate(value);
            } else if (this.currentTag.equals("acq_settle_date")) {
                this.acquirerBean.setAcqSettleDate(value);
            } else if (this.currentTag.equals("merchant_settle_date")) {
                this.acquirerBean.setMerchantSettleDate(value);
            } else if (this.currentTag.equals("create_time")) {
                this.acquirerBean.setCreateTime(value);
            } else if (this.currentTag.equals("settle_status")) {
                this.acquirerBean.setSettleStatus(value);
            } else if (this.currentTag.equals("settle_status_name")) {
                this.acquirerBean.setSettleStatusName(value);
            } else if (this.currentTag.equals("settle_time")) {
                this.acquirerBean.setSettleTime(value);
            } else if (this.currentTag.equals("sign_img")) {
                this.acquirerBean.setSignImg(value);
            } else if (this.currentTag.equals("trans_id")) {
                this.acquirerBean.setTransId(value);
            }

        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Puts the bean into the map that SessionHolder's session returns, replacing an earlier
        // value under that key.
        SessionHolder.getInstance().getSession().put("revokeAcquirer", this.acquirerBean);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Every end clears the tag, so text after a closing tag never reaches a setter.
        this.currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The bean exists before any element, so a matched tag anywhere in the document has a bean
        // to write into.
        this.acquirerBean = new ReceiptData();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.currentTag = qName;
        // Reset with each new tag so the next element's text starts empty.
        currentText.setLength(0);
    }
}
