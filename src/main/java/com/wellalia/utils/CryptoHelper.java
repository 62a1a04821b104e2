package com.wellalia.utils;

import android.content.Context;

import com.yakivmospan.scytale.a_2;
import com.yakivmospan.scytale.d;
import com.yakivmospan.scytale.e;

import javax.crypto.SecretKey;

public class CryptoHelper {

    SecretKey secretKey;

    public CryptoHelper(Context context) {

        e keyStore = new e(context);
        if (!keyStore.l("onlinemp3encrypt")) {
            secretKey = keyStore.h("onlinemp3encrypt", null);
        } else {
            secretKey = keyStore.i("onlinemp3encrypt", null);
        }
    }

    //decrypt string
    public String decrypt(String value) {

        String str = "null";
        try {
            a_2 scytale = new a_2(d.a);
            str = scytale.f(value, secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    //encrypt string
    public String encrypt(String value) {

        String str = "null";
        try {
            a_2 scytale = new a_2(d.a);
            str = scytale.h(value, secretKey);
        } catch (Exception e) {
            a_2 scytale = new a_2(d.a);
            str = scytale.h("null", secretKey);
        }
        return str;
    }
}
