/*
 * Collects one header record and lists of item records on the parser object itself, which is also
 * the SAX handler. After parse returns, header, item and values can be read directly from this
 * instance. Each item record is seeded from its element's attributes. values is never reset, so
 * items from earlier parses on the same object stay in it. On any exception parse prints the trace
 * and returns null.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.mividor.paybox.bean.base.StoreBase;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser that keeps the header values and groups the items by the id of their items element
 *
 */
public class ItemsParser extends DefaultHandler {

	private String currentTag; 
	private final StringBuilder currentText = new StringBuilder();
	/**
	 * Set from the id attribute of the latest items start tag and kept until another items tag
	 * supplies one. It is the key under which each closing item is filed.
	 */
	private String itemsId;
	public static class XmlRecord extends StoreBase {
	}
	public static class ItemMap extends StoreBase {
	}

	public XmlRecord header;
	public XmlRecord item;
	private ItemMap values = new ItemMap();

	public ItemMap getValues() {
		return values;
	}

	/**
	 * Get item list by key
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<XmlRecord> getItems(String key) {
		// The value stored under the key is cast to a list of records without a type check.
		return values != null ? (ArrayList<XmlRecord>) values.get(key) : null;
	}

	public XmlRecord getHeader() {
		return this.header;
	}

	public XmlRecord parse(String xml) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(this);
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			InputSource istr = new InputSource(is);
			xr.parse(istr);

		} catch (Exception e) {
			e.printStackTrace();
			// A failed parse returns null even when a header had already been built.
			header = null;
		}

		return header;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(currentTag != null){
			currentText.append(ch, start, length);
			String result = currentText.toString();
			if(header != null){
				// Text under any open element, item fields included, is stored on the header under
				// that element's name; text before the header opens (layout whitespace) is skipped.
				header.set(currentTag, result);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String name)
	throws SAXException {
		if (name.equals("header")) {
					
		}
		if (name.equals("body")) {
			
		}
		if (name.equals("item")) {
			// The first item for an id creates the list and stores it, and later items with the
			// same id are added to that list. For example, two item elements under items id="a"
			// leave two records under "a".
			ArrayList<XmlRecord> items = (ArrayList<XmlRecord>) values.get(itemsId);
			if (items == null) {
				items = new ArrayList<XmlRecord>();
				items.add(item);
				values.set(itemsId, items);
			} else {
				items.add(item);
			}
		}
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		currentTag = name;
		currentText.setLength(0);
		if(name.equals("header")) {
			
			header = new XmlRecord();
		} 
		
		if(name.equals("items")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					itemsId = attributes.getValue(i);
				} 
			}
		}
		
		if(name.equals("item")) {
			item = new XmlRecord();
			for (int i = 0; i < attributes.getLength(); i++) {
				item.set(attributes.getQName(i), attributes.getValue(i));
			}
		}
	}

}
