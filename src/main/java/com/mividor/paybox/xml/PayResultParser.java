/*
 * Parses a payment-result XML reply into a list of PayResult objects, one per header element.
 * parse creates a new handler per call and reads the string through a StringReader, so the parser
 * receives characters without any byte conversion. startElement opens a PayResult at each header
 * and empties the text buffer. characters accumulates an element's text and copies it to one of
 * eight setters chosen by tag name. endElement adds the result to trades and clears the current
 * tag.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.PayResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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

public class PayResultParser extends DefaultHandler
{
	private PayResult currentResult;
	private String currentTag;
	/**
	 * Holds one entry per header, in document order; startDocument recreates it.
	 */
	private List<PayResult> trades;
	/**
	 * Accumulates the current element's split text; it is emptied at each start tag.
	 */
	private StringBuilder currentText = new StringBuilder();

	private static final PayResultParser instance = new PayResultParser();

	public static PayResultParser getInstance()
	{
		return instance;
	}

	public void setCurrentResult(PayResult currentResult)
	{
		this.currentResult = currentResult;
	}

	public void setCurrentTag(String currentTag)
	{
		this.currentTag = currentTag;
	}

	public void setTrades(List<PayResult> trades)
	{
		this.trades = trades;
	}

	public List<PayResult> getTrades()
	{
		return this.trades;
	}

	/**
	 * Returns the trades in document order, an empty list when there is no header, or null if
	 * setup, parsing or a callback throws.
	 */
	public List<PayResult> parse(String xml)
	{
		List<PayResult> result = null;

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
					// Every external entity or DTD is replaced by an empty reader.
					return new InputSource(new StringReader(""));
				}
			});

			// 4.设置内容处理器
			PayResultParser handler = new PayResultParser();
			reader.setContentHandler(handler);

			// 5.解析xml
			InputSource source = new InputSource(new StringReader(xml));
			reader.parse(source);

			result = handler.getTrades();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public PayResult getCurrentResult()
	{
		return this.currentResult;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (currentTag != null)
		{
			// The buffer grows over split chunks and the setter is called again each time. With
			// chunks "100" and ".25", amount becomes "100" and then "100.25".
			currentText.append(ch, start, length);
			String value = currentText.toString();

			// Tags are matched exactly and case-sensitively; other names, including header and
			// body, are buffered but not stored.
			if (currentTag.equals("succeed"))
				currentResult.setSucceed(value);
			else if (currentTag.equals("errCode"))
				currentResult.setErrCode(value);
			else if (currentTag.equals("errMsg"))
				currentResult.setErrMsg(value);
			else if (currentTag.equals("orderId"))
				currentResult.setOrderId(value);
			else if (currentTag.equals("tenpayAcc"))
				currentResult.setTenpayAcc(value);
			else if (currentTag.equals("amount"))
				currentResult.setAmount(value);
			else if (currentTag.equals("transTime"))
				currentResult.setTransTime(value);
			else if (currentTag.equals("cardNo"))
				currentResult.setCardNo(value);
		}
	}

	public String getCurrentTag()
	{
		return this.currentTag;
	}

	public void endDocument() throws SAXException
	{

	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("header"))
		{
			// The result remains currentResult after being added, so fields that follow still land
			// in this entry until the next header.
			trades.add(currentResult);
		}

		if (qName.equals("body"))
		{

		}

		// With no current tag, trailing whitespace after an end tag is not appended.
		currentTag = null;
	}

	public void startDocument() throws SAXException
	{
		super.startDocument();

		trades = new ArrayList<PayResult>();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("header"))
		{
			currentResult = new PayResult();
		}

		// Clearing the buffer here keeps one element's text from leaking into the next.
		currentText.setLength(0);
		currentTag = qName;
	}
}
