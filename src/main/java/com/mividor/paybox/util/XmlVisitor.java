/*
 * Callbacks for XmlUtil's depth-first walk: for each element, onStartElement, then one onAttribute
 * per attribute, then the callbacks for its children, then onEndElement, with the document
 * callbacks around the root. Any callback may throw, and the walk then logs the exception and
 * stops.
 */
package com.mividor.paybox.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface XmlVisitor {
    void onComment(String text) throws Exception;
    void onStartDocument(Document doc) throws Exception;
    void onStartElement(Element elem) throws Exception;
    void onAttribute(Element elem, Node attr, String name, String value) throws Exception;
    void onText(Node node, String text) throws Exception;
    void onCdata(String text) throws Exception;
    void onEndDocument(Document doc) throws Exception;
    void onEndElement(Element elem) throws Exception;
    void onEntityRef(String entity) throws Exception;
    void onSpacedComment(String comment) throws Exception;
}
