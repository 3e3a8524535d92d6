/*
 * Holds one RSA public key and one private key in instance fields and runs PKCS#1 encryption,
 * decryption, signing and verification with them. Keys enter through generateKeyPair, loadKeys,
 * setKeys, loadKeyStore, loadPublicKey and loadPrivateKey, and each replaces the fields it
 * touches; encrypt also replaces publicKey with the key it is given. sign and verify read the
 * fields, while decrypt uses the key passed in. Byte arrays become text and back through HexUtil,
 * in the methods named after base64 as well, so every key, ciphertext and signature string here is
 * hex.
 */
package com.mividor.paybox.crypto;

import com.mividor.paybox.codec.HexUtil;
import android.content.Context;

import com.mividor.paybox.util.AssetUtil;
import com.mividor.paybox.util2.CommonUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加解密工具类
 */
public class RsaUtil {
    static final String EMPTY = "";
    /**
     * 加密算法RSA
     */
    static final String ALGORITHM = "RSA";
    /**
     * RSA最大加密明文大小
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * RSA最大解密密文大小
     */
    private static final int MAX_DECRYPT_BLOCK = 128;
    /**
     * Used by encrypt and decrypt. PKCS#1 v1.5 padding costs 11 bytes, so the 128-byte block of a
     * 1024-bit key carries at most 117 plaintext bytes; the two block-size constants above come
     * from this, and keys of another size do not match them.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    PublicKey publicKey;
    PrivateKey privateKey;

    /**
     * 将字节转换成base64
     */
    private static String encodeBase64(byte[] ba) {
        // Output is hex from HexUtil, two characters per byte, so one 128-byte RSA block becomes
        // 256 characters.
        return HexUtil.toHex(ba);
    }

    /**
     * base64字串转字节
     */
    private static byte[] decodeBase64(String s) {
        return HexUtil.fromHex(s);
    }

    /**
     * 将密钥文件转换成为秘钥字节数组
     */
    public static byte[] encodeKey(Key key) {
        // For RSA keys from the standard providers, a public key gives X.509 bytes and a private
        // key gives PKCS#8 bytes, the forms parsePublicKey and parsePrivateKey accept. A null key
        // throws NullPointerException.
        return key.getEncoded();
    }

