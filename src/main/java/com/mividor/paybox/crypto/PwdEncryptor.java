/*
 * Encrypts passwords through RsaCipher under a fixed embedded public key while a static flag is
 * on, and otherwise passes them through unchanged; the flag is shared process-wide and changed
 * only through setEnabled.
 */
package com.mividor.paybox.crypto;

import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.FileLogger;

/**
 * 密码加密工具类.
 */
public class PwdEncryptor {
    private static String TAG = "EncryptMgr";
    
    /**
     * Starts true, so passwords are encrypted until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    /**
     * 公开key.
     */
    private static String PUBLIC_KEY = 
            "a3b4457b3227810bf194831cfc2ca2bcc4a3bba3b30492ea929197551448fcf4" + 
            "60195779e8f5c7359bbeef2a01f55155ff5e856d24948e0d5e2a5ff66080c246" +
            "15683887fc494f19441552aa1183eecce01130ab2fd018703a0415d91786150c" +
            "a5d3babb1b7db73daec92835b1dd0267ade3e94c139cdbcef30855ccc4cbe899";

    /**
     * 加密密码.
     * 
     * @param password
     *            password.
     * @return 加密后的密码, 出错时为null.
     */
    public static String encryptPassword(String password) {
        if (enabled) {
            String pubKeyString = null;
            String encrypted = null;
            try {
                
                    pubKeyString = PUBLIC_KEY;
                
                FileLogger.logWithTag(TAG, "pubKeyString=" + pubKeyString);
                encrypted = RsaCipher.encrypt(pubKeyString, password);
                
            } catch (Exception e) {
                FileLogger.logWithTag(TAG, "encrypt pwd error");
                e.printStackTrace();
            }
            // Null here means the encryption call threw; the failure was only logged, so callers
            // must handle a null result instead of an exception.
            return encrypted;
        }
        // With encryption disabled, the plaintext password is returned as is.
        return password;
    }

    /**
     * Enables/disables password encryption.
     * @param enabled True to enable.
     */
	public static void setEnabled(boolean enabled) {
		// Changes behaviour for every later encryptPassword call in the process.
		PwdEncryptor.enabled = enabled;
		PaymentDetail detail = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
		if(detail != null){
		}
	}
}
