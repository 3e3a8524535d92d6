/*
 * Turns an XML string into a list of CreditInfo beans with SAX, one bean per package element.
 * parse registers the static shared instance as the handler and returns that instance's list
 * whichever object it is called on, so all calls share the handler's fields. startDocument creates
 * a new list, and startElement opens a bean at each package and resets the text. characters
 * gathers text, and endElement writes it into the field the closing tag names and files the bean
 * when its package closes. Any exception is printed and parse returns null.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.CreditInfo;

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

public class CreditParser extends DefaultHandler {

	private static final CreditParser instance = new CreditParser();

	public static CreditParser getInstance() {
		return instance;
	}

	private List<CreditInfo> credits = null;

	private CreditInfo currentCredit = null;

	private String currentTag = null;

	/**
	 * Text gathered since the last opening tag. startElement sets it to an empty string, so an
	 * empty element such as <errMsg/> yields "" rather than null.
	 */
	private String text;

	public void setCurrentCredit(CreditInfo currentCredit) {
		this.currentCredit = currentCredit;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setCredits(List<CreditInfo> credits) {
		this.credits = credits;
	}

	public List<CreditInfo> getCredits() {
		return this.credits;
	}

	public List<CreditInfo> parse(String xml) {
		List<CreditInfo> result = null;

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

			// String.getBytes uses the platform default charset. A null xml throws here, and parse
			// returns null.
			ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bis);
			xmlReader.parse(inputSource);

			result = instance.getCredits();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public CreditInfo getCurrentCredit() {
		return this.currentCredit;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// endElement clears the tag, so whitespace after a closing tag is not added to text.
		if (this.currentTag == null) {
			return;
		}

		String temp = new String(ch, start, length);
		// Concatenation keeps together the chunks that SAX splits, so each field is set once with
		// the whole value when its element closes.
		text += temp;
	}

	public String getCurrentTag() {
		return currentTag;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A field is set when its element closes, using the text gathered since it opened:
		// <amount>12.00</amount> calls setAmount("12.00"). A field before any package in the first
		// parse throws NullPointerException, and parse returns null.
		if (qName.equals("succeed")) {
			currentCredit.setSucceed(text);
		} else if (qName.equals("errCode")) {
			currentCredit.setErrCode(text);
		} else if (qName.equals("errMsg")) {
			currentCredit.setErrMsg(text);

		} else if (qName.equals("orderId")) {
			currentCredit.setOrderId(text);
		} else if (qName.equals("creditNo")) {
			currentCredit.setCreditNo(text);
		} else if (qName.equals("amount")) {
			currentCredit.setAmount(text);
		} else if (qName.equals("cardNo")) {
			currentCredit.setCardNo(text);
		} else if (qName.equals("transTime")) {
			currentCredit.setTransTime(text);
		}

		if (qName.equals("package")) {
			// This check sits outside the field chain. The same bean object is added once for each
			// closing package.
			credits.add(currentCredit);
		}

		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document, so a list returned by an earlier call is not reused.
		credits = new ArrayList<CreditInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("package")) {
			// currentCredit is not cleared at document start, so until a package opens it still
			// refers to the bean from an earlier parse.
			currentCredit = new CreditInfo();
		}

		this.currentTag = qName;
		text = new String();
	}
}
