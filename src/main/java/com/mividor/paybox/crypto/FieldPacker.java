/*
 * Packs a name and a value into one string: the name length, the name, the value length as at
 * least two digits, then the value, all through one shared instance.
 */
package com.mividor.paybox.crypto;

/**
 * 用于将一个字段封装为一个<code>名称长度|字段名称|值长度|字段值</code>字符串.
 * 
 */
public class FieldPacker {

    private static final FieldPacker instance = new FieldPacker();

    /**
     * 唯一实例.
     * 
     * @return 唯一实例.
     */
    public static FieldPacker getInstance() {
        return instance;
    }

    /**
     * 将一个字段封装为一个<code>名称长度|字段名称|值长度|字段值</code>字符串.
     * 
     * @param value
     *            字段值
     * @param name
     *            字段名称
     * @return <code>名称长度|字段名称|值长度|字段值</code>字符串
     */
    public String pack(String value, String name) {
        int length = value.length();
        String lengthToName = "" + name.length();

        // Example: name "id" and value "abc" give "2id03abc"; only the value length is
        // zero-padded.
        if (length < 10) {
            return lengthToName + name + "0" + length + value;
        } else {
            return lengthToName + name + length + value;
        }
    }
}
