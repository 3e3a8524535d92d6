/*
 * Feeds each parser XML built by reply and failed, and checks the maps or beans that come back.
 * Most parsers are taken through getInstance and reused within a test. Several tests therefore
 * parse a success and a failure with the same instance, checking that fields of one reply do not
 * appear in the next and that a map returned earlier keeps its values.
 */
package com.mividor.paybox.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mividor.paybox.bean.ReceiptData;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply parsers no screen reads yet, fed the package/header/body replies the server sends. */
@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

    /**
     * Wraps a header fragment and a body fragment in the package/header/body envelope after an XML
     * declaration. Either fragment may be empty.
     */
    private static String reply(String header, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package><header>" + header + "</header><body>" + body
                + "</body></package>";
    }

    private static String failed(String message) {
        // Builds a failure reply with succeed set to false, errCode 9001 and the given errMsg, and
        // an empty body.
        return reply("<succeed>false</succeed><errCode>9001</errCode><errMsg>" + message + "</errMsg>", "");
    }

    @Test
    public void itemListsOfAFormattedReplyAreKeptUnderTheirId() {
        // This reply is indented with newlines, so the test also shows that whitespace text
        // between elements does not upset the parser.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package>\n  <header>\n    <succeed>true</succeed>\n"
                + "  </header>\n  <body>\n    <items id=\"cards\">\n      <item no=\"6222021234567890\" bank=\"中国工商银行\"/>\n"
                + "      <item no=\"6225751234567890\" bank=\"招商银行\"/>\n    </items>\n  </body>\n</package>\n";
        ItemsParser parser = new ItemsParser();
        // parse returns the header values, while item lists are fetched separately by the id
        // attribute of their items element.
        assertEquals("true", parser.parse(xml).getString("succeed"));
        List<ItemsParser.XmlRecord> cards = parser.getItems("cards");
        assertEquals(2, cards.size());
        // Records keep document order, and each attribute is read back as a string by its name.
        assertEquals("招商银行", cards.get(1).getString("bank"));
        assertEquals("6222021234567890", cards.get(0).getString("no"));
    }

    @Test
    public void revokedTradeReceiptIsRead() {
        // Each body element is read into the ReceiptData field of the matching name.
        ReceiptData receipt = RevokeAcquirerParser.getInstance().parse(reply("<succeed>true</succeed>",
                "<merchant_name>深圳便利店</merchant_name><merchant_no>898440358120001</merchant_no>"
                        + "<account_no>622202******0123</account_no><trans_amount>35.00</trans_amount>"
                        + "<trans_type>撤销</trans_type><trans_id>T20240101001</trans_id>"));
        assertEquals("深圳便利店", receipt.getMerchantName());
        assertEquals("35.00", receipt.getTransAmount());
        assertEquals("T20240101001", receipt.getTransId());
    }

    @Test
    public void limitsOfAnEarlierReplyAreNotKeptByALaterOne() {
        Map<String, String> limits = LimitParser.getInstance().parse(reply("<succeed>true</succeed>",
                "<day_max_count>5</day_max_count><day_max_amt>20000</day_max_amt><mon_max_amt>100000</mon_max_amt>"));
        assertEquals("20000", limits.get("day_max_amt"));
        assertEquals("5", limits.get("day_max_count"));

        Map<String, String> refused = LimitParser.getInstance().parse(failed("卡号未绑定"));
        assertEquals("false", refused.get("succeed"));
        // The refusal's map lacks day_max_amt, yet the first map still holds 20000, so the two
        // calls did not return one map that was cleared and refilled.
        assertNull(refused.get("day_max_amt"));
        assertEquals("20000", limits.get("day_max_amt"));
    }

    @Test
    public void terminalParametersOfTheLatestReplyAreRead() {
        Map<String, String> first = TerminalParamParser.getInstance().parse(
                reply("<tradeId>c_terminalParam</tradeId><succeed>true</succeed>", "<terminalParam>9F3303E0F8C8</terminalParam>"));
        assertEquals("9F3303E0F8C8", first.get("terminalParam"));
        Map<String, String> refused = TerminalParamParser.getInstance().parse(failed("终端未注册"));
        assertEquals("终端未注册", refused.get("errMsg"));
        // The failed reply carries no terminalParam, even though the same instance read one from
        // the previous reply.
        assertNull(refused.get("terminalParam"));
    }

    @Test
    public void successAfterAFailureCarriesNoErrorMessage() {
        Map<String, String> refused = TradeResultParser2.getInstance().parseValues(failed("余额不足"));
        assertEquals("余额不足", refused.get("errMsg"));
        Map<String, String> done = TradeResultParser2.getInstance().parseValues(
                reply("<tradeId>c_trade</tradeId><succeed>true</succeed>", ""));
        assertEquals("true", done.get("succeed"));
        // In the success map, errMsg from the earlier failure is absent altogether, not merely
        // empty.
        assertFalse(done.containsKey("errMsg"));
    }
}
