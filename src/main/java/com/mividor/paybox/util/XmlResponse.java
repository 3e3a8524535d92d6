/*
 * Wraps a parsed response document whose root is <package>, with a <header> of status fields and a
 * <body> that holds single values and <items> lists. The getters build XPath expressions from the
 * root and pass them to XmlUtils. The item methods flatten each matched element into a sorted map
 * of its child texts and attributes.
 */
package com.mividor.paybox.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlResponse {
	static final String HEADER_PREFIX = "/package/header/";
	static final String BODY_PREFIX = "/package/body/";
	static final String PACKAGE_PREFIX = "/package/";
	static final String ITEM_LIST_TAG = "itemList";
	static final String ITEM_TAG = "item";
	static final String FIELD_TAG = "field";
	static final String KEY_TAG = "key";
	public static final String ID_ATTR = "id";
	static final String SN_TAG = "sn";
	static final String TOTAL_TAG = "total";
	public static final String ID_ITEMLIST = "id_itemlist";

	Node root;

	public XmlResponse(String xmlDoc) {
		Document dom = XmlUtil.parseDocument(xmlDoc);
		// parseDocument returns null when the text cannot be parsed, so malformed input throws
		// NullPointerException here.
		root = dom.getDocumentElement();
	}

	private List<Map<String, String>> toMapList(List<Node> rows) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (int i = 0; i < rows.size(); ++i) {
			Node item = rows.get(i);
			Map<String, String> entry = nodeToMap(item);
			res.add(entry);
		}
		return res;
	}

    private Map<String, String> nodeToMap(Node program) {
        Map<String, String> m = new TreeMap<String, String>();
        NodeList list = program.getChildNodes();
        for (int j = 0; j < list.getLength(); ++j) {
            Node k = list.item(j);

            String name = k.getNodeName();
            // Text nodes, such as the whitespace between children, do not become keys; every other
            // child maps its name to its text.
            if (!"#text".equalsIgnoreCase(name)) {
                String value = XmlUtils.getTextContent(k);
                m.put(name, value);
            }
        }
        // Attributes are put after the children, so an attribute overrides a child element of the
        // same name; <item id="3"><name>Tea</name></item> gives {id=3, name=Tea}.
        NamedNodeMap attrs = program.getAttributes();
        for (int i = 0; i < attrs.getLength(); ++i) {
            Node attr = attrs.item(i);
            String name = attr.getNodeName();
            String value = attr.getNodeValue();
            m.put(name, value);
        }
        return m;
    }

	public String getTradeId() {
		return getHeaderText("tradeId");
	}

	public String getHeaderText(String tag) {
		return XmlUtils.selectString(HEADER_PREFIX + tag + "/text()", root);
	}

	public String getTimeStamp() {
		return getHeaderText("timeStamp");
	}

	public String getBodyText(String tag) {
		return XmlUtils.selectString(BODY_PREFIX + tag + "/text()", root);
	}

	public String getMbsSeqNo() {
		return getHeaderText("mbsSeqNo");
	}

	public String getPackageText(String tag) {
		return XmlUtils.selectString(PACKAGE_PREFIX + tag + "/text()", root);
	}

	public List<Map<String, String>> getItemsById(String id) {
		// Selects the item children of the items element whose id matches, unlike getItemById,
		// which matches the id on the item itself.
		String expr = "/package/body/items[@id='" + id + "']/" +
				ITEM_TAG;
		List<Node> rows = XmlUtils.selectNodes(expr, root);
		return toMapList(rows);
	}

	/**
	 * 交易是否成功
	 */
	public boolean isSucceed() {
		String v = getHeaderText("succeed");
		// Only the header text true, in any letter case, counts as success.
		return v.equalsIgnoreCase("true");
	}

	public String getErrCode() {
		return getHeaderText("errCode");
	}

	public Map<String, String> getItemById(String id) {
		String expr = "/package/body/items/item[@id='" + id + "']";
		Node node = XmlUtils.selectNode(expr, root);
		// When no item matches, the result is an empty map, not null.
		if (node == null) {
			return new TreeMap<String, String>();
		}
		return nodeToMap(node);
	}

	public String getErrMsg() {
		return getHeaderText("errMsg");
	}

	public String getSvrTime() {
		return getBodyText("svrTime");
	}

	public List<Map<String, String>> getItems() {
		String expr = "/package/body/items/item";
		List<Node> rows = XmlUtils.selectNodes(expr, root);

		List<Map<String, String>> res = toMapList(rows);
		return res;
	}
}
