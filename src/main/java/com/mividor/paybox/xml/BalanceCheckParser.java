/*
 * Reads a balance-check response into a single BalanceInfo with SAX and stores the outcome in the
 * session under "banlanceCheckInfo". parse always registers the static shared instance as the
 * handler, so every call shares that object's balance, tag and buffer. startDocument clears the
 * result, and startElement opens the bean at a header and empties the buffer. characters fills the
 * fields of known tags, and endDocument publishes the bean. When an exception occurs, the returned
 * value and the session entry are both set to null.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.BalanceInfo;
import com.mividor.paybox.bean.cache.SessionHolder;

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

public class BalanceCheckParser extends DefaultHandler {

	/**
	 * Every call to parse, on any BalanceCheckParser, makes this object the handler.
	 */
	private static final BalanceCheckParser instance = new BalanceCheckParser();

	public static BalanceCheckParser getInstance() {
		return instance;
	}

	private BalanceInfo balance = null;
	private String currentTag = null;
	private final StringBuilder textBuffer = new StringBuilder();

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	/**
	 * The result is read from this object's balance field. Only a call on the shared instance
	 * returns the bean the parse built; a call on any other object returns its own balance, which
	 * no callback sets.
	 */
	public BalanceInfo parse(String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// external entities resolve to nothing
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xmlReader.setContentHandler(instance);

			// String.getBytes uses the platform default charset. A null xml throws
			// NullPointerException here, which the catch below handles.
			ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bis);
			xmlReader.parse(inputSource);
		} catch (Exception e) {
			// Every failure ends here, including a NullPointerException from a field seen before a
			// header, and any partly filled bean is discarded.
			e.printStackTrace();
			this.balance = null;
			SessionHolder.getInstance().getSession().put("banlanceCheckInfo", null);
		}

		return this.balance;
	}

	public String getCurrentTag() {
		return currentTag;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk is appended to the text of the current element, so a value that SAX splits
		// is stored whole.
		if (currentTag != null) {
			// The buffer holds every chunk of the current element, so each setter gets the text so
			// far: chunks "12" and "3.45" give setBalance("12") and then setBalance("123.45").
			// errCode and err_code, and errMsg and err_desc, are separate tags that fill separate
			// fields.
			String text = this.textBuffer.append(ch, start, length).toString();

			if (this.currentTag.equals("succeed")) {
				balance.setSucceed(text);
			} else if (this.currentTag.equals("errCode")) {
				balance.setErrCode(text);
			} else if (this.currentTag.equals("errMsg")) {
				balance.setErrMsg(text);
			} else if (this.currentTag.equals("card_no")) {
				balance.setCardNo(text);
			} else if (this.currentTag.equals("in_time")) {
				balance.setInTime(text);
			} else if (this.currentTag.equals("balance")) {
				balance.setBalance(text);
			} else if (this.currentTag.equals("bank_name")) {
				balance.setBankName(text);
			} else if (this.currentTag.equals("err_code")) {
				balance.setErrorCode(text);
			} else if (this.currentTag.equals("err_desc")) {
				balance.setErrorDesc(text);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Runs only when the document parses without error. The session then holds the finished
		// bean, or null if the document had no header.
		SessionHolder.getInstance().getSession().put("banlanceCheckInfo", this.balance);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("header")) {

		}

		if (qName.equals("body")) {

		}

		// With the tag cleared, characters ignores text between elements, so whitespace after a
		// closing tag is never added to the last field.
		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.balance = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("header")) {
			// A new BalanceInfo starts only at a header, and balance is cleared at each document
			// start. A document without a header returns null. A field before the header throws
			// NullPointerException, and parse then returns null.
			this.balance = new BalanceInfo();
		}

		// Emptied before each element so that a value never carries text from the element before
		// it.
		this.textBuffer.setLength(0);
		this.currentTag = qName;
	}
}
