/*
 * Wraps RsaUtil for keys stored as hex text in app files. The static methods read a private key
 * file, using DEFAULT_KEY_FILE when the name is null, and sign with it, or hand encryption and
 * decryption to a fresh RsaUtil. An instance gets its key pair from generateKeys, which must run
 * before savePrivateKey has a key to write or getPublicKey returns one.
 */
package com.mividor.paybox.crypto;

import android.content.Context;

import java.security.PrivateKey;

/**
 * RSA密钥管理
 */
public class RsaKeyManager {
    static final String DEFAULT_KEY_FILE = "com.eeepay.mobile.rsa_pri";
    public static String signFromFile(Context ctx, String keyFileName, String text) {
        keyFileName = keyFileName == null ? DEFAULT_KEY_FILE : keyFileName;
        String privateKey = FileStorage.readFile(ctx, keyFileName);
        RsaUtil rsaUtil = new RsaUtil();
        rsaUtil.loadKeys(privateKey, null);
        return rsaUtil.signText(text);
    }

    public static String encryptFromFile(Context ctx, String keyFileName, String content, String charset) {
        keyFileName = keyFileName == null ? DEFAULT_KEY_FILE : keyFileName;
        // The content is signed with signString under the given charset; nothing is encrypted
        // here.
        String privateKey = FileStorage.readFile(ctx, keyFileName);
        RsaUtil rsaUtil = new RsaUtil();
        rsaUtil.loadKeys(privateKey, null);
        return rsaUtil.signString(content, charset);
    }

    public static String encryptWithKey(String content, String key, String charset) {
        RsaUtil rsaUtil = new RsaUtil();
        return rsaUtil.encrypt(content, key, charset);
    }

    public static String decryptWithKey(String content, PrivateKey key, String charset) {
        RsaUtil rsaUtil = new RsaUtil();
        return rsaUtil.decrypt(content, key, charset);
    }

    private String privateKey;
    private String publicKey;

    public void generateKeys() {
        RsaUtil rsaUtil = new RsaUtil();
        rsaUtil.generateKeyPair();
        // If generateKeyPair fails, the keys stay null and these getters throw a
        // NullPointerException from getEncoded.
        privateKey = rsaUtil.getPrivateKeyBase64();
        publicKey = rsaUtil.getPublicKeyBase64();
    }

    public void savePrivateKey(Context ctx, String fileName) {
        fileName = fileName == null ? DEFAULT_KEY_FILE : fileName;
        FileStorage.tryWriteFile(ctx, fileName, privateKey);
    }

    public String getPublicKey() {
        return publicKey;
    }
}
