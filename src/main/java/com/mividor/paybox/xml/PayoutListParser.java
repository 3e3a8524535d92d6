/*
 * Parses a payout list reply with SAX into two results. The first holds the currPage and totalPage
 * values, which parse returns in a map. The second is a list of NotifyInfo built from each item
 * element's attributes, which endDocument stores in the session under payoutListInfo.
 * startDocument resets the list, startElement opens an item and empties the text buffer,
 * characters appends and stores paging text, and endElement files the item. The state lives in the
 * shared instance's fields.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.NotifyInfo;
import com.mividor.paybox.bean.cache.SessionHolder;

public class PayoutListParser extends DefaultHandler {

	private static final PayoutListParser instance = new PayoutListParser();

	public static PayoutListParser getInstance() {
		return instance;
	}

	private String currentTag;
	private final StringBuilder currentText = new StringBuilder();

	private String text;

	/**
	 * The same map object is returned by every parse and is not replaced at the document start.
	 * Each reply overwrites only the keys it carries.
	 */
	private Map<String, String> values = new HashMap<String, String>();

	private List<NotifyInfo> items;
	NotifyInfo currentItem;

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public String getCurrentTag() {
		return currentTag;
	}

	public Map<String, String> parse(String xml) {
		try {
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			// Keep external entities out of the parse
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xr.setContentHandler(instance);
			// The bytes use the platform default charset, and the parser decodes by the XML
			// declaration or as UTF-8, so the two must match for non-ASCII text.
			ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
			InputSource is = new InputSource(in);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.currentTag != null) {
			currentText.append(ch, start, length);
			// For example, chunks 1 and 2 under totalPage store 1, then 12.
			String str = currentText.toString();
			if (this.currentTag.equals("currPage")) {
				values.put("currPage", str);
			} else if (this.currentTag.equals("totalPage")) {
				values.put("totalPage", str);			
			} 			
		}
	}

	@Override
	public void endDocument() throws SAXException {
		SessionHolder.getInstance().getSession().put("payoutListInfo", items);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("item")) {
			items.add(currentItem);
		}
		// Text after this, such as whitespace between items, is not buffered or stored.
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		items = new ArrayList<NotifyInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.currentTag = qName;
		currentText.setLength(0);
		if (qName.equals("item")) {
			currentItem = new NotifyInfo();			
			for (int index = 0; index < attributes.getLength(); index++) {
				// Attributes map to setters by branch, not by name; for example, paytype goes to
				// setNotifyStatus. Other attributes are skipped.
				if ("order_id".equals(attributes.getQName(index))) {
					currentItem.setNotifyType(attributes.getValue(index));					
				} else if ("paytype".equals(attributes.getQName(index))) {
					currentItem.setNotifyStatus(attributes.getValue(index));
				} else if ("transaction_amount".equals(attributes.getQName(index))) {
					currentItem.setNotifyRemark(attributes.getValue(index));
				} else if ("order_time".equals(attributes.getQName(index))) {
					currentItem.setNotifyMsg(attributes.getValue(index));
				} else if ("order_status".equals(attributes.getQName(index))) {
					currentItem.setNotifyRetry(attributes.getValue(index));
				} 				
			}
		}
	}

}
