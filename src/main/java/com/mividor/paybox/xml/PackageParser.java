/*
 * Reads a package response into PackageInfo beans with SAX and returns only the one opened last.
 * parse registers the static shared instance as the handler and reads that instance's current
 * bean, so all calls share the handler's fields. startDocument creates a new list and clears the
 * current bean, and startElement opens a bean at each package and resets the text. characters
 * gathers text, and endElement writes it into the field the closing tag names. Each closing header
 * adds the current bean to a list that getPackages returns and parse does not.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.PackageInfo;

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

public class PackageParser extends DefaultHandler {
	private static final PackageParser instance = new PackageParser();

	public static PackageParser getInstance() {
		return instance;
	}

	private List<PackageInfo> packages = null;

	private PackageInfo currentPackage = null;

	private String currentTag = null;

	/**
	 * Text gathered since the last opening tag; startElement resets it to an empty string.
	 */
	private String text;

	public void setCurrentPackage(PackageInfo currentPackage) {
		this.currentPackage = currentPackage;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setPackages(List<PackageInfo> packages) {
		this.packages = packages;
	}

	/**
	 * Returns the last package opened, or null when parsing throws, including on a null xml.
	 * currentPackage is reset at the start of each document, so XML with no package element
	 * returns null.
	 */
	public PackageInfo parse(String xml) {
		PackageInfo packageInfo = null;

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
			xmlReader.setContentHandler(instance);

			// String.getBytes uses the platform default charset before the parser decodes the
			// bytes.
			ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bis);
			xmlReader.parse(inputSource);

			packageInfo = instance.getCurrentPackage();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageInfo;
	}

	public List<PackageInfo> getPackages() {
		return this.packages;
	}

	public PackageInfo getCurrentPackage() {
		return this.currentPackage;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (this.currentTag == null) {
			return;
		}

		String temp = new String(ch, start, length);
		// Concatenation keeps together the chunks that SAX splits, so each field gets the whole
		// value once, when its element closes.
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
		// <title>Plan</title> calls setTitle("Plan") on the bean opened by the latest package. A
		// field before any package throws NullPointerException, and parse returns null.
		if (qName.equals("succeed")) {
			currentPackage.setSucceed(text);
		} else if (qName.equals("errCode")) {
			currentPackage.setErrCode(text);
		} else if (qName.equals("errMsg")) {
			currentPackage.setErrMsg(text);
		} else if (qName.equals("title")) {
			currentPackage.setTitle(text);
		}

		if (qName.equals("header")) {
			// When a header closes, the list gets whichever bean is open at that moment. That is
			// null if no package has opened yet, and ArrayList accepts it. If no new package
			// opened in between, a later header adds the same bean again.
			packages.add(currentPackage);
		}

		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		packages = new ArrayList<PackageInfo>();
		currentPackage = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("package")) {
			currentPackage = new PackageInfo();
		}

		this.currentTag = qName;
		text = new String();
	}
}
