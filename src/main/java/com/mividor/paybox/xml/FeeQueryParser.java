/*
 * Parses a fee-query XML reply into a list of FeeResult objects, one per header element. parse
 * builds a new handler for every call, so each document is read into that handler's own fields and
 * the getInstance() object is not touched. startElement opens a FeeResult at each header and
 * clears the text buffer. characters assigns the accumulated text to succeed, errCode, errMsg or
 * fee. endElement appends the result at the header's end and clears the current tag.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.FeeResult;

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

public class FeeQueryParser extends DefaultHandler
{

	private FeeResult currentResult;
	private String currentTag;
	private List<FeeResult> results;
	/**
	 * Holds the current element's text across split chunks; it is cleared at each start tag.
	 */
	private StringBuilder currentText = new StringBuilder();

	private static final FeeQueryParser instance = new FeeQueryParser();

	public static FeeQueryParser getInstance()
	{
		return instance;
	}

	public void setCurrentResult(FeeResult currentResult)
	{
		this.currentResult = currentResult;
	}

	public void setCurrentTag(String currentTag)
	{
		this.currentTag = currentTag;
	}

	public void setResults(List<FeeResult> results)
	{
		this.results = results;
	}

	public List<FeeResult> getResults()
	{
		return this.results;
	}

	/**
	 * Returns the handler's results in document order. The list is empty when the document has no
	 * header, and the return value is null when setup, parsing or a callback throws.
	 */
	public List<FeeResult> parse(String xml)
	{
		List<FeeResult> result = null;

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
					// External DTDs and entities resolve to an empty reader and add no content.
					return new InputSource(new StringReader(""));
				}
			});

			// 4.设置内容处理器
			FeeQueryParser handler = new FeeQueryParser();
			reader.setContentHandler(handler);

			// 5.解析xml
			InputStream is = new ByteArrayInputStream(xml.getBytes());

			InputSource source = new InputSource(is);
			reader.parse(source);

			// The result is read from the local handler, not from this, because only the handler
			// received the callbacks.
			result = handler.getResults();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public FeeResult getCurrentResult()
	{
		return this.currentResult;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (currentTag != null)
		{
			// The whole buffer is set again on every chunk, so the complete text is in place after
			// the last chunk. For example, "3" then ".00" sets fee to "3" and then "3.00".
			currentText.append(ch, start, length);
			String value = currentText.toString();

			// A matching tag before any header start meets a null currentResult, and the resulting
			// exception aborts the parse.
			if (currentTag.equals("succeed"))
				currentResult.setSucceed(value);
			else if (currentTag.equals("errCode"))
				currentResult.setErrCode(value);
			else if (currentTag.equals("errMsg"))
				currentResult.setErrMsg(value);
			else if (currentTag.equals("fee"))
				currentResult.setFee(value);
		}
	}

	public String getCurrentTag()
	{
		return this.currentTag;
	}

	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("header"))
		{
			// The result stays as currentResult, so fields that appear after the header's end
			// still modify this list entry.
			results.add(currentResult);
		}

		if (qName.equals("body"))
		{

		}

		// Text after a closing tag, such as indentation, is ignored because no tag is current.
		currentTag = null;
	}

	public void startDocument() throws SAXException
	{
		super.startDocument();

		// A new list is created per document, so each parse returns its own list.
		results = new ArrayList<FeeResult>();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("header"))
		{
			currentResult = new FeeResult();
		}

		currentTag = qName;
		currentText.setLength(0);
	}
}
