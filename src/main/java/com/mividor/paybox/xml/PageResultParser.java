/*
 * Parses an XML response into CardInfo headers and CardInfo items, all held on one shared handler.
 * parse registers the static instance, so each call replaces its headers list and clears its items
 * list, and results hold only until the next parse. Within a header, the text of six tags fills
 * six CardInfo fields. Each item element becomes a CardInfo filled only from its recKey and recExt
 * attributes. Errors print the stack trace and parse returns null.
 */
package com.mividor.paybox.xml;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.mividor.paybox.bean.CardInfo;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PageResultParser extends DefaultHandler {

	private static final PageResultParser instance = new PageResultParser();
	
	private CardInfo currentItem;
	private CardInfo currentHeader;
	private List<CardInfo> headers;
	private String currentTag; 
	private final StringBuilder currentText = new StringBuilder();
 	
	/**
	 * Reused across parses. startDocument empties this same list, so a caller holding the list
	 * from getItems sees it emptied by the next parse.
	 */
	List<CardInfo> items = new ArrayList<CardInfo>();

	public static PageResultParser getInstance() {
		return instance;
	}

	public void setCurrentHeader(CardInfo currentHeader) {
		this.currentHeader = currentHeader;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setHeaders(List<CardInfo> headers) {
		this.headers = headers;
	}

	/**
	 * Get the parsed headers
	 */
	public List<CardInfo> getHeaders(){
		return headers;
	}
	
	/**
	 * Parse the xml and return the parsed headers
	 */
	public List<CardInfo> parse(String xml) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xr = parser.getXMLReader();
			// The reader always fills the static instance, whichever object parse was called on.
			xr.setContentHandler(instance);
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			InputSource istr = new InputSource(is);
			xr.parse(istr);
           
			// The headers are read back from that same shared instance.
			PageResultParser instance = getInstance();
			return instance.getHeaders();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void setCurrentItem(CardInfo currentItem) {
		this.currentItem = currentItem;
	}

	public void setItems(List<CardInfo> items) {
		this.items = items;
	}

	public CardInfo getCurrentHeader() {
		return this.currentHeader;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		Log.i("TAG", "---");
		if(currentTag != null){
			// Appending and then storing the full buffer leaves each field with the complete text
			// even when it arrives in chunks. For example, currPage split as "1" and "2" ends as
			// cardNo "12".
			currentText.append(ch, start, length);
			String result = currentText.toString();
			
			if (currentTag.equals("succeed")) {
				currentHeader.setHolderName(result);
			} else if (currentTag.equals("errCode")) {
				currentHeader.setIdNo(result);
			} else if (currentTag.equals("errMsg")) {
				currentHeader.setPhone(result);
			}else if (currentTag.equals("currPage")) {
				currentHeader.setCardNo(result);
			}else if (currentTag.equals("totalPage")) {
				currentHeader.setCardType(result);
			}else if (currentTag.equals("nextPageFlag")) {
				currentHeader.setBankName(result);
			}
			}
		}

	public CardInfo getCurrentItem() {
		return currentItem;
	}

	/**
	 * Get the parsed item list 
	 */
	public List<CardInfo> getItems() {
		return items;
	}

	@Override
	public void endDocument() throws SAXException {
		Log.i("TAG", "---");
	}

	@Override
	public void endElement(String uri, String localName, String name)
	throws SAXException {
		if(name.equals("header")) {
			headers.add(currentHeader);
		} 
		
		currentTag = null;
	}

	public String getCurrentTag() {
		return currentTag;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		// A new list for each document, so a list returned by an earlier parse keeps its headers.
		headers = new ArrayList<CardInfo>();
		
		if(!items.isEmpty()) {
			items.clear();
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		currentTag = name;
		currentText.setLength(0);
		if (name.equals("header")) {
			currentHeader = new CardInfo();
		}
		if (name.equals("item")) {
			currentItem = new CardInfo();
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("recKey".equals(attributes.getQName(i))) {
					Log.i("TAG", "id="+ attributes.getValue(i));
					currentItem.setValidThru(attributes.getValue(i));
				} else if ("recExt".equals(attributes.getQName(i))) {
					currentItem.setCvv(attributes.getValue(i));
					
				}
			}
			// The item is added at its start tag, so it is listed even when its element has no
			// body.
			items.add(currentItem);
		}
	}

}
