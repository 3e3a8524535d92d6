/*
 * Holds one TLV entry: a hex tag string, the value length as the caller stored it, and the raw
 * value bytes; getValueHex renders those bytes through HexUtil.toHex.
 */
package com.mividor.paybox.codec;

public class TlvItem {
	private String tag;
	private int length;
	private byte[] value;
	private String description;

	public TlvItem(String tag, int length, byte[] value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}

	public String getTag() {
		return tag;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
	
	public int getLength() {
		return length;
	}
	
	public byte[] getValue() {
		return value;
	}

	public String getValueHex() {
		return HexUtil.toHex(value);
	}
}
