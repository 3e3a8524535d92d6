package com.mividor.paybox.util;

import com.mividor.paybox.util2.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath look-ups and small node helpers over a parsed DOM (see XmlUtil.parseDocument).
 */
public class XmlUtils {

    private static XPath newXPath() {
        return XPathFactory.newInstance().newXPath();
    }

    /**
     * The string value of expr evaluated at node; "" when nothing matches or expr is invalid.
     */
    public static String selectString(String expr, Node node) {
        if (node == null) {
            return "";
        }
        try {
            String v = (String) newXPath().evaluate(expr, node, XPathConstants.STRING);
            return v == null ? "" : v;
        } catch (XPathExpressionException e) {
            Logger.info(e.toString());
            return "";
        }
    }

    /**
     * The first node matching expr, or null.
     */
    public static Node selectNode(String expr, Node node) {
        if (node == null) {
            return null;
        }
        try {
            return (Node) newXPath().evaluate(expr, node, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            Logger.info(e.toString());
            return null;
        }
    }

    /**
     * Every node matching expr, in document order; empty when none.
     */
    public static List<Node> selectNodes(String expr, Node node) {
        List<Node> res = new ArrayList<Node>();
        if (node == null) {
            return res;
        }
        try {
            NodeList list = (NodeList) newXPath().evaluate(expr, node, XPathConstants.NODESET);
            for (int i = 0; i < list.getLength(); ++i) {
                res.add(list.item(i));
            }
        } catch (XPathExpressionException e) {
            Logger.info(e.toString());
        }
        return res;
    }

    /**
     * All text below node (its own text for a text or attribute node); null for a null node.
     */
    public static String getTextContent(Node node) {
        return node == null ? null : node.getTextContent();
    }

    /**
     * The value of the named attribute of an element node, or null when it has none.
     */
    public static String getAttributeValue(Node node, String name) {
        if (!(node instanceof Element)) {
            return null;
        }
        Element e = (Element) node;
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }
}
