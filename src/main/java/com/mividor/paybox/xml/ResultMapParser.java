/*
 * Collects a few values from a reply into a map keyed by tag name. parse replaces the map,
 * registers the shared instance as content handler and returns the map. characters stores the text
 * of the tradeId, succeed, errCode, errMsg and is_exist elements and ignores every other tag.
 * lastName and lastValue join split text chunks of one element, and startElement resets them so
 * that separate elements are never merged.
 */
package com.mividor.paybox.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResultMapParser extends DefaultHandler
{
	/**
	 * getInstance creates this lazily, and parse registers this field as the handler.
	 */
	private static ResultMapParser instance;

	private String currentTag;
	/**
	 * Replaced at the start of every parse, so keys never mix between documents.
	 */
	private Map<String, String> values = new HashMap<String, String>();
	/**
	 * Holds the text built so far for the element named in lastName; together they join the chunks
	 * of one element.
	 */
	private String lastValue;
	private String lastName;

	public static ResultMapParser getInstance()
	{
		if (instance == null)
			instance = new ResultMapParser();
		return instance;
	}

	/**
	 * Returns a new map on every call, so keys from earlier parses do not carry over.
	 * A document that fails to parse gives an empty map, not the part
	 * collected before the failure. Since the handler is the shared instance, call this after getInstance().
	 */
	public Map<String, String> parse(String xml)
	{
		values = new HashMap<String, String>();
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不加载外部实体
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			xr.setContentHandler(instance);
			// The string is read as characters, so no byte encoding is involved.
			xr.parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			values = new HashMap<String, String>();
		}

		return values;
	}

	public void startDocument() throws SAXException
	{
		super.startDocument();
	}

	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("header"))
		{

		}

		currentTag = qName;
		// Because of this reset, two adjacent elements with the same name, such as two errMsg
		// elements, are not concatenated; the later one's text overwrites the key.
		lastName = null;
		lastValue = null;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Text after an end tag is skipped because no tag is current.
		currentTag = null;
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (currentTag != null)
		{
			String value = new String(ch, start, length);
			// Joins a continuation chunk to the earlier text. For example, errMsg chunks "time"
			// and "out" store "time" and then "timeout".
			if (currentTag.equals(lastName))
				value = lastValue + value;
			lastName = currentTag;
			lastValue = value;

			if (currentTag.equals("tradeId"))
				values.put("tradeId", value);
			else if (currentTag.equals("succeed"))
				values.put("succeed", value);
			else if (currentTag.equals("errCode"))
				values.put("errCode", value);
			else if (currentTag.equals("errMsg"))
				values.put("errMsg", value);
			else if (currentTag.equals("is_exist"))
				values.put("is_exist", value);
		}

	}

}
