/*
 * Parses an order detail reply with SAX into one RequestParams, writing each known element's text
 * into a fixed setter. parse creates a result, startDocument replaces it with a new one,
 * startElement names the open element and clears its text, characters appends and stores the text,
 * and endElement closes the element. The result and text live in fields of the single shared
 * instance, so parses must not overlap. Each call returns a new object.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.RequestParams;

public class OrderDetailParser extends DefaultHandler {

	/**
	 * Created eagerly, and parse registers this instance as the handler, so the returned result
	 * belongs to this object only when parse is called through getInstance.
	 */
	private static final OrderDetailParser instance = new OrderDetailParser();

	public static OrderDetailParser getInstance() {
		return instance;
	}

	private String currentTag;

	/**
	 * Text of the open element so far; it is reset at each start tag and kept across end tags.
	 */
	private String text;

	RequestParams result;

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public String getCurrentTag() {
		return currentTag;
	}

	public RequestParams parse(String xml) {
		// Without this, a failure before startDocument would return the previous call's result.
		result = new RequestParams();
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
			// The string's characters are read directly, so no byte decoding is involved.
			InputSource is = new InputSource(new StringReader(xml));
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions are swallowed. After a failure this returns the partly filled object, or an
		// empty one when startDocument was not reached.
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.currentTag != null) {
			// For example, chunks 12 and 50 under mc_price call setSvcStatus with 12 and then with
			// 1250.
			text = (text == null ? "" : text) + new String(ch, start, length);
			String str = text;
			// Tags map to setters by branch, not by name. For example, mc_order_id goes to
			// setSvcType and regular_unit goes to setRiskLevel. A repeated tag keeps the last
			// value written, and chunked text is joined.
			if (this.currentTag.equals("succeed")) {
				result.setSvcId(str);
			} else if (this.currentTag.equals("errCode")) {
				result.setSvcName(str);
			} else if (this.currentTag.equals("errMsg")) {	
				result.setSvcVersion(str);						
			} else if (this.currentTag.equals("mc_order_id")) {
				result.setSvcType(str);				
			} else if (this.currentTag.equals("mc_price")) {
				result.setSvcStatus(str);				
			} else if (this.currentTag.equals("mc_marke")) {
				result.setSvcOwner(str);				
			} else if (this.currentTag.equals("mc_recharge_time")) {
				result.setSvcUrl(str);				
			} else if (this.currentTag.equals("mc_status")) {
				result.setSvcTimeout(str);				
			} else if (this.currentTag.equals("mc_pay_time")) {
				result.setReqTime(str);				
			} else if (this.currentTag.equals("mc_pay_status")) {
				result.setReqSeq(str);				
			} else if (this.currentTag.equals("mc_mobile")) {
				result.setRespCode(str);			
			} else if (this.currentTag.equals("mc_amount")) {
				result.setRespMsg(str);		
			} else if (this.currentTag.equals("mc_status_name")) {
				result.setReqDate(str);	
			} else if (this.currentTag.equals("mc_pay_status_name")) {
				result.setReqId(str);	
			}  else if (this.currentTag.equals("dynamic_status")) {
				result.setSceneCode(str);	
			} else if (this.currentTag.equals("dynamic_op_time")) {
				result.setSceneName(str);	
			} else if (this.currentTag.equals("dynamic_money")) {
				result.setSceneTag(str);	
			} else if (this.currentTag.equals("regular_purchase_amount")) {
				result.setSignAlg(str);
			} else if (this.currentTag.equals("regular_order_id")) {
				result.setSignKey(str);	
			} else if (this.currentTag.equals("regular_req_time")) {
				result.setCertNo(str);	
			} else if ("regular_state".equals(this.currentTag)) {
				result.setEncKey(str);	
			} else if ("regular_expect_pay_back".equals(this.currentTag)) {
				result.setExtraInfo(str);	
			} else if ("regular_actual_pay_back".equals(this.currentTag)) {
				result.setAttachment(str);	
			} else if ("regular_limited".equals(this.currentTag)) {
				result.setRiskFlag(str);	
			}  else if ("regular_unit".equals(this.currentTag)) {
				result.setRiskLevel(str);	
			} 
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text that follows is not stored, such as whitespace between elements or text after a
		// nested child.
		currentTag = null;

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Replaces the object made in parse; this one is what parse returns.
		this.result = new RequestParams();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentTag = qName;
		// Clearing text here keeps each element's value separate from the previous element's text.
		text = null;
	}

}
