/*
 * Parses an XML answer into SettlementInfo headers and items with one shared handler object. parse
 * hands the static instance to the reader, so each call replaces its headers list and clears its
 * items list, and results hold only until the next parse. Within a header, the text of succeed,
 * errCode, errMsg and mobileDesc becomes settleNo, settleTime, settleStatus and settleAmount. Each
 * item element becomes a SettlementInfo whose fee and netAmount come from its price and amount
 * attributes. A failure prints the stack trace and returns null.
 */
package com.mividor.paybox.xml;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.mividor.paybox.bean.SettlementInfo;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser of the settlement 
 *
 */
public class PriceListParser extends DefaultHandler {

	private static final PriceListParser instance = new PriceListParser();

	private SettlementInfo currentItem;
	private SettlementInfo currentHeader;
	private List<SettlementInfo> headers;
	private final StringBuilder text = new StringBuilder();
	private String currentTag; 
 

	public static PriceListParser getInstance() {
		return instance;
	}

	public void setCurrentHeader(SettlementInfo currentHeader) {
		this.currentHeader = currentHeader;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setItems(List<SettlementInfo> items) {
		this.items = items;
	}
	/**
	 * Set up when the object is built and emptied by startDocument for each document, so a list
	 * taken from getItems is cleared by the next parse.
	 */
	private List<SettlementInfo> items = new ArrayList<SettlementInfo>();

	public List<SettlementInfo> getItems() {
		return items;
	}

	public void setHeaders(List<SettlementInfo> headers) {
		this.headers = headers;
	}

	/**
	 * Get the settlement headers
	 */
	public List<SettlementInfo> getHeaders(){
		return headers;
	}
	
	/**
	 * Parse the settlement xml and return the parsed headers
	 */
	public List<SettlementInfo> parse(String xml) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xr = parser.getXMLReader();
			xr.setContentHandler(instance);
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			InputSource istr = new InputSource(is);
			xr.parse(istr);
           
			PriceListParser instance = getInstance();
			return instance.getHeaders();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public SettlementInfo getCurrentHeader() {
		return this.currentHeader;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(currentTag != null){
			// The buffer is emptied at each start tag, and storing the whole buffer keeps complete
			// text across split chunks. For example, "10" then ".50" leaves settleAmount as
			// "10.50".
			text.append(ch, start, length);
			String result = text.toString();
			
			if (currentTag.equals("succeed")) {
				currentHeader.setSettleNo(result);
			} else if (currentTag.equals("errCode")) {
				currentHeader.setSettleTime(result);
			} else if (currentTag.equals("errMsg")) {
				currentHeader.setSettleStatus(result);
			}else if (currentTag.equals("mobileDesc")) {
				currentHeader.setSettleAmount(result);
			}
			}
		}

	public String getCurrentTag() {
		return currentTag;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String name)
	throws SAXException {
		if(name.equals("header")) {
			headers.add(currentHeader);
		} 
		
		// Clearing the tag stops text between elements from being added to the element that just
		// closed.
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		headers = new ArrayList<SettlementInfo>();
		
		if(!items.isEmpty()) {
			items.clear();
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		currentTag = name;
		text.setLength(0);
		if (name.equals("header")) {
			currentHeader = new SettlementInfo();
		}
		if (name.equals("item")) {
			currentItem = new SettlementInfo();
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("price".equals(attributes.getQName(i))) {
					Log.i("TAG", "id="+ attributes.getValue(i));
					currentItem.setFee(attributes.getValue(i));
				} else if ("amount".equals(attributes.getQName(i))) {
					currentItem.setNetAmount(attributes.getValue(i));
					
				}
			}
			// Items are collected at their start tag, whatever text the element contains.
			items.add(currentItem);
		}
	}

}
