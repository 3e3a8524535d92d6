/*
 * Reads a payment result into a map of strings, keeping only the text of tradeId, succeed, errCode
 * and errMsg. parseValues hands the lazily created shared instance to the reader. Called through
 * getInstance, it returns the map that instance has just filled. Any exception is swallowed, and
 * the method then returns whatever map the object holds.
 */
package com.mividor.paybox.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser of payment result
 *
 */
public class TradeResultParser2 extends DefaultHandler {

	private static TradeResultParser2 instance;

	/**
	 * The values of the latest answer; a new map for each document.
	 */
	private Map<String, String> values = new HashMap<String, String>();
	
	private String currentTag = null;
	private String scratchA;
	private String scratchB;
	/**
	 * True once the open element has delivered its first chunk of text, so that later chunks are
	 * joined to the stored value.
	 */
	private boolean textStarted = false;
	
	public static TradeResultParser2 getInstance(){
		if(instance == null ){
			instance = new TradeResultParser2();
		}
		return instance;
	}
	
	public Map<String, String> parseValues(String xml){
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
 
			XMLReader xr = parser.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(instance);
			InputSource istr = new InputSource(new StringReader(xml));
			xr.parse(istr);

		} catch (Exception e) {
			
		}
		return values;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(currentTag != null){
			String result = new String(ch, start, length);
			if (textStarted) {
				// For example, errMsg text split into "Card " and "declined" first stores "Card ",
				// then reads it back and stores "Card declined".
				result = values.get(currentTag) + result;
			}
			textStarted = true;
			if (currentTag.equals("tradeId")) {
				values.put("tradeId", result);
			}else if (currentTag.equals("succeed")) {
				values.put("succeed", result);
			} else if (currentTag.equals("errCode")) {
				values.put("errCode", result);
			} else if (currentTag.equals("errMsg")) {
				values.put("errMsg", result);
			}
			
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String name)
	throws SAXException {
		
    	// With the tag cleared, whitespace after a closing tag is ignored. textStarted is reset
    	// only at the next start tag.
    	currentTag = null;
    }

	@Override
	public void startDocument() throws SAXException {
		values = new HashMap<String, String>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if(localName.equals("header")) {
			
		}
		
		currentTag = name;
		textStarted = false;
	}
	
}
