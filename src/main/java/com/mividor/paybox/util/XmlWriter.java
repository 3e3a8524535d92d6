/*
 * Turns a DOM walk back into XML text: each callback forwards to an Android XmlSerializer that
 * writes into an in-memory StringWriter, and toString returns what has been written so far. The
 * output is bound only in onStartDocument, so the element callbacks need it to have run first, as
 * it does under walkDocument and XmlUtil.toXmlString.
 */
package com.mividor.paybox.util;

import android.util.Xml;

import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public class XmlWriter implements XmlVisitor {
    /**
     * whether the written xml contents should be strict to the structure of the original document
     */
    boolean pretty = false;
    XmlSerializer serializer = Xml.newSerializer();
    StringWriter buffer = new StringWriter();

    private void writeNewline() throws Exception {
        if (pretty) {
            serializer.text("\n");
        }
    }

    @Override
    public void onComment(String text) throws Exception {
        if (pretty && !text.trim().equals("")) {
            serializer.comment(text);
        }
    }

    @Override
    public void onStartDocument(Document doc) throws Exception {
        serializer.setOutput(buffer);
        serializer.startDocument("UTF-8", null);
        writeNewline();
    }

    @Override
    public void onStartElement(Element elem) throws Exception {
        String tagName = elem.getTagName();
        serializer.startTag(null, tagName);
    }

    @Override
    public void onAttribute(Element elem, Node attr, String name, String value) throws Exception {
        serializer.attribute(null, name, value);
    }

    @Override
    public void onText(Node node, String text) throws Exception {
        if (pretty) {
            serializer.text(text);
        } else {
            // In the default compact mode, text is trimmed and whitespace-only text is dropped, so
            // a value surrounded by spaces and newlines is written bare and the indentation
            // between tags disappears.
            text = text.trim();
            if (!text.equals(""))
                serializer.text(text);
        }
    }

    @Override
    public void onCdata(String text) throws Exception {
        serializer.cdsect(text);
    }

    @Override
    public void onEndDocument(Document doc) throws Exception {
        // XmlSerializer.endDocument closes any tags still open and flushes the output, so toString
        // is complete only after the walk ends.
        serializer.endDocument();
    }

    @Override
    public void onEndElement(Element elem) throws Exception {
        String tagName = elem.getTagName();
        serializer.endTag(null, tagName);
    }

    @Override
    public void onEntityRef(String entity) throws Exception {
        serializer.entityRef(entity);
    }

    @Override
    public void onSpacedComment(String comment) throws Exception {
        // Spaced comments are written in both modes; the newlines around them appear only when
        // pretty is set.
        writeNewline();
        serializer.comment(comment);
        writeNewline();
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
