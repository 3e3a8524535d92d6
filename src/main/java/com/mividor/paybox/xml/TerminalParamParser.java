/*
 * Parses a terminal parameter reply with SAX into a map of up to five values keyed by element
 * name: status fields, a trade id and terminalParam. startDocument makes a new map, startElement
 * names the open element and drops any earlier value for it, characters appends text to that
 * value, and endElement closes the element.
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

public class TerminalParamParser extends DefaultHandler {

	/**
	 * Created on the first getInstance call, and parse registers that instance as the handler.
	 */
	private static TerminalParamParser instance;

	public static TerminalParamParser getInstance() {
		if (instance == null) {
			instance = new TerminalParamParser();
		}
		return instance;
	}

	private String currentTag;


	/**
	 * The values of the latest answer; a new map for each document.
	 */
	private Map<String, String> values = new HashMap<String, String>();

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
			// The StringReader hands over characters directly, so no charset applies. A null xml
			// throws here and yields the empty map.
			xr.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			values = new HashMap<String, String>();
		}
		// Errors are swallowed, so a failed parse yields an empty map.
		return values;
	}	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.currentTag != null) {
			String str = new String(ch, start, length);
			String prev = values.get(this.currentTag);
			if (prev != null) {
				// For example, chunks ab and cd under terminalParam store ab, then abcd.
				str = prev + str;
			}
			if (this.currentTag.equals("tradeId")) {
				values.put("tradeId", str);
			} else if (this.currentTag.equals("succeed")) {
				values.put("succeed", str);
			} else if (this.currentTag.equals("errCode")) {
				values.put("errCode", str);
			} else if (this.currentTag.equals("errMsg")) {
				values.put("errMsg", str);
			} else if (this.currentTag.equals("terminalParam")) {
				values.put("terminalParam", str);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Whitespace and text after a nested child's end tag are not stored.
		currentTag = null;

	}

	@Override
	public void startDocument() throws SAXException {
		values = new HashMap<String, String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("header")) {
		}
		currentTag = qName;
		// Removing the key means a repeated element keeps only its last value rather than joining
		// both.
		values.remove(qName);
	}
}
