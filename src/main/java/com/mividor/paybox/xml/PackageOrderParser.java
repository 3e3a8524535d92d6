/*
 * Parses a package order reply with SAX into one RequestParams, writing the text of each known
 * element into a fixed setter. For example, package_order_id goes to setSvcType and package_amount
 * goes to setRespMsg. startDocument creates the result, startElement names the open element and
 * empties the text buffer, characters appends and stores, and endElement closes the element. All
 * of this lives in the shared instance's fields, so parses must not overlap.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.RequestParams;

public class PackageOrderParser extends DefaultHandler {

	private static final PackageOrderParser instance = new PackageOrderParser();

	public static PackageOrderParser getInstance() {
		return instance;
	}

	private String currentTag;
	/**
	 * One buffer is reused for every element. It is emptied at each start tag so that values never
	 * run together.
	 */
	private final StringBuilder currentText = new StringBuilder();

	private String text;

	RequestParams result;

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public RequestParams parse(String xml) {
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
			// getBytes encodes in the platform default charset while the parser decodes by the XML
			// declaration or as UTF-8, so the two must match for non-ASCII text.
			ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
			InputSource is = new InputSource(in);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		// Exceptions are only logged here. If parsing fails, this returns null.
		return result;
	}

	public String getCurrentTag() {
		return currentTag;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.currentTag != null) {
			currentText.append(ch, start, length);
			// For example, chunks 13 and 8 under package_mobile call setRespCode with 13, then
			// with 138.
			String str = currentText.toString();
			// Text delivered in several chunks is joined before it is stored.
			if (this.currentTag.equals("succeed")) {
				result.setSvcId(str);
			} else if (this.currentTag.equals("errCode")) {
				result.setSvcName(str);
			} else if (this.currentTag.equals("errMsg")) {	
				result.setSvcVersion(str);						
			} else if (this.currentTag.equals("package_order_id")) {
				result.setSvcType(str);				
			} else if (this.currentTag.equals("package_pakcage_id")) {
				result.setSvcStatus(str);				
			} else if (this.currentTag.equals("package_has_reverse")) {
				result.setSvcOwner(str);				
			} else if (this.currentTag.equals("package_pakcage_id")) {
				result.setSvcUrl(str);				
			} else if (this.currentTag.equals("package_code")) {
				result.setSvcTimeout(str);				
			} else if (this.currentTag.equals("package_trans_req_date")) {
				result.setReqTime(str);				
			} else if (this.currentTag.equals("package_mobile")) {
				result.setRespCode(str);			
			} else if (this.currentTag.equals("package_amount")) {
				result.setRespMsg(str);		
			} 			
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text after this is not stored, such as whitespace or text following a nested child's end
		// tag.
		currentTag = null;

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Each parse that reaches the document start gets a new object, so a result handed out
		// earlier is not changed by later parses.
		result = new RequestParams();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentTag = qName;
		currentText.setLength(0);
	}

}
