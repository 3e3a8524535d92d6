/*
 * Parses a trade-detail XML reply into one TradeDetail and also stores it in the session map from
 * SessionHolder under "tradeDetailInfo". parse registers the shared instance as handler.
 * startDocument makes a new TradeDetail, startElement records the tag and clears the text buffer,
 * characters trims the accumulated text and passes it to the setter matching the tag, and
 * endDocument publishes the object. Header and body get no special handling, so every matching tag
 * anywhere in the document writes to the same object. All callers share the singleton's fields, so
 * two parses at once would write into the same detail.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.TradeDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.Validator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TradeDetailParser extends DefaultHandler
{
	/**
	 * startDocument replaces this at each document start; parse returns it and endDocument stores
	 * it in the session.
	 */
	private TradeDetail detail;
	private String currentTag;
	/**
	 * Accumulates one element's split text; it is emptied at each start tag.
	 */
	private final StringBuilder text = new StringBuilder();

	private static final TradeDetailParser instance = new TradeDetailParser();

	public static TradeDetailParser getInstance()
	{
		return instance;
	}

	public void setCurrentTag(String currentTag)
	{
		this.currentTag = currentTag;
	}

	/**
	 * Returns this object's detail field, which the callbacks fill only when this object is the
	 * shared instance. If parsing throws, the exception is printed and whatever detail holds is
	 * returned. That may be a partly filled object or one left from an earlier parse.
	 */
	public TradeDetail parse(String xml)
	{
		try
		{
			// 1.创建SAX解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();

			// 2.创建SAX解析器
			SAXParser parser = factory.newSAXParser();

			// 3.获取xml的读取>获取Content处理器
			XMLReader reader = parser.getXMLReader();

			// 不加载外部实体
			reader.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					// External DTDs and entities resolve to empty input and add no text.
					return new InputSource(new StringReader(""));
				}
			});

			// 4.设置内容处理器
			reader.setContentHandler(instance);

			// 5.解析xml
			InputStream is = new ByteArrayInputStream(xml.getBytes());

			InputSource source = new InputSource(is);
			// Callbacks, including endDocument, run inside this call, so a document read to its
			// end is already in the session when parse returns.
			reader.parse(source);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return detail;
	}

	public String getCurrentTag()
	{
		return this.currentTag;
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (currentTag != null)
		{
			text.append(ch, start, length);
			String value = text.toString();
			// Leading and trailing whitespace is stripped from the whole buffer, so chunks " 1"
			// and "2 " set "1" and then "12".
			if (value != null)
				value = value.trim();
			// Text that Validator.isEmpty accepts after trimming is not stored, so a
			// whitespace-only chunk leaves the field as it was.
			if (Validator.isEmpty(value))
				return;

			// Since all tags share one detail, each field keeps the value from the last matching
			// element in the document.
			if (currentTag.equals("succeed"))
				detail.setSucceed(value);
			else if (currentTag.equals("errCode"))
				detail.setErrCode(value);
			else if (currentTag.equals("errMsg"))
				detail.setErrMsg(value);
			else if (currentTag.equals("merchant_no"))
				detail.setMerchantNo(value);
			else if (currentTag.equals("terminal_no"))
				detail.setTerminalNo(value);
			else if (currentTag.equals("serial_no"))
				detail.setSerialNo(value);
			else if (currentTag.equals("account_no"))
				detail.setAccountNo(value);
			else if (currentTag.equals("card_type"))
				detail.setCardType(value);
			else if (currentTag.equals("currency_type"))
				detail.setCurrencyType(value);
			else if (currentTag.equals("trans_amount"))
				detail.setTransAmount(value);
			else if (currentTag.equals("trans_type"))
				detail.setTransType(value);
			else if (currentTag.equals("trans_type_name"))
				detail.setTransTypeName(value);
			else if (currentTag.equals("trans_status"))
				detail.setTransStatus(value);
			else if (currentTag.equals("trans_status_name"))
				detail.setTransStatusName(value);
			else if (currentTag.equals("merchant_fee"))
				detail.setMerchantFee(value);
			else if (currentTag.equals("merchant_rate"))
				detail.setMerchantRate(value);
			else if (currentTag.equals("acq_merchant_fee"))
				detail.setAcqMerchantFee(value);
			else if (currentTag.equals("acq_merchant_rate"))
				detail.setAcqMerchantRate(value);
			else if (currentTag.equals("acq_settle_date"))
				detail.setAcqSettleDate(value);
			else if (currentTag.equals("merchant_settle_date"))
				detail.setMerchantSettleDate(value);
			else if (currentTag.equals("create_time"))
				detail.setCreateTime(value);
			else if (currentTag.equals("settle_status"))
				detail.setSettleStatus(value);
			else if (currentTag.equals("settle_status_name"))
				detail.setSettleStatusName(value);
			else if (currentTag.equals("settle_time"))
				detail.setSettleTime(value);
			else if (currentTag.equals("sign_img"))
				detail.setSignImg(value);
			else if (currentTag.equals("trans_id"))
				detail.setTransId(value);
		}
	}

	public void endDocument() throws SAXException
	{
		// This runs on every parse that reaches the document end and replaces the previous entry
		// under this key.
		SessionHolder.getInstance().getSession().put("tradeDetailInfo", detail);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("header"))
		{

		}

		if (qName.equals("body"))
		{

		}

		// Text after an end tag is dropped because no tag is current.
		currentTag = null;
	}

	public void startDocument() throws SAXException
	{
		super.startDocument();

		// A new object per document means detail objects returned earlier are not changed by later
		// parses.
		detail = new TradeDetail();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("header"))
		{

		}

		currentTag = qName;
		// Clearing the buffer here keeps one element's text out of the next.
		text.setLength(0);
	}
}
