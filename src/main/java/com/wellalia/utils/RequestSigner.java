/*
 * Gson model holding a random salt and an MD5 signature built from a fixed prefix plus that salt;
 * both are serialized as "salt" and "sign". Static helpers produce hex MD5 and Base64 strings.
 */
package com.wellalia.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestSigner {

    /**
     * Field initializers run in declaration order, so salt exists before sign hashes it. Swapping
     * the two fields would hash the text of a null salt.
     */
    @Expose
    @SerializedName("salt")
    private String salt      = "" + randomSalt();
    @Expose
    @SerializedName("sign")
    private String sign      = md5("YOUR_SIGN_KEY" + salt);

    //for random salt
    private int randomSalt() {

        Random generator = new Random();
        // nextInt(900) gives 0 to 899, so the salt is one to three digits, for example "7" or
        // "512".
        int x            = generator.nextInt(900);
        return x;
    }

    //hex MD5 digest, used for the request sign
    public static String md5(String input) {

        // Each digest byte prints as two lowercase hex digits, so the 16-byte digest becomes 32
        // characters, and a byte of -1 prints as ff. The method returns null if MD5 is
        // unavailable.
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] digestBytes = digest.digest();
            StringBuilder sb   = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                sb.append(String.format("%02x", digestBytes[i]));
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    //Base64-encode a string
    public static String base64Encode(String input) {

        // Base64.DEFAULT wraps long output and ends with a newline, so the returned string carries
        // a trailing line break.
        byte[] bytes  = Base64.encode(input.getBytes(), Base64.DEFAULT);
        String base64 = new String(bytes);
        return base64;
    }
}