    /**
     * 通过模数、指数生成公钥
     */
    public static PublicKey buildPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM); // Generate
        return keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * 通过字节流数组生成公钥
     *
     * @param keyBytes 公钥字节流数组
     */
    public static PublicKey parsePublicKey(byte[] keyBytes) throws Exception {
        // The bytes must be an X.509 SubjectPublicKeyInfo; anything else makes generatePublic
        // throw InvalidKeySpecException.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM); // Generate
        return keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * 通过模数、指数生成私钥
     */
    public static PrivateKey buildPrivateKey(BigInteger modulus, BigInteger exponent) throws Exception {
        RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, exponent);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePrivate(privateKeySpec);
    }

    /**
     * 通过字节流数组生成私钥
     *
     * @param keyBytes 私钥字节流数组
     */
    public static PrivateKey parsePrivateKey(byte[] keyBytes) throws Exception {
        PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
        return privateKey;
    }
    
    /**
     * 从文件加载密钥和公钥
     *
     * @return 0 成功，其他为错误码
     */
    public int loadKeyStore(String keyStorepath, String keyStorePass, String alias, String keyPass, Context ctx) {
        // Codes: 1 file not found, 2 SecurityException, 3 KeyStoreException, 4 other IOException
        // such as a wrong store password, 5 NoSuchAlgorithmException, 6 CertificateException, 7
        // UnrecoverableKeyException, -1 anything else. FileNotFoundException is caught before its
        // superclass IOException, which keeps 1 distinct from 4.
        int errorCode = 0;
        InputStream is = null;
        try {
        	is = AssetUtil.openAsset(ctx, keyStorepath);
            
            // The store format is the platform default type, so the asset must have been written
            // in that format.
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(is, keyStorePass.toCharArray());
            is.close();
            // getKey returns null for an unknown alias, which leaves privateKey null. An entry
            // that is not a private key fails the cast and ends in code -1.
            privateKey = (PrivateKey) ks.getKey(alias, keyPass.toCharArray());
            
            // An unknown alias makes getCertificate return null, so this throws
            // NullPointerException, and a non-RSA key fails the cast. Both give -1, with
            // privateKey possibly already set.
            publicKey = (RSAPublicKey) ks.getCertificate(alias).getPublicKey();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorCode = 1;
        } catch (SecurityException e) {
            e.printStackTrace();
            errorCode = 2;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            errorCode = 3;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            errorCode = 5;
        } catch (CertificateException e) {
            errorCode = 6;
            e.printStackTrace();
        } catch (IOException e) {
            errorCode = 4;
            e.printStackTrace();

        } catch (UnrecoverableKeyException e) {
            errorCode = 7;
            e.printStackTrace();
        } catch (Exception e) {
            errorCode = -1;
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }
        return errorCode;
    }

    /**
     * 生成随机密钥和公钥
     */
    public boolean generateKeyPair() {
        SecureRandom securerandom = new SecureRandom();
        boolean ret = false;
        try {
            KeyPairGenerator e = KeyPairGenerator.getInstance(ALGORITHM);
            // 1024 bits gives the 128-byte blocks that the encrypt and decrypt block sizes assume.
            e.initialize(1024, securerandom);
            KeyPair keypair = e.generateKeyPair();
            // The fields change only after generation succeeds; on failure they keep their
            // previous values and false is returned.
            privateKey = keypair.getPrivate();
            publicKey = keypair.getPublic();
            ret = true;
        } catch (Exception ex1) {
        }

        return ret;
    }

    /**
     * 从base64加载密钥和公钥
     */
    public boolean loadKeys(String privBase64, String pubBase64) {
        // Both keys are cleared first. A blank argument skips that key and still returns true with
        // the field null. If the private key parses and the public key fails, privateKey stays set
        // while false is returned.
        privateKey = null;
        publicKey = null;
        boolean ret = false;

        try {
            if (!CommonUtil.isBlank(privBase64)) {
                privateKey = parsePrivateKey(decodeBase64(privBase64));
            }

            if (!CommonUtil.isBlank(pubBase64)) {
                publicKey = parsePublicKey(decodeBase64(pubBase64));
            }

            ret = true;
        } catch (Exception ignored) {
        }

        return ret;
    }

    public boolean setKeys(String privBase64, String mod, String exp) {
        privateKey = null;
        publicKey = null;
        boolean ret = false;

        try {
            if (!CommonUtil.isBlank(privBase64)) {
                privateKey = parsePrivateKey(decodeBase64(privBase64));
            }

            if (!CommonUtil.isBlank(mod)) {
                byte[] hexMod = decodeBase64(mod.toUpperCase());
                // The signum 1 reads the modulus bytes as unsigned, while the exponent below uses
                // the two's-complement constructor: a single byte 0x80 is 128 here but -128 there.
                BigInteger bigIntModulus = new BigInteger(1, hexMod);
                // exp is not checked for blank; a null exp throws inside the try and the method
                // returns false.
                byte[] hexPubExp = decodeBase64(exp.toUpperCase());
                publicKey = buildPublicKey(bigIntModulus, new BigInteger(hexPubExp));
            }
            ret = true;
        } catch (Exception ignored) {
        }

        return ret;
    }

    public String getPrivateKeyBase64() {
        // Throws NullPointerException when no private key is loaded, since encodeKey calls
        // getEncoded on null.
        return encodeBase64(encodeKey(privateKey));
    }

    public String getPublicKeyBase64() {
        return encodeBase64(encodeKey(publicKey));
    }

    /**
     * 根据公钥加密请求参数
     */
    public String encrypt(final String plainText, final String publicKeyBase64, final String charset) {
        if (publicKeyBase64 == null || plainText == null) {
            return null;
        }
        String csn = charset;
        // A null or whitespace-only charset falls back to UTF-8.
        if (charset == null || charset.trim().equals(EMPTY)) {
            csn = "UTF-8";
        }
        try {
            // Replaces the publicKey field. An unparsable key comes back as null, cipher.init then
            // throws, and the method returns null.
            publicKey = loadPublicKey(publicKeyBase64);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] dataBytes = plainText.getBytes(csn);

            byte[] BigCache = new byte[0];
            byte[] result;
            // Splits the bytes into 117-byte blocks, and each block encrypts to one 128-byte
            // block. For 300 bytes, i=1 takes bytes 0..116, i=2 takes 117..233, and i=3 takes the
            // last 66 and stops, giving 384 bytes. For exactly 234 bytes, both full blocks run
            // without setting last, so i=3 encrypts an empty block and the output is still 384
            // bytes.
            if (dataBytes.length > MAX_ENCRYPT_BLOCK) {
                // 对数据分段加密
                int i = 1;
                boolean last = false;
                while (true) {
                    byte[] block;
                    if (i * MAX_ENCRYPT_BLOCK <= dataBytes.length) {
                        block = new byte[MAX_ENCRYPT_BLOCK];
                        System.arraycopy(dataBytes, (i - 1) * MAX_ENCRYPT_BLOCK, block, 0, MAX_ENCRYPT_BLOCK);
                    } else {
                        int remain = dataBytes.length - (i - 1) * MAX_ENCRYPT_BLOCK;
                        block = new byte[remain];
                        System.arraycopy(dataBytes, (i - 1) * MAX_ENCRYPT_BLOCK, block, 0, remain);
                        last = true;
                    }
                    byte[] cache = cipher.doFinal(block);
                    // result is rebuilt on each pass as BigCache followed by the new block.
                    // BigCache advances only when the loop continues, and the final result is what
                    // gets encoded.
                    result = new byte[BigCache.length + cache.length];
                    System.arraycopy(BigCache, 0, result, 0, BigCache.length);
                    System.arraycopy(cache, 0, result, BigCache.length, cache.length);
                    if (last) {
                        break;
                    }
                    i++;
                    BigCache = result;
                }
            } else {
                // Up to 117 bytes, including an empty text, fit in one block and produce one
                // 128-byte result.
                result = cipher.doFinal(dataBytes);
            }
            // 加密后的字符串
            String strs = encodeBase64(result);
            return strs;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;

    }

    /**
     * 根据私钥解密请求参数
     */
    public String decrypt(String cipherText, PrivateKey key, String charset) {
        if (cipherText == null || key == null) {
            return null;
        }

        String csn = charset;
        if (charset == null || charset.trim().equals(EMPTY)) {
            csn = "UTF-8";
        }
        String ret = null;

        try {
            Cipher e = Cipher.getInstance(TRANSFORMATION);
            e.init(Cipher.DECRYPT_MODE, key);
            byte[] enBytes = decodeBase64(cipherText);

            int inputLen = enBytes.length;
            byte[] cache = new byte[0];
            // Only input longer than one block is split. The loop runs while a full 128-byte block
            // remains: 384 bytes run i=1..3, with each doFinal handling one block and its
            // plaintext appended to cache.
            if (inputLen > MAX_DECRYPT_BLOCK) {
                // 对数据分段解密
                int i = 1;
                while (inputLen >= (i * MAX_DECRYPT_BLOCK)) {

                    byte[] temByte = new byte[MAX_DECRYPT_BLOCK];
                    System.arraycopy(enBytes, (i - 1) * MAX_DECRYPT_BLOCK, temByte, 0, MAX_DECRYPT_BLOCK);

                    byte[] temb = e.doFinal(temByte);
                    byte[] bt = new byte[cache.length + temb.length];
                    System.arraycopy(cache, 0, bt, 0, cache.length);
                    System.arraycopy(temb, 0, bt, cache.length, temb.length);
                    cache = bt;
                    i++;
                }
            } else {
                cache = e.doFinal(enBytes);
            }
            // An unknown charset name throws UnsupportedEncodingException here, which the catch
            // below turns into null.
            return new String(cache, csn);

        } catch (Exception ignored) {
        }

        // Reached only after an exception, so ret is still null.
        return ret;
    }

    /**
     * 用私钥对信息生成数字签名
     *
     * @param data 待签名数据
     */
    public byte[] sign(byte[] data) {
        // Signs with the privateKey field. A missing key or any failure, including one in
        // getInstance, returns null.
        byte[] sign = null;
        try {
            Signature e = Signature.getInstance("");
            e.initSign(privateKey);
            e.update(data);
            sign = e.sign();
        } catch (Exception ex) {
        }
        return sign;
    }

    /**
     * 用公钥校验数字签名
     *
     * @param sign 签名
     * @param data 校验数据
     */
    public boolean verify(byte[] sign, byte[] data) {
        // Checks against the publicKey field. Any exception gives false, the same result as a
        // signature that does not match.
        boolean ret = false;
        try {
            Signature signature = Signature.getInstance("");
            signature.initVerify(publicKey);
            signature.update(data);
            ret = signature.verify(sign);
        } catch (Exception e) {

        }
        return ret;
    }

    public String signText(String content) {
        // content.getBytes uses the platform default charset, unlike signString, which takes the
        // charset explicitly.
        return encodeBase64(sign(content.getBytes()));
    }

    public boolean verifyText(String sign, String content) {
        // sign must be hex as signText returns it. content is encoded with the platform default
        // charset to match signText.
        return verify(decodeBase64(sign), content.getBytes());
    }

    public String signString(String content, String charset) {
        byte[] signBytes = null;
        String signText = "";
        try {
            // An unknown charset returns an empty string, while any signing failure leaves
            // signBytes null and passes it on to encodeBase64.
            signBytes = sign(content.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return signText;
        }
        return encodeBase64(signBytes);
    }

    /**
     * 加载公钥
     */
    public PublicKey loadPublicKey(String pubBase64) {
        // Clears the field first, so a blank or unparsable argument leaves publicKey null; parse
        // errors are only printed.
        publicKey = null;

        try {
            if (!CommonUtil.isBlank(pubBase64)) {
                publicKey = parsePublicKey(decodeBase64(pubBase64));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    public PrivateKey loadPrivateKey(String priBase64) {
        privateKey = null;

        try {
            if (!CommonUtil.isBlank(priBase64)) {
                privateKey = parsePrivateKey(decodeBase64(priBase64));
            }
        } catch (Exception ignored) {
        }

        return privateKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public static void selfTest(Context ctx) {
        // Runs sign, verify, encrypt and decrypt in sequence and discards every result, so only
        // printed stack traces show failures. The round trip uses whatever keys loadKeys leaves in
        // the fields.
        RsaUtil rsa = new RsaUtil();
        rsa.loadKeys("", "");
        String text = "hello你好chinese";
        String sign = rsa.signString(text, "UTF8");
        rsa.verifyText(sign, text);
        rsa.decrypt(rsa.encrypt(text, rsa.getPublicKeyBase64(), "UTF8"), rsa.getPrivateKey(), "UTF8");
    }
}
