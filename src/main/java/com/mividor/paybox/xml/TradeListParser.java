/*
 * Parses a trade-list XML reply into TradeRecord objects, one per header element, and collects
 * each item element's attributes into InvoiceInfo objects. parse makes a namespace-aware reader
 * that also reports prefixed names, registers the shared instance and returns that instance's
 * records. startElement opens a record at each header, clears the text buffer and, for items,
 * fills an InvoiceInfo from the attributes. characters writes the accumulated text into the
 * current record, and endElement adds the record when its header ends. All state lives on the
 * singleton, so getRecords and getItems read the outcome of the most recent parse.
 */
package com.mividor.paybox.xml;

import android.util.Log;

import com.mividor.paybox.bean.InvoiceInfo;
import com.mividor.paybox.bean.TradeRecord;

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

public class TradeListParser extends DefaultHandler
{
	/**
	 * Receives field text from the header start until the next header start; startDocument does
	 * not reset it.
	 */
	private TradeRecord currentRecord;
	private String currentTag;
	private final StringBuilder currentText = new StringBuilder();
	/**
	 * A fresh list is made per document, so lists handed out earlier are not changed.
	 */
	private List<TradeRecord> records;

	InvoiceInfo currentItem;

	/**
	 * This same list object is kept across parses and is emptied at each document start. A list
	 * obtained from getItems before a new parse will then be empty, unless setItems has replaced
	 * it.
	 */
	List<InvoiceInfo> items = new ArrayList<InvoiceInfo>();

	private static final TradeListParser instance = new TradeListParser();

	public static TradeListParser getInstance()
	{
		return instance;
	}

	public void setCurrentItem(InvoiceInfo currentItem)
	{
		this.currentItem = currentItem;
	}

	public void setCurrentRecord(TradeRecord currentRecord)
	{
		this.currentRecord = currentRecord;
	}

	public void setCurrentTag(String currentTag)
	{
		this.currentTag = currentTag;
	}

	public void setItems(List<InvoiceInfo> items)
	{
		this.items = items;
	}

	public InvoiceInfo getCurrentItem()
	{
		return this.currentItem;
	}

	public List<TradeRecord> parse(String xml)
	{
		List<TradeRecord> result = null;

		try
		{
			// 1.创建SAX解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in localName, which the item and attribute
			// checks compare against.
			factory.setNamespaceAware(true);
			// With the namespace-prefixes feature on, xmlns declarations also appear among an
			// element's attributes. They match none of the item names below and are skipped.
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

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
			reader.parse(source);

			// The records come from the singleton, which was the registered handler; any exception
			// leaves result null.
			result = instance.getRecords();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public void setRecords(List<TradeRecord> records)
	{
		this.records = records;
	}

	public List<InvoiceInfo> getItems()
	{
		return items;
	}

	public List<TradeRecord> getRecords()
	{
		return this.records;
	}

	public TradeRecord getCurrentRecord()
	{
		return this.currentRecord;
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (currentTag != null)
		{
			// Split chunks accumulate in the buffer and the setter is called again per chunk. For
			// example, "1" and "8" for totalRow set "1" and then "18".
			currentText.append(ch, start, length);
			String value = currentText.toString();

			// Outside any header, these setters use the last header's record, or a null record on
			// a first parse, which aborts it with an exception.
			if (currentTag.equals("succeed"))
				currentRecord.setSucceed(value);
			else if (currentTag.equals("errCode"))
				currentRecord.setErrCode(value);
			else if (currentTag.equals("errMsg"))
				currentRecord.setErrMsg(value);
			else if (currentTag.equals("currPage"))
				currentRecord.setCurrPage(value);
			else if (currentTag.equals("totalPage"))
				currentRecord.setTotalPage(value);
			else if (currentTag.equals("totalRow"))
				currentRecord.setTotalRow(value);
			else if (currentTag.equals("nextPageFlag"))
				currentRecord.setNextPageFlag(value);
			else if (currentTag.equals("transType"))
				currentRecord.setTransType(value);
			else if (currentTag.equals("amount"))
				currentRecord.setAmount(value);
			else if (currentTag.equals("transTime"))
				currentRecord.setTransTime(value);
			else if (currentTag.equals("transStatus"))
				currentRecord.setTransStatus(value);
			else if (currentTag.equals("payCardNo"))
				currentRecord.setPayCardNo(value);
			else if (currentTag.equals("transDesc"))
				currentRecord.setTransDesc(value);
			else if (currentTag.equals("transVariableNo"))
				currentRecord.setTransVariableNo(value);
		}
	}

	public void endDocument() throws SAXException
	{
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("header"))
		{
			// The record is added at the header's end, in document order, but stays current, so
			// later field tags still modify it.
			records.add(currentRecord);
		}

		// Clearing the tag keeps whitespace between elements from being appended.
		currentTag = null;
	}

	public String getCurrentTag()
	{
		return this.currentTag;
	}

	public void startDocument() throws SAXException
	{
		super.startDocument();

		records = new ArrayList<TradeRecord>();

		// The list is cleared in place rather than replaced; the check only skips clearing an
		// empty list.
		if (!items.isEmpty())
			items.clear();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("header"))
		{
			// A header start creates the record, so only text inside or after a header has
			// somewhere to go.
			currentRecord = new TradeRecord();
		}

		currentTag = qName;
		currentText.setLength(0);

		// item is compared by local name, so a namespace prefix does not stop the match, whereas
		// header is compared by qName.
		if (localName.equals("item"))
		{
			currentItem = new InvoiceInfo();
			int atLength = atts.getLength();

			// Each attribute is checked by local name against the names below. Unknown names are
			// skipped, and each known one feeds the setter written beside it; for example, amount
			// feeds setTaxNo.
			for (int i = 0; i < atLength; i++)
			{
				if ("id".equals(atts.getLocalName(i)))
				{
					// Logs each item's id under the tag "TAG".
					Log.i("TAG", "id=" + atts.getValue(i));
					currentItem.setInvoiceNo(atts.getValue(i));
				}
				else if ("transType".equals(atts.getLocalName(i)))
				{
					currentItem.setInvoiceTitle(atts.getValue(i));

				}
				else if ("amount".equals(atts.getLocalName(i)))
				{
					currentItem.setTaxNo(atts.getValue(i));
				}
				else if ("transTime".equals(atts.getLocalName(i)))
				{
					currentItem.setInvoiceAmount(atts.getValue(i));
				}
				else if ("transStatus".equals(atts.getLocalName(i)))
				{
					currentItem.setInvoiceDate(atts.getValue(i));
				}
				else if ("payCardNo".equals(atts.getLocalName(i)))
				{
					currentItem.setInvoiceType(atts.getValue(i));
				}
				else if ("transDesc".equals(atts.getLocalName(i)))
				{
					currentItem.setDrawer(atts.getValue(i));

				}
				else if ("transVariableNo".equals(atts.getLocalName(i)))
				{
					currentItem.setReviewer(atts.getValue(i));

				}
				else if ("orderid".equals(atts.getLocalName(i)))
				{
					currentItem.setRemarks(atts.getValue(i));
				}
			}
			// The item is appended even when no attribute matched, so the number of items equals
			// the number of item elements.
			items.add(currentItem);
		}

	}
}
