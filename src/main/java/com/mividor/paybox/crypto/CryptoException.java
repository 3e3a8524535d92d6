/*
 * Signals a failure in the crypto helpers as an IOException carrying a message.
 */
package com.mividor.paybox.crypto;

import java.io.IOException;

/**
 * 表示在使用加密相关的工具时发生的异常。
 * 
 */
public class CryptoException extends IOException {

    public CryptoException(String message) {
        super(message);
    }

}
