/*
 * Encrypts a text with an RSA public key built from a hex modulus and the fixed exponent parsed as
 * hex. It returns the ciphertext as hex text through HexUtil and logs it, and any failure is
 * printed and yields null.
 */
package com.mividor.paybox.crypto;

import com.mividor.paybox.codec.HexUtil;
import com.mividor.paybox.codec.PaddingUtil;
import com.mividor.paybox.util2.FileLogger;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaCipher {
    private static String modulus;
    private static String exponent = "10001";

    private static String TAG = "";
    public static String encrypt(String mod, String text) {
        // Static field overwritten on every call, so it holds only the last modulus passed in.
        modulus = mod;
        BigInteger n = new BigInteger(modulus, 16);
        BigInteger e = new BigInteger(exponent, 16);
        String result = null;
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec spec = new RSAPublicKeySpec(n, e);
            RSAPublicKey key =  (RSAPublicKey) factory.generatePublic(spec);
            // 创建 Cipher 对象
            Cipher cipher = Cipher.getInstance("RSA", new BouncyCastleProvider());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // String concatenation turns a null text into the four characters "null" instead of
            // failing.
            String raw = "" + text;
            String padded = PaddingUtil.padRight(raw, 128, 'F');
            // getBytes uses the platform default charset.
            byte[] ciphertext = cipher.doFinal(padded.getBytes());
            result = HexUtil.toHex(ciphertext);
            FileLogger.logWithTag(TAG, "" + result);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
