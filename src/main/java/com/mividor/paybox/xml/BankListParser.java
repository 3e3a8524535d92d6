/*
 * Parses a bank list reply with SAX into two results. The first is a map of status and paging
 * values, which parse returns. The second is a list of ReceiptInfo built from the attributes of
 * each item element, which endDocument stores in the session under payBankManagerListInfo.
 * startDocument resets both, startElement opens an item and starts fresh text, characters gathers
 * text for the open element, and endElement files the item. All of this state lives in fields of
 * the one shared instance, so parses must not overlap.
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

import com.mividor.paybox.bean.ReceiptInfo;
import com.mividor.paybox.bean.cache.SessionHolder;

public class BankListParser extends DefaultHandler {

	/**
	 * Created eagerly, and parse registers this instance as the handler, so callers should reach
	 * it through getInstance.
	 */
	private static final BankListParser instance = new BankListParser();

	public static BankListParser getInstance() {
		return instance;
	}

	private String currentTag;

	private String text;

	/**
	 * A new map is made at the start of each document, so status and page keys from an earlier
	 * parse do not carry over.
	 */
	private Map<String, String> values = new HashMap<String, String>();

	private List<ReceiptInfo> items;
	ReceiptInfo currentItem;	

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
			// Callbacks go to the shared instance while the returned map is read from this object,
			// so the two agree only when parse is called on getInstance().
			xr.setContentHandler(instance);
			// getBytes uses the platform default charset, and the parser decodes the bytes by the
			// XML declaration or as UTF-8, so non-ASCII text needs the two to match. A null xml
			// throws here, and the map left by the last parse is returned.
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
			// SAX may split one text node into several calls, and each call stores the whole text
			// so far. For example, chunks 1 and 0 under currPage leave currPage as 10.
			String str = (text == null ? "" : text) + new String(ch, start, length);
			text = str;
			if (this.currentTag.equals("succeed")) {
				values.put("succeed", str);
			} else if (this.currentTag.equals("errMsg")) {
				values.put("errMsg", str);
			} else if (this.currentTag.equals("errCode")) {
				values.put("errCode", str);
			} else if (this.currentTag.equals("currPage")) {
				values.put("currPage", str);	
			} else if (this.currentTag.equals("totalPage")) {
				values.put("totalPage", str);			
			}
		}

	}

	@Override
	public void endDocument() throws SAXException {
		// Stores the list object itself, holding every item closed in this document in document
		// order.
		SessionHolder.getInstance().getSession().put("payBankManagerListInfo", items);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("item")) {
			items.add(currentItem);
		}
		// Clearing the tag here means whitespace between elements, and text after a nested child's
		// end tag, is not stored.
		currentTag = null;
		text = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		items = new ArrayList<ReceiptInfo>();
		values = new HashMap<String, String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.currentTag = qName;
		text = null;
		if (qName.equals("item")) {
			currentItem = new ReceiptInfo();			
			for (int index = 0; index < attributes.getLength(); index++) {
				// Attributes map to ReceiptInfo setters by branch, not by name; for example,
				// quick_bankinfo_id goes to setTerminal. Unknown attributes are skipped.
				if ("bank_name".equals(attributes.getQName(index))) {
					currentItem.setReceiptType(attributes.getValue(index));					
				} else if ("quick_bankinfo_id".equals(attributes.getQName(index))) {
					currentItem.setTerminal(attributes.getValue(index));
				} else if ("card_type".equals(attributes.getQName(index))) {
					currentItem.setShopName(attributes.getValue(index));
				} else if ("card_type_name".equals(attributes.getQName(index))) {
					currentItem.setShopAddress(attributes.getValue(index));
				} else if ("deposit_bank_no".equals(attributes.getQName(index))) {
					currentItem.setPrintCount(attributes.getValue(index));
				} else if ("df_card".equals(attributes.getQName(index))) {
					currentItem.setPrintStatus(attributes.getValue(index));
				} else if ("df_card_name".equals(attributes.getQName(index))) {
					currentItem.setReceiptRemark(attributes.getValue(index));
				} 				
			}
		}
	}
}
