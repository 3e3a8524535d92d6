/*
 * Reads an XML string into a list of BankInfo objects, one per header element, with a fresh SAX
 * handler for each parse call. External general and parameter entities are switched off on the
 * reader before parsing. Inside a header, the text of succeed, errCode and errMsg is stored as
 * bankCode, bankName and branchName. The header is appended to the list when its element closes,
 * and a failure prints the stack trace and returns null.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.mividor.paybox.bean.BankInfo;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser for bank info
 *
 */
public class HeaderParser extends DefaultHandler {

	/**
	 * Created when the class loads, so getInstance always returns this same object.
	 */
	private static final HeaderParser instance = new HeaderParser();
	
	private BankInfo currentHeader;
	private List<BankInfo> headers;
	private String currentTag; // Current parsed tag 
	private final StringBuilder currentText = new StringBuilder();

	public static HeaderParser getInstance() {
		return instance;
	}

	public void setCurrentHeader(BankInfo currentHeader) {
		this.currentHeader = currentHeader;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setHeaders(List<BankInfo> headers) {
		this.headers = headers;
	}

	public List<BankInfo> getHeaders(){
		return headers;
	}
		
	public List<BankInfo> parse(String xml) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xr = parser.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The results come from this new handler, so the list held by the shared instance
			// stays as it was.
			HeaderParser instance = new HeaderParser();
			xr.setContentHandler(instance);
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			InputSource istr = new InputSource(is);
			xr.parse(istr);
           
			return instance.getHeaders();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public BankInfo getCurrentHeader() {
		return currentHeader;
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(currentTag != null){
			// Appending to the buffer and storing the whole of it keeps the complete text when the
			// parser delivers it in chunks.
			currentText.append(ch, start, length);
			String result = currentText.toString();
			
			if (currentTag.equals("succeed")) {
				currentHeader.setBankCode(result);
				
			} else if (currentTag.equals("errCode")) {
				
				currentHeader.setBankName(result);
				
			} else if (currentTag.equals("errMsg")) {
				currentHeader.setBranchName(result);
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
		if(name.equals("body")) {
		
		} 
		
		// Resetting the tag after each close stops the text that follows a closing tag from
		// reaching the previous element's field.
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		headers = new ArrayList<BankInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (name.equals("header")) {
			currentHeader = new BankInfo();
		}
		
		currentTag = name;
		currentText.setLength(0);
	}

}
