/*
 * Keeps one symmetric key in the Android key store under a fixed alias, generated on the first
 * construction and loaded afterwards. It encrypts and decrypts strings with that key through the
 * scytale Crypto class. Values encrypted here only decrypt with the same key.
 */
package com.wellalia.utils;

import android.content.Context;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

public class CryptoHelper {

    SecretKey secretKey;

    public CryptoHelper(Context context) {

        Store keyStore = new Store(context);
        if (!keyStore.hasKey("onlinemp3encrypt")) {
            secretKey = keyStore.generateSymmetricKey("onlinemp3encrypt", null);
        } else {
            secretKey = keyStore.getSymmetricKey("onlinemp3encrypt", null);
        }
    }

    //decrypt string
    public String decrypt(String value) {

        // If decryption throws, the literal text "null" is returned, so callers get that string
        // rather than a Java null.
        String str = "null";
        try {
            Crypto scytale = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
            str = scytale.decrypt(value, secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    //encrypt string
    public String encrypt(String value) {

        String str = "null";
        try {
            Crypto scytale = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
            str = scytale.encrypt(value, secretKey);
        } catch (Exception e) {
            // On failure the text "null" is encrypted instead; an exception thrown by this second
            // attempt is not caught here.
            Crypto scytale = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
            str = scytale.encrypt("null", secretKey);
        }
        return str;
    }
}
