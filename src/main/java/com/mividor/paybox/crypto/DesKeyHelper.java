package com.mividor.paybox.crypto;

import com.mividor.paybox.codec.HexUtil;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 进行DESede密钥和字符串的互相转换.
 * 
 */
public class DesKeyHelper {

    public static final String ALGORITHM = "DESede";

    /**
     * 将密钥进行Hex Encoding.
     * 
     * @param key
     *            密钥
     * @return 进行Hex Encoding的字符串
     */
    public String encodeKey(SecretKey key) {
        byte[] keyBuffer = key.getEncoded();

        return encodeBytes(keyBuffer);
    }

    /**
     * 将密钥字节进行Hex Encoding.
     * 
     * @param keyBuffer
     *            密钥
     * @return 进行Hex Encoding的字符串
     */
    public String encodeBytes(byte[] keyBuffer) {
        return HexUtil.toHex(keyBuffer);
    }

    /**
     * DESede密钥生成.
     * @return 生成的密钥, 出错时为null
     */
    public SecretKey generateKey() {
        SecretKey key = null;
        try {

            KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
            keyGen.init(128);

            key = keyGen.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * 进行反向转换.
     * 
     * @param str
     *            进行Hex Encoding的字符串
     * @return 密钥对象
     */
    public SecretKey decodeKey(String str) {
        SecretKey key = null;
        try {
            byte[] keyBuffer = decodeBytes(str);
            key = new SecretKeySpec(keyBuffer, ALGORITHM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 进行反向转换.
     * 
     * @param str
     *            进行Hex Encoding的字符串
     * @return 密钥字节数组
     */
    public byte[] decodeBytes(String str) {
        return HexUtil.fromHex(str);
    }
}
