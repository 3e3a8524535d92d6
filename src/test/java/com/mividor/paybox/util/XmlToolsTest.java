/*
 * Tests XmlUtil's DOM parsing, its writer and its encoding-detecting text reader, and
 * ConditionEvaluator's condition strings read against the element item() builds. The writer test
 * checks that output parses back to the same text, the condition tests mix child fields,
 * @attributes and quoted literals on either side of "=", and the reader test feeds GBK bytes
 * through a stream that records its own close.
 */
package com.mividor.paybox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Writing a parsed document back out, the conditions read against a node, and reading XML text. */
@RunWith(RobolectricTestRunner.class)
public class XmlToolsTest {

    @Test
    public void writerGivesBackTheElementsAttributesAndTextItVisits() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package>\n  <!-- answer -->\n"
                + "  <header><succeed>true</succeed><errMsg>余额 &amp; 利息</errMsg></header>\n"
                + "  <body count=\"2\"><item id=\"1\"/><note><![CDATA[a<b]]></note></body>\n</package>";
        String written = XmlUtil.toXmlString(XmlUtil.parseDocument(xml));
        // The writer drops the comment and the whitespace between elements, writes the declaration
        // with single quotes, keeps &amp; and the CDATA section, and ends empty elements with "
        // />".
        assertEquals("<?xml version='1.0' encoding='UTF-8' ?><package><header><succeed>true</succeed>"
                + "<errMsg>余额 &amp; 利息</errMsg></header><body count=\"2\"><item id=\"1\" />"
                + "<note><![CDATA[a<b]]></note></body></package>", written);
        // Writing the parsed output again gives the same text, so the written form is stable.
        assertEquals(written, XmlUtil.toXmlString(XmlUtil.parseDocument(written)));
    }

    @Test
    public void conditionsReadChildFieldsAttributesAndLiterals() {
        Element item = item();
        // Parentheses, "and", an @attribute and spaces around "=" are all accepted.
        assertTrue(ConditionEvaluator.evaluateCondition(item, "(name='张三') and (@type = 'card')"));
        assertFalse(ConditionEvaluator.evaluateCondition(item, "name='李四' or @type='cash'"));
        // A blank condition is true.
        assertTrue(ConditionEvaluator.evaluateCondition(item, " "));
    }

    @Test
    public void fieldOrAttributeOnTheRightOfTheComparisonIsReadToo() {
        Element item = item();
        // holder's text " 张三 " matches name's "张三", so values are compared without their
        // surrounding spaces.
        assertTrue(ConditionEvaluator.evaluateCondition(item, "name = holder"));
        assertTrue(ConditionEvaluator.evaluateCondition(item, "'card' = @type"));
    }

    @Test
    public void textIsDecodedByTheEncodingItsDeclarationNames() throws Exception {
        byte[] gbk = "<?xml version=\"1.0\" encoding=\"GBK\"?><package><errMsg>余额不足</errMsg></package>"
                .getBytes("GBK");
        // Arrays let the anonymous stream and listener record close and progress.
        final boolean[] closed = new boolean[1];
        InputStream in = new ByteArrayInputStream(gbk) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        final int[] read = new int[1];
        // "UTF-8" is the fallback; the declaration's GBK is what decodes these bytes.
        String text = XmlUtil.readTextDetectEncoding(in, "UTF-8", new ReadProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEntry(String path, long size) {
            }

            @Override
            public void onProgress(int count) {
                read[0] = count;
            }

            @Override
            public void onEnd() {
            }
        });
        // The returned text's declaration is rewritten to lowercase utf-8.
        assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
        // The last progress count equals the number of bytes read.
        assertEquals(gbk.length, read[0]);
        // The reader closes the stream it was given.
        assertTrue("stream closed", closed[0]);
        Document doc = XmlUtil.parseDocument(text);
        assertEquals("余额不足", doc.getElementsByTagName("errMsg").item(0).getTextContent());
    }

    private static Element item() {
        Document doc = XmlUtil.parseDocument("<item type=\"card\"><name>张三</name><holder> 张三 </holder></item>");
        return doc.getDocumentElement();
    }
}
