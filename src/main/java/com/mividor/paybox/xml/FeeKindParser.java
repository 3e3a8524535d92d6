/*
 * Turns an XML string into a list of OrderItem objects, one per fee_kind element, through a SAX
 * handler. Each parse call builds a fresh handler. startDocument makes the list, startElement
 * opens a new item on fee_kind and empties the text buffer, characters copies the open tag's text
 * into the current item, and endElement appends a finished fee_kind and clears the tag. Any parse
 * failure prints the stack trace and returns null.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.mividor.paybox.bean.OrderItem;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FeeKindParser extends DefaultHandler {

	private static FeeKindParser instance = null;

	public static FeeKindParser getInstance() {
		if (instance == null) {
			instance = new FeeKindParser();
		}
		return instance;
	}

	private OrderItem currentFeeKind;
	private List<OrderItem> feeKinds;
	private String currentTag;
	private final StringBuilder currentText = new StringBuilder();

	public void setCurrentFeeKind(OrderItem currentFeeKind) {
		this.currentFeeKind = currentFeeKind;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setFeeKinds(List<OrderItem> feeKinds) {
		this.feeKinds = feeKinds;
	}

	public List<OrderItem> getFeeKinds(){
		return feeKinds;
	}

	public List<OrderItem> parse(String xml) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// The results are collected by this new handler, so the fields of the shared instance
			// are not touched by parsing.
			FeeKindParser instance = new FeeKindParser();
			xr.setContentHandler(instance);
			// The string is encoded with the platform default charset before the parser reads it.
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			InputSource istr = new InputSource(is);
			xr.parse(istr);

			return instance.getFeeKinds();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public OrderItem getCurrentFeeKind() {
		return currentFeeKind;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(currentTag != null){
			// Text can arrive in several chunks, and each chunk re-sets the field with the whole
			// buffer. For example, a rate split into "1." and "5" stores "1." and then "1.5". Note
			// the mapping: fee_kind_code goes to itemName and fee_kind_name to itemCode.
			currentText.append(ch, start, length);
			String result = currentText.toString();
			if (currentTag.equals("fee_kind_code")) {
				currentFeeKind.setItemName(result);
			} else if (currentTag.equals("fee_kind_name")) {
				currentFeeKind.setItemCode(result);
			} else if (currentTag.equals("fee_kind_rate")) {
				currentFeeKind.setQuantity(result);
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
		if(name.equals("fee_kind")) {
			feeKinds.add(currentFeeKind);
		}
		// With the tag cleared, whitespace between a closing tag and the next start tag is ignored
		// by characters.
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		feeKinds = new ArrayList<OrderItem>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		if (name.equals("fee_kind")) {
			currentFeeKind = new OrderItem();
		}
		
		currentText.setLength(0);
		currentTag = name;
	}

}
