/*
 * Turns an XML string into a list of WithdrawInfo beans with SAX. A bean is opened at each package
 * element but filed only when a header element closes. parse builds a new WithdrawOrderParser for
 * every call and registers it as the content handler, so calls do not share handler fields.
 * characters gathers the text of the open element, and endElement writes it into the field the
 * closing tag names. Any exception is printed and parse returns null.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.WithdrawInfo;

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

public class WithdrawOrderParser extends DefaultHandler {
	/**
	 * parse never registers this instance as a handler, so its fields stay null unless they are
	 * set through the setters.
	 */
	private static final WithdrawOrderParser instance = new WithdrawOrderParser();

	public static WithdrawOrderParser getInstance() {
		return instance;
	}

	private List<WithdrawInfo> orders = null;

	private WithdrawInfo currentOrder = null;

	private String currentTag = null;

	/**
	 * Text gathered since the last opening tag; startElement resets it to an empty string, so an
	 * empty element yields "".
	 */
	private String text;

	public void setCurrentOrder(WithdrawInfo currentOrder) {
		this.currentOrder = currentOrder;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setOrders(List<WithdrawInfo> orders) {
		this.orders = orders;
	}

	public List<WithdrawInfo> getOrders() {
		return this.orders;
	}

	public List<WithdrawInfo> parse(String xml) {
		// result is assigned only after a complete parse, so any exception, including one from a
		// null xml, leaves it null. getBytes uses the platform default charset.
		List<WithdrawInfo> result = null;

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
			WithdrawOrderParser instance = new WithdrawOrderParser();
			xmlReader.setContentHandler(instance);

			ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bis);
			xmlReader.parse(inputSource);

			result = instance.getOrders();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public WithdrawInfo getCurrentOrder() {
		return this.currentOrder;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (this.currentTag == null) {
			return;
		}

		String temp = new String(ch, start, length);
		// Joining the chunks gives each field its whole value once, when the element closes.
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
		// <fee>1.50</fee> calls setFee("1.50") on the bean of the latest package. A field before
		// any package finds the fresh handler's bean null, throws NullPointerException, and parse
		// returns null.
		if (qName.equals("succeed")) {
			currentOrder.setSucceed(text);
		} else if (qName.equals("errCode")) {
			currentOrder.setErrCode(text);
		} else if (qName.equals("errMsg")) {
			currentOrder.setErrMsg(text);
		} else if (qName.equals("orderId")) {
			currentOrder.setOrderId(text);
		} else if (qName.equals("bankId")) {
			currentOrder.setBankId(text);
		} else if (qName.equals("bankCardNo")) {
			currentOrder.setBankCardNo(text);
		} else if (qName.equals("userName")) {
			currentOrder.setUserName(text);
		} else if (qName.equals("amount")) {
			currentOrder.setAmount(text);
		} else if (qName.equals("fee")) {
			currentOrder.setFee(text);
		} else if (qName.equals("remark")) {
			currentOrder.setRemark(text);
		} else if (qName.equals("transTime")) {
			currentOrder.setTransTime(text);
		} else if (qName.equals("cardNo")) {
			currentOrder.setCardNo(text);
		} else if (qName.equals("city")) {
			currentOrder.setCity(text);
		}

		if (qName.equals("header")) {
			// Each closing header adds the bean opened by the latest package. That is null if no
			// package has opened yet, and several packages before one header close give a single
			// entry, the last of them.
			orders.add(currentOrder);
		}

		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document, so each parse returns its own list.
		orders = new ArrayList<WithdrawInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("package")) {
			// A bean is created here, but only a closing header puts it in the list.
			currentOrder = new WithdrawInfo();
		}

		this.currentTag = qName;
		text = new String();
	}

}
