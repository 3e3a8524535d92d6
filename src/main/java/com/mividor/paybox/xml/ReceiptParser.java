/*
 * Parses a receipt XML string with SAX into a ReceiptData and stores it in the shared session
 * under "receipt". parseReceipt runs the eagerly created single instance as content handler;
 * startDocument makes a fresh ReceiptData, startElement records the tag and empties the text
 * buffer, characters appends each chunk and writes the whole buffered text to the setter for that
 * tag, and endElement clears the tag. Because one instance holds this state, parses must not
 * overlap.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.ReceiptData;
import com.mividor.paybox.bean.cache.SessionHolder;

public class ReceiptParser extends DefaultHandler {

    /**
     * Replaced at each startDocument and returned by parseReceipt.
     */
    ReceiptData receipt;
    private String currentTag;
    /**
     * Holds the current element's text; cleared at each start element so chunks of one element
     * join.
     */
    private final StringBuilder text = new StringBuilder();

    /**
     * Built when the class loads and shared by every call.
     */
    private static final ReceiptParser instance = new ReceiptParser();

    public static ReceiptParser getInstance() {
        return instance;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public ReceiptData parseReceipt(String xml) {
        try {
            // 创建一个解析类
            SAXParserFactory factory = SAXParserFactory.newInstance();
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // 禁止解析外部实体，解析器不支持时忽略
            try {
                // A parser that does not recognise these features throws SAXException, which is
                // swallowed so parsing goes on with its defaults.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            // 关联一个事件处理器
            xmlReader.setContentHandler(instance);
            // The string is read as characters, so the XML declaration's encoding is not applied
            // to non-ASCII text.
            xmlReader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Failures are printed and swallowed; the returned receipt may be partly filled or, if
            // parsing failed before startDocument, the one from an earlier parse.
            e.printStackTrace();
        }
        return receipt;
    }

    public String getCurrentTag() {
        return currentTag;
    }
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Null after any end element, so text between a closing tag and the next opening tag is
        // not appended.
        if (currentTag != null) {
            // Appending before each set means chunks "12" and "3.45" first set "12", then
            // "123.45"; the text is not trimmed.
            text.append(ch, start, length);
            String data = text.toString();
            if (currentTag.equals("succeed")) {
                receipt.setSucceed(data);
            } else if (currentTag.equals("errCode")) {
                receipt.setErrCode(data);
            } else if (currentTag.equals("errMsg")) {
                receipt.setErrMsg(data);
            } else if (currentTag.equals("merchant_name")) {
                receipt.setMerchantName(data);
            } else if (currentTag.equals("merchant_no")) {
                receipt.setMerchantNo(data);
            } else if (currentTag.equals("terminal_no")) {
                receipt.setTerminalNo(data);
            } else if (currentTag.equals("serial_no")) {
                receipt.setSerialNo(data);
            } else if (currentTag.equals("account_no")) {
                receipt.setAccountNo(data);
            } else if (currentTag.equals("card_type")) {
                receipt.setCardType(data);
            } else if (currentTag.equals("card_type_name")) {
                receipt.setCardTypeName(data);
            } else if (currentTag.equals("currency_type")) {
                receipt.setCurrencyType(data);
            } else if (currentTag.equals("trans_amount")) {
                receipt.setTransAmount(data);
            } else if (currentTag.equals("trans_type")) {
                receipt.setTransType(data);
            } else if (currentTag.equals("trans_type_name")) {
                receipt.setTransTypeName(data);
            } else if (currentTag.equals("trans_status")) {
                receipt.setTransStatus(data);
            } else if (currentTag.equals("merchant_fee")) {
                receipt.setMerchantFee(data);
            } else if (currentTag.equals("merchant_rate")) {
                receipt.setMerchantRate(data);
            } else if (currentTag.equals("acq_merchant_fee")) {
                receipt.setAcqMerchantFee(data);
            } else if (currentTag.equals("acq_merchant_rate")) {
                receipt.setAcqMerchantRate(data);
            } else if (currentTag.equals("acq_settle_date")) {
                receipt.setAcqSettleDate(data);
            } else if (currentTag.equals("merchant_settle_date")) {
                receipt.setMerchantSettleDate(data);
            } else if (currentTag.equals("create_time")) {
                receipt.setCreateTime(data);
            } else if (currentTag.equals("settle_status")) {
                receipt.setSettleStatus(data);
            } else if (currentTag.equals("settle_status_name")) {
                receipt.setSettleStatusName(data);
            } else if (currentTag.equals("settle_time")) {
                receipt.setSettleTime(data);
            } else if (currentTag.equals("sign_img")) {
                receipt.setSignImg(data);
            } else if (currentTag.equals("trans_id")) {
                receipt.setTransId(data);
            } else if (currentTag.equals("trans_ts")) {
                receipt.setTransTs(data);
            } else if (currentTag.equals("trade_no")) {
                receipt.setTradeNo(data);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Runs only when the document ends without an exception.
        SessionHolder.getInstance().getSession().set("receipt", receipt);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Text after a nested element closes, as in mixed content, is dropped because the tag is
        // now null.
        currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh object per document keeps fields from the previous receipt out of this one.
        receipt = new ReceiptData();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        this.currentTag = qName;
        // Emptying the buffer here keeps one element's text from running into the next.
        text.setLength(0);
    }

}
