/*
 * Turns an XML string into a list of UrlInfo beans with SAX, one bean per header element. parse
 * builds a new UrlParser for every call and registers it as the content handler, so calls do not
 * share handler fields. startElement opens a bean at each header and empties the url buffer.
 * characters sets status fields and builds the url, and endElement files the bean when its header
 * closes. Any exception is printed and parse returns null.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.UrlInfo;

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

public class UrlParser extends DefaultHandler {
	/**
	 * parse never registers this instance as a handler, so its fields stay null unless they are
	 * set through the setters.
	 */
	private static final UrlParser instance = new UrlParser();

	public static UrlParser getInstance() {
		return instance;
	}

	private List<UrlInfo> urls = null;

	private UrlInfo currentUrl = null;

	private String currentTag = null;

	/**
	 * Collects only the url element's text; startElement empties it at every opening tag.
	 */
	private final StringBuilder urlText = new StringBuilder();

	public void setCurrentUrl(UrlInfo currentUrl) {
		this.currentUrl = currentUrl;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setUrls(List<UrlInfo> urls) {
		this.urls = urls;
	}

	public List<UrlInfo> getUrls() {
		return this.urls;
	}

	public List<UrlInfo> parse(String xml) {
		// result is assigned only after a complete parse, so any exception, including one from a
		// null xml or from getBytes with the default charset, leaves it null.
		List<UrlInfo> result = null;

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
			UrlParser instance = new UrlParser();
			xmlReader.setContentHandler(instance);

			ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bis);
			xmlReader.parse(inputSource);

			result = instance.getUrls();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public UrlInfo getCurrentUrl() {
		return this.currentUrl;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// endElement clears the tag, so text between elements, such as whitespace after a closing
		// tag, is ignored.
		if (this.currentTag == null) {
			return;
		}

		// Other fields are set per chunk; url text is gathered across the chunks SAX delivers.
		String text = new String(ch, start, length);

		if (currentTag.equals("succeed")) {
			currentUrl.setSucceed(text);
		} else if (currentTag.equals("errCode")) {
			currentUrl.setErrCode(text);
		} else if (currentTag.equals("errMsg")) {
			currentUrl.setErrMsg(text);
		} else if (currentTag.equals("url")) {
			// Chunks "ab" and then "cd" give setUrl("ab") and then setUrl("abcd"), so the last
			// call leaves the whole url.
			urlText.append(ch, start, length);
			currentUrl.setUrl(urlText.toString());
		}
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
		if (qName.equals("header")) {
			// The bean joins the list only when its header closes; later fields outside a header
			// still write into this bean.
			urls.add(currentUrl);
		}

		if (qName.equals("body")) {

		}

		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document, so each parse returns its own list.
		urls = new ArrayList<UrlInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("header")) {
			// The fresh handler starts with no bean, so a known field before the first header
			// throws NullPointerException, and parse returns null.
			currentUrl = new UrlInfo();
		}

		this.currentTag = qName;
		urlText.setLength(0);
	}
}
