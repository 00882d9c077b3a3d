package com.syvitia.note.core.utils;

import android.util.Base64;

import com.syvitia.app.common.ServerConfig;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV shared with the server (ServerConfig); cipher text is
 * Base64 without line breaks.
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static volatile AESUtil sInstance;

    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;

    private AESUtil() {
        mKey = new SecretKeySpec(ServerConfig.AES_KEY.getBytes(UTF8), "AES");
        mIv = new IvParameterSpec(ServerConfig.AES_IV.getBytes(UTF8));
    }

    public static AESUtil getInstance() {
        if (sInstance == null) {
            synchronized (AESUtil.class) {
                if (sInstance == null) {
                    sInstance = new AESUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * The Base64 text of the encrypted bytes, or null when encryption fails.
     */
    public String encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The UTF-8 text of the decrypted Base64 input, or null when it is not valid cipher text.
     */
    public String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, mIv);
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
