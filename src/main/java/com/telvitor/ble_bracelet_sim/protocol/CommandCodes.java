/*
 * Holds fixed command payloads, as public byte arrays and hex strings, for other code to send to
 * the device; it contains no logic.
 */
package com.telvitor.ble_bracelet_sim.protocol;

public class CommandCodes {

    // 指令
    public static final byte[] selectApdu = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02 };
    /**
     * final fixes only the array reference, so writing an element through any of these fields
     * changes the bytes for every later sender; treat the contents as read-only.
     */
    public static final byte[] ackPayload = { 0x10, 0x01 };
    public static final byte[] writeKeyApdu = { (byte) 0x80, 0x5C, 0x00, 0x02, 0x04 };
    public static final byte[] readBinaryApdu = { 0x00, (byte) 0xB0, (byte) 0x95, 0x0C, 0x08 };
    public static final byte[] getChallengeApdu = { 0x00, (byte) 0x84, 0x00, 0x00, 0x04 };
    public static final byte[] sessionInitApdu = { (byte) 0xD3, 0x07, (byte) 0x82, 0x02, 0x01, (byte) 0x81, (byte) 0x90, 0x01, 0x03 };
    public static final byte[] readRecordA = { (byte) 0xA0, 0x12, 0x00, 0x00, 0x52 };
    public static final byte[] readRecordB = { (byte) 0xA0, 0x14, 0x00, 0x00, 0x0F };
    public static final byte[] setupParamsApdu = {
            (byte)0x81,0x03,0x01,0x24,0x00,(byte)0x82,0x02,(byte)0x82,(byte)0x81,
            (byte)0x83,0x01,0x00,0x10,0x01,0x01
    };
    public static final byte[] readRecordC = { (byte) 0xA0, 0x12, 0x00, 0x00, 0x50 };

    /**
     * These command strings are not final, so any class can reassign them at run time; each holds
     * hex text with two characters per byte, e.g. cmdF6 is four bytes.
     */
    public static String cmdFa = "FA0101";

    public static String cmdF6 = "F6010105";
    public static String cmdF7 = "F70101";
    public static String cmdF8 = "F80101";
    public static String cmdF5 = "F5010110";


}
