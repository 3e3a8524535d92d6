/*
 * Parses a package status reply with SAX into one AccountInfo, writing the text of each known
 * element into a fixed setter. For example, order_id goes to setExpiryDate and amount goes to
 * setEmail. startDocument clears the result, a package element creates it, startElement names the
 * open element and empties the text, characters appends and stores, and endElement closes the
 * element. The result and text live in the shared instance's fields, so parses must not overlap.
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

import com.mividor.paybox.bean.AccountInfo;

public class PackageStatusParser extends DefaultHandler {

	private static final PackageStatusParser instance = new PackageStatusParser();

	public static PackageStatusParser getInstance() {
		return instance;
	}

	private String currentTag;

	private String text;

	/**
	 * Null until a package element opens; this is the object parse returns.
	 */
	private AccountInfo result;

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public AccountInfo parse(String xml) {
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
			// getBytes uses the platform default charset, and the parser decodes by the XML
			// declaration or as UTF-8, so non-ASCII text needs the two to match.
			ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
			InputSource is = new InputSource(in);
			xr.parse(is);

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		// Exceptions are swallowed. After a failure this returns null.
		return result;
	}

	public String getCurrentTag() {
		return currentTag;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.currentTag != null) {
			// text starts as an empty string at each start tag. For example, chunks 5 and 0 under
			// price call setCvv with 5, then with 50.
			text = text + new String(ch, start, length);
			String str = text;
			// Tags map to AccountInfo setters by branch, not by name. Other elements, such as
			// package itself, are ignored.
			if (this.currentTag.equals("succeed")) {
				this.result.setCardNo(str);
			} else if (this.currentTag.equals("trade_status")) {
				this.result.setHolderName(str);
			} else if (this.currentTag.equals("errMsg")) {
				this.result.setBankName(str);
			} else if (this.currentTag.equals("errCode")) {
				this.result.setCardType(str);
			} else if (this.currentTag.equals("order_id")) {
				this.result.setExpiryDate(str);
			} else if (this.currentTag.equals("price")) {
				this.result.setCvv(str);
			} else if (this.currentTag.equals("marke")) {
				this.result.setPhone(str);
			} else if (this.currentTag.equals("recharge_time")) {
				this.result.setIdNumber(str);
			} else if (this.currentTag.equals("status")) {
				this.result.setAddress(str);
			} else if (this.currentTag.equals("pay_time")) {
				this.result.setProvince(str);
			} else if (this.currentTag.equals("pay_status")) {
				this.result.setCity(str);
			} else if (this.currentTag.equals("mobile")) {
				this.result.setPostCode(str);
			} else if (this.currentTag.equals("amount")) {
				this.result.setEmail(str);
			} else if (this.currentTag.equals("err_code")) {
				this.result.setNickname(str);
			} else if (this.currentTag.equals("err_desc")) {
				this.result.setAvatar(str);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Once this clears the tag, whitespace and text after a nested child's end tag are not
		// stored.
		currentTag = null;

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Because of this, a reply with no package element returns null.
		result = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// result is created only here. Tags read before the first package element throw on null.
		// A second package
		// element replaces the object and drops the fields already read.
		if (qName.equals("package")) {
			result = new AccountInfo();
		}
		currentTag = qName;
		text = new String();
	}

}
