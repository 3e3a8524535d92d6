/*
 * Turns an XML string into a list of PayResultInfo beans with SAX, one bean per package element.
 * parse uses the static shared instance as the handler and returns that instance's list whichever
 * object it is called on, so all calls share the handler's fields. Each opening tag records the
 * tag and resets the text, characters gathers the element's text, and each closing tag hands the
 * text to the matching setter. The bean is filed when its package closes. Any exception is printed
 * and parse returns null.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.PayResultInfo;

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

public class PayResultParser2 extends DefaultHandler {

	private static final PayResultParser2 instance = new PayResultParser2();

	public static PayResultParser2 getInstance() {
		return instance;
	}

	private List<PayResultInfo> results = null;

	private PayResultInfo currentResult = null;

	private String currentTag = null;

	/**
	 * Text gathered since the last opening tag; startElement resets it to an empty string, so an
	 * empty element yields "".
	 */
	private String text;

	public void setCurrentResult(PayResultInfo currentResult) {
		this.currentResult = currentResult;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setResults(List<PayResultInfo> results) {
		this.results = results;
	}

	public List<PayResultInfo> getResults() {
		return this.results;
	}

	public List<PayResultInfo> parse(String xml) {
		List<PayResultInfo> result = null;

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

			result = instance.getResults();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public PayResultInfo getCurrentResult() {
		return this.currentResult;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (this.currentTag == null) {
			return;
		}

		String temp = new String(ch, start, length);
		// Joining the chunks means a value that SAX splits still reaches its setter whole, once,
		// at endElement.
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
		// <expTime>30</expTime> calls setExpTime("30") on the bean of the enclosing package. Tag
		// names are case-sensitive, so the order id is read from orderid and the partner from
		// partnerId.
		if (qName.equals("succeed")) {
			currentResult.setSucceed(text);
		} else if (qName.equals("errCode")) {
			currentResult.setErrCode(text);
		} else if (qName.equals("errMsg")) {
			currentResult.setErrMsg(text);
		} else if (qName.equals("orderid")) {
			currentResult.setOrderId(text);
		} else if (qName.equals("amount")) {
			currentResult.setAmount(text);
		} else if (qName.equals("partnerId")) {
			currentResult.setPartnerId(text);
		} else if (qName.equals("expTime")) {
			currentResult.setExpTime(text);
		} else if (qName.equals("pageUrl")) {
			currentResult.setPageUrl(text);
		} else if (qName.equals("payTime")) {
			currentResult.setPayTime(text);
		} else if (qName.equals("partnerName")) {
			currentResult.setPartnerName(text);
		} else if (qName.equals("pageUrlMark")) {
			currentResult.setPageUrlMark(text);
		}

		if (qName.equals("package")) {
			// Filed on the closing package; fields that close after it but before the next package
			// still write into this bean.
			results.add(currentResult);
		}

		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document, so lists returned by earlier calls are left as they were.
		results = new ArrayList<PayResultInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equals("package")) {
			// currentResult is not cleared at document start, so until a package opens it still
			// refers to the bean from an earlier parse.
			currentResult = new PayResultInfo();
		}

		this.currentTag = qName;
		text = new String();
	}
}
