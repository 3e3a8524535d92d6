/*
 * Checks the two codecs that card commands and answers pass through: hex text to bytes and back,
 * and a TLV list encoded to a string and decoded again with its tags, lengths and values intact.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mividor.paybox.codec.HexUtil;
import com.mividor.paybox.codec.TlvCodec;
import com.mividor.paybox.codec.TlvItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The hex and TLV codecs the card commands and answers go through. */
public class CodecTest {

    @Test
    public void hexTextAndBytesConvertBothWays() {
        // The input mixes cases ("c0" and "1C") and both parse, while toHex is expected to give
        // upper case only.
        byte[] getResponse = HexUtil.fromHex("00c000001C");
        assertArrayEquals(new byte[] {0x00, (byte) 0xC0, 0x00, 0x00, 0x1C}, getResponse);
        assertEquals("00C000001C", HexUtil.toHex(getResponse));
    }

    @Test
    public void tlvKeepsValuesOfTenBytesAndMore() {
        byte[] cardNo = HexUtil.fromHex("0123456789ABCDEF0123");
        // A 200-byte value next to a 10-byte one checks that longer lengths survive the round
        // trip, not only short ones.
        byte[] record = new byte[200];
        Arrays.fill(record, (byte) 0x5A);
        String encoded = TlvCodec.encode(Arrays.asList(
                new TlvItem("9F0C", cardNo.length, cardNo), new TlvItem("BF0C", record.length, record)));
        List<TlvItem> decoded = TlvCodec.decode(encoded);
        assertEquals(2, decoded.size());
        assertEquals("9F0C", decoded.get(0).getTag());
        assertArrayEquals(cardNo, decoded.get(0).getValue());
        assertEquals(200, decoded.get(1).getLength());
        assertArrayEquals(record, decoded.get(1).getValue());
    }
}
