/*
 * Parses XML into DOM trees with external entities and external DTD loading turned off, detects
 * the text encoding of XML or HTML files from their first bytes, and walks a DOM depth-first while
 * calling an XmlVisitor. The walk runs walkDocument, then visitElement, which calls walkNode for
 * each child, which in turn calls visitElement again for element children. toXmlString pairs this
 * walk with XmlWriter to turn a Document back into text. The parsing and walking methods log
 * failures through Logger and return null or "", or stop early, instead of throwing.
 */
package com.mividor.paybox.util;

import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.Logger;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil {
    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // Each feature is set separately, and a parser that rejects one only logs it, so the
        // remaining settings still apply.
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        for (String feature : features) {
            try {
                domFactory.setFeature(feature, false);
            } catch (Exception e) {
                Logger.info(e.toString());
            }
        }
        try {
            domFactory.setXIncludeAware(false);
        } catch (Exception e) {
            Logger.info(e.toString());
        }
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    public static String readTextDetectEncoding(InputStream is, String defaultCharset, ReadProgressListener listener) {
    	String text = "";
		try {
			byte [] bytes = StreamUtil.readBytes(is, listener);
			// The XML declaration is checked first, then an HTML charset declaration;
			// defaultCharset is used only when both come back blank.
			String xmlEncoding = extractXmlEncoding(bytes);
			if (CommonUtil.isBlank(xmlEncoding)) {
				xmlEncoding = extractCharset(bytes);
			}
			
			if (CommonUtil.isBlank(xmlEncoding)) {
				text = new String(bytes, defaultCharset);
			} else {
				text = new String(bytes, xmlEncoding);
				// Every occurrence of the encoding name in the text is replaced, not only the one
				// in the declaration, so with encoding="GBK" the decoded string no longer declares
				// its original byte encoding.
				text = text.replace(xmlEncoding, "utf-8");
			}
		} catch (Exception e) {
            // A read failure or an unknown defaultCharset gives "".
            Logger.info(String.valueOf(e));
		}
		return text;
	}

	public static String toXmlString(Document doc) {
		XmlWriter w = new XmlWriter();
		walkDocument(doc, w);
		return w.toString();
	}

	public static String getDoctypeSystemId(Document doc, String defaultSystemId) {
		try {
			// Without a doctype, getDoctype() returns null and the NullPointerException is
			// swallowed, which leaves the default; a doctype that has no system id returns null.
			defaultSystemId = doc.getDoctype().getSystemId();
		} catch (Exception e) {}
		return defaultSystemId;
	}

	public static String extractXmlEncoding(byte[] xmlFileBytes) {
		byte[] encodingAttr = { 'e', 'n', 'c', 'o', 'd', 'i', 'n', 'g' };
		byte[] singleQuote = { '\'' };
		byte[] quote = { '"' };
		// <?xml version="1.0" encoding="UTF-8"?>
		int limit = 60;
		// Only the first 60 bytes are searched, which covers a declaration at the start of the
		// file; shorter input is searched whole.
		if (limit > xmlFileBytes.length)
			limit = xmlFileBytes.length;
		
		int p = CommonUtil.indexOfBytesInRange(xmlFileBytes, 0, limit, encodingAttr);
		if (p < 0) {
			return null;
		}
		// Whichever quote comes first opens the value. The value runs to the next quote of the same kind
		// and is trimmed, so encoding='GBK' gives GBK.
		int a = CommonUtil.indexOfBytesInRange(xmlFileBytes, p, limit, singleQuote);
		int d = CommonUtil.indexOfBytesInRange(xmlFileBytes, p, limit, quote);
		if (a < 0 || (d >= 0 && d < a)) {
			a = d;
			
			if (a < 0) {
				return null;
			}
		} else {
			quote = singleQuote;
		}
		int b = CommonUtil.indexOfBytesInRange(xmlFileBytes, a + 1, limit, quote);
		if (b < 0) {
			return null;
		}
		
		return new String(xmlFileBytes, a + 1, b - a - 1).trim();
	}

	public static Document parseDocument(InputStream is) {
		Document dom = null;
		try {
		    DocumentBuilder builder = newDocumentBuilder();
			try {
				dom = builder.parse(is);
			} finally {
				// The stream is closed even when parsing fails, and any failure makes the result
				// null.
				is.close();
			}
		} catch (Exception e) {
			Logger.info(String.valueOf(e));
		}
		
		return dom;
	}
	
	public static Document parseDocument(String xmlDoc) {
        // The string is encoded with the platform default charset before parsing.
        Document dom = parseDocument(StreamUtil.toInputStream(xmlDoc));
		return dom;
	}

    public static Element walkStream(InputStream is, XmlVisitor visitor) {
        try {
            DocumentBuilder builder = newDocumentBuilder();
            Document doc = builder.parse(is);
            // A parse failure is logged, and the visitor is then never called.
            if (visitor != null)
                walkDocument(doc, visitor);
        } catch (Exception e) {
            Logger.info(e.toString());
        }
        return null;
    }

    public static Element walkString(String str, XmlVisitor visitor) {
        InputStream is = StreamUtil.toInputStream(str);
        return walkStream(is, visitor);
    }

	public static void walkDocument(Document dom, XmlVisitor visitor) {
		try {
			// An exception from the visitor ends the walk at that point and is logged, so
			// onEndDocument is then not called.
			visitor.onStartDocument(dom);
			visitElement(dom.getDocumentElement(), visitor);
            visitor.onEndDocument(dom);
		} catch (Exception e) {
            Logger.info(String.valueOf(e));
		}
	}

	public static void walkElement(Element elem, XmlVisitor visitor) {
		try {
			visitElement(elem, visitor);
		} catch (Exception e) {
            Logger.info(String.valueOf(e));
		}
	}

	/**
	 * Passes the node to the visitor according to its type.
	 */
	private static void walkNode(Node node, XmlVisitor visitor) throws Exception {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			visitElement((Element)node, visitor);
		} else if (node.getNodeType() == Node.COMMENT_NODE) {
			visitor.onComment(((Comment)node).getData()); 
		} else if (node.getNodeType() == Node.TEXT_NODE) {
			visitor.onText(node, node.getNodeValue());
		} else if (node.getNodeType() == Node.CDATA_SECTION_NODE) { 
			visitor.onCdata(((CDATASection)node).getData());
		} else if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
			visitor.onEntityRef(node.getNodeName());
		} else {
			// Other node types, such as processing instructions, are reported as a comment that
			// names the node and gives its numeric type.
			visitor.onSpacedComment(String.format(" ***unknown: %s(%d)*** ", node.getNodeName(), node.getNodeType()));
		}
	}

	/**
	 * Extract encoding charset from html document (<meta charset='gbk'/>)
	 */
	public static String extractCharset(byte[] htmlFileBytes) {
		// The value runs from just after '=', past an opening quote if any, to the matching quote,
		// else to the next double quote, else the next single quote, and is trimmed. For the
		// content example below this gives UTF-8.
		byte[] charset = {'c', 'h', 'a', 'r', 's', 'e', 't' };
		byte[] equalSign = { '=' };
		byte[] quote = { '"' };
		byte[] singleQuote = { '\'' };
		//<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
		int limit = 800;
		// The charset search covers at most the first 800 bytes; shorter input is searched whole.
		if (limit > htmlFileBytes.length)
			limit = htmlFileBytes.length;
		
		int p = CommonUtil.indexOfBytesInRange(htmlFileBytes, 0, limit, charset);
		if (p < 0) {
			return null;
		}
		int a = CommonUtil.indexOfBytesInRange(htmlFileBytes, p, limit - p, equalSign);
		if (a < 0) {
			return null;
		}
		int quote1p = a + 1;
		// An opening quote right after '=' replaces both end markers with that same quote, so
		// charset='gbk' ends at the second ' and gives gbk.
		if (quote1p < limit && (htmlFileBytes[quote1p] == '"' || htmlFileBytes[quote1p] == '\'')) {
			quote = singleQuote = new byte[] { htmlFileBytes[quote1p] };
			quote1p++;
		}
		int b = CommonUtil.indexOfBytesInRange(htmlFileBytes, quote1p, limit - quote1p, quote);
		if (b < 0) {
			b = CommonUtil.indexOfBytesInRange(htmlFileBytes, quote1p, limit - quote1p, singleQuote);

			if (b < 0)
				return null;
		}
		
		return new String(htmlFileBytes, quote1p, b - quote1p).trim();
	}

	private static void visitElement(Element elem, XmlVisitor visitor) throws Exception {
		visitor.onStartElement(elem);
		NamedNodeMap attrMap = elem.getAttributes();
		// Attributes are passed before any child, because XmlSerializer accepts attributes only
		// directly after startTag and before any content.
		for (int i = 0; i < attrMap.getLength(); ++i) {
			Node attrNode = attrMap.item(i);
			String name = attrNode.getNodeName();
			String value = attrNode.getNodeValue();
			visitor.onAttribute(elem, attrNode, name, value);
		}

		NodeList nList = elem.getChildNodes();
		int n = nList.getLength();
		// Children go in document order, and each element child recurses fully, so the callbacks
		// nest the way the tags do.
		for (int i = 0; i < n; ++i) {
			Node node = nList.item(i);
			walkNode(node, visitor);
		}

		visitor.onEndElement(elem);
	}
}
