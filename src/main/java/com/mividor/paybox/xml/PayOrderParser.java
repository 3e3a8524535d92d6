/*
 * Turns an XML string into a list of PayOrderInfo beans with SAX, one bean per package element.
 * parse registers the static shared instance as the handler and returns that instance's list
 * whichever object it is called on, so all calls share the handler's fields. startElement opens a
 * bean at each package and resets the text. characters gathers text, and endElement writes it into
 * the field the closing tag names and files the bean when the package closes. Any exception is
 * printed and parse returns null.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.PayOrderInfo;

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

public class PayOrderParser extends DefaultHandler {
	private static final PayOrderParser instance = new PayOrderParser();

	public static PayOrderParser getInstance() {
		return instance;
	}

	private List<PayOrderInfo> orders = null;

	private PayOrderInfo currentOrder = null;

	private String currentTag = null;

	/**
	 * Text gathered since the last opening tag; startElement resets it to an empty string, so an
	 * empty element yields "".
	 */
	private String text;

	public void setCurrentOrder(PayOrderInfo currentOrder) {
		this.currentOrder = currentOrder;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setOrders(List<PayOrderInfo> orders) {
		this.orders = orders;
	}

	public List<PayOrderInfo> getOrders() {
		return this.orders;
	}

	public List<PayOrderInfo> parse(String xml) {
		List<PayOrderInfo> result = null;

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

			result = instance.getOrders();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public PayOrderInfo getCurrentOrder() {
		return this.currentOrder;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (this.currentTag == null) {
			return;
		}

		String temp = new String(ch, start, length);
		// Chunks that SAX splits are joined here, and the field receives the whole value at
		// endElement.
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
		// Tags are matched exactly, so the order id comes from a lowercase orderid tag.
		// <amount>5.00</amount> calls setAmount("5.00"), and unlisted tags, including package
		// itself, change no field.
		if (qName.equals("succeed")) {
			currentOrder.setSucceed(text);
		} else if (qName.equals("errCode")) {
			currentOrder.setErrCode(text);
		} else if (qName.equals("errMsg")) {
			currentOrder.setErrMsg(text);
		} else if (qName.equals("partnerName")) {
			currentOrder.setPartnerName(text);
		} else if (qName.equals("orderid")) {
			currentOrder.setOrderId(text);
		} else if (qName.equals("amount")) {
			currentOrder.setAmount(text);
		} else if (qName.equals("cardNo")) {
			currentOrder.setCardNo(text);
		} else if (qName.equals("payTime")) {
			currentOrder.setPayTime(text);
		} else if (qName.equals("transTime")) {
			currentOrder.setTransTime(text);
		} else if (qName.equals("pageUrl")) {
			currentOrder.setPageUrl(text);
		} else if (qName.equals("pageUrlMark")) {
			currentOrder.setPageUrlMark(text);
		}

		if (qName.equals("package")) {
			// The bean joins the list only when its package closes; a package left unclosed makes
			// the parse throw, and the result is null.
			orders.add(currentOrder);
		}

		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document, so each parse returns its own list.
		orders = new ArrayList<PayOrderInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("package")) {
			// currentOrder is not cleared at document start, so until a package opens it still
			// refers to the bean from an earlier parse.
			currentOrder = new PayOrderInfo();
		}

		this.currentTag = qName;
		text = new String();
	}

}
