/*
 * Parses a balance-query XML reply into a single BalanceResult, using SAX callbacks on one shared
 * handler instance. parse sets up a reader, registers getInstance() as the content handler, and
 * afterwards reads back that instance's currentResult. startElement opens a new result at each
 * header and empties the text buffer. characters copies the element text into the matching setter,
 * and endElement appends the finished result to results and clears the tag. Every call shares the
 * singleton's fields, so two parses running at once write into the same objects.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.BalanceResult;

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

public class BalanceParser extends DefaultHandler
{
	/**
	 * startDocument does not clear this, so it keeps the object from the last parse until a new
	 * header starts.
	 */
	private BalanceResult currentResult;
	private String currentTag;
	private List<BalanceResult> results;
	/**
	 * Builds up the text of the current element across split characters callbacks; it is emptied
	 * at every start tag.
	 */
	private final StringBuilder currentText = new StringBuilder();

	private static final BalanceParser instance = new BalanceParser();

	public static BalanceParser getInstance()
	{
		return instance;
	}

	public void setCurrentResult(BalanceResult currentResult)
	{
		this.currentResult = currentResult;
	}

	public void setCurrentTag(String currentTag)
	{
		this.currentTag = currentTag;
	}

	public void setResults(List<BalanceResult> results)
	{
		this.results = results;
	}

	/**
	 * Returns the result of the last header in the document, or null if anything throws, since the
	 * read-back is then skipped. A document with no header returns whatever the shared instance
	 * kept from an earlier parse, or null on the first call.
	 */
	public BalanceResult parse(String xml)
	{
		BalanceResult result = null;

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
					// Every external DTD or entity resolves to an empty reader, so such references
					// add no text.
					return new InputSource(new StringReader(""));
				}
			});

			// 4.设置内容处理器
			reader.setContentHandler(BalanceParser.getInstance());

			// 5.解析xml
			InputStream is = new ByteArrayInputStream(xml.getBytes());

			InputSource source = new InputSource(is);
			reader.parse(source);
			
			// The value is read from the singleton rather than from this, because the singleton is
			// the registered handler.
			result = BalanceParser.getInstance().getCurrentResult();
		}
		catch (Exception e)
		{
			// This catches setup errors, malformed XML, and exceptions from callbacks, such as a
			// field tag arriving while currentResult is still null.
			e.printStackTrace();
		}

		return result;
	}

	public List<BalanceResult> getResults()
	{
		return this.results;
	}

	public BalanceResult getCurrentResult()
	{
		return this.currentResult;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (currentTag != null)
		{
			// SAX may deliver one text node in several chunks, and the whole buffer is set again
			// on each chunk. For example, chunks "12" and "0.50" set "12" and then "120.50".
			currentText.append(ch, start, length);
			String value = currentText.toString();

			if (currentTag.equals("succeed"))
			{
				currentResult.setSucceed(value);
			}
			else if (currentTag.equals("errCode"))
			{
				currentResult.setErrCode(value);
			}
			else if (currentTag.equals("errMsg"))
			{
				currentResult.setErrMsg(value);
			}
			else if (currentTag.equals("account_money"))
			{
				currentResult.setAccountMoney(value);
			}
			else if (currentTag.equals("account_available_money"))
			{
				currentResult.setAccountAvailableMoney(value);
			}
			else if (currentTag.equals("account_lock_money"))
			{
				currentResult.setAccountLockMoney(value);
			}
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
			// The object remains currentResult after this, so tags after the header's end still
			// write into the entry already in the list.
			results.add(currentResult);
		}

		if (qName.equals("body"))
		{

		}

		// With no current tag, whitespace after a closing tag is not appended; the buffer itself
		// is reset at the next start tag.
		currentTag = null;
	}

	public void startDocument() throws SAXException
	{
		super.startDocument();

		// A fresh list is made per document, so a list taken from getResults earlier is left
		// unchanged.
		results = new ArrayList<BalanceResult>();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("header"))
		{
			currentResult = new BalanceResult();
		}

		currentTag = qName;
		currentText.setLength(0);

	}
}
