/*
 * Turns an XML string into a list of AccountInfo2 beans with SAX, one bean per header element.
 * parse builds a new AccountParser for every call and registers it as the content handler, so
 * calls never share handler fields. startDocument creates the list, and startElement opens a bean
 * at each header and records the tag. characters copies the text of known tags into the open bean,
 * and endElement files the bean when its header closes. Any exception, including the
 * NullPointerException from a null xml, is printed and parse returns null.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.AccountInfo2;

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

public class AccountParser extends DefaultHandler {
	/**
	 * parse never registers this instance as a handler, so its list and bean fields stay null
	 * unless they are set through the setters.
	 */
	private static final AccountParser instance = new AccountParser();

	public static AccountParser getInstance() {
		return instance;
	}

	private List<AccountInfo2> accounts = null;

	private AccountInfo2 currentAccount = null;

	private String currentTag = null;

	/**
	 * Text of the element now open; startElement empties it so each element's value starts from
	 * nothing.
	 */
	private final StringBuilder currentText = new StringBuilder();

	public void setCurrentAccount(AccountInfo2 currentAccount) {
		this.currentAccount = currentAccount;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setAccounts(List<AccountInfo2> accounts) {
		this.accounts = accounts;
	}

	public List<AccountInfo2> getAccounts() {
		return this.accounts;
	}

	/**
	 * result is assigned only after a complete parse, so any exception leaves it null.
	 * String.getBytes encodes the input with the platform default charset before the parser reads
	 * it back.
	 */
	public List<AccountInfo2> parse(String xml) {
		List<AccountInfo2> result = null;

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
			AccountParser instance = new AccountParser();
			xmlReader.setContentHandler(instance);

			ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bis);
			xmlReader.parse(inputSource);

			result = instance.getAccounts();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public AccountInfo2 getCurrentAccount() {
		return this.currentAccount;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// endElement clears currentTag, so text between a closing tag and the next opening tag,
		// such as whitespace, is dropped here.
		if (this.currentTag == null) {
			return;
		}

		// Chunks are appended, so a value that SAX splits is stored whole.
		currentText.append(ch, start, length);
		String text = currentText.toString();

		// Each setter call gets the whole text so far, so the last call for an element leaves the
		// full value: chunks "10" and "0.50" give setAccountMoney("10") and then
		// setAccountMoney("100.50"). A known tag before any header throws NullPointerException on
		// the null bean, and parse returns null.
		if (currentTag.equals("succeed")) {
			currentAccount.setSucceed(text);
		} else if (currentTag.equals("errCode")) {
			currentAccount.setErrCode(text);
		} else if (currentTag.equals("errMsg")) {
			currentAccount.setErrMsg(text);
		} else if (currentTag.equals("mobile")) {
			currentAccount.setMobile(text);
		} else if (currentTag.equals("accountMoney")) {
			currentAccount.setAccountMoney(text);
		} else if (currentTag.equals("bonusMoney")) {
			currentAccount.setBonusMoney(text);
		} else if (currentTag.equals("giftMoney")) {
			currentAccount.setGiftMoney(text);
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
			// A bean enters the list only when its header closes. Fields that appear after that
			// still write into the same bean, which is already in the list.
			accounts.add(currentAccount);
		}

		if (qName.equals("body")) {

		}

		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Each document gets a new list, so each parse returns its own list.
		accounts = new ArrayList<AccountInfo2>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("header")) {
			// The header element's own text matches no field and is ignored.
			currentAccount = new AccountInfo2();
		}

		this.currentTag = qName;
		currentText.setLength(0);
	}
}
