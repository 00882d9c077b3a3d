/*
 * Supplies a Cipher backed by one AES key kept in the Android Keystore under a fixed alias, for
 * fingerprint authentication. The constructor opens the keystore. createCipher generates the key
 * on first use, marking it as requiring user authentication, and then initialises an AES/CBC/PKCS7
 * cipher with it. If the key has been permanently invalidated, the entry is deleted and the whole
 * sequence can run once more with a new key.
 */
package com.syvitia.android.note.biometric;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

@RequiresApi(Build.VERSION_CODES.M)
public final class CryptoObjectHelper {
    /**
     * Opened once in the constructor and shared by every createCipher call on this instance.
     */
    final KeyStore keyStore;

    public CryptoObjectHelper() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");

        // The Android Keystore is loaded with no input stream because its entries live in the
        // system keystore, not in a file.
        keyStore.load(null);
    }

    /**
     * 用密钥创建Cipher，若不存在则新建。
     *
     * @param retry_if_error： 若发生错误是否要重试， 以防因异常结束流程。
     * @return 已初始化的Cipher
     */
    final Cipher createCipher(boolean retry_if_error) throws Exception {
        // Every call uses this one alias, so all instances share the same key entry.
        String key_name = "com.syvitia.android.note.biometric.CryptoObjectHelper";
        // A key is generated only when no entry exists, which includes an entry just deleted by
        // the invalidation handling below.
        if (!keyStore.isKeyEntry(key_name)) {
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            builder(key_name, keyGen);
            keyGen.generateKey();
        }

        // Keystore keys are read with a null password.
        Key key = keyStore.getKey(key_name, null);
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        try {
            // Initialisation throws KeyPermanentlyInvalidatedException when the
            // authentication-bound key can no longer be used, for example after the enrolled
            // biometrics change.
            cipher.init(Cipher.WRAP_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // 发生异常时（密钥已失效），清除相应密钥，然后重建密钥。
            // 若不重建，再次调用cipher.init时仍会发生KeyPermanentlyInvalidatedException异常。
            keyStore.deleteEntry(key_name);
            // Trace: createCipher(true) meets an invalid key, deletes it and calls
            // createCipher(false), which generates a fresh key. If that call fails the same way,
            // it deletes the entry again and throws the wrapped exception, so the recursion never
            // goes deeper than one level.
            if (!retry_if_error) {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            } else {
                // 重试
                return createCipher(false);
            }
        }
        return cipher;
    }

    private void builder(String key_name, KeyGenerator keyGen) throws Exception {
        // The Keystore only permits the block modes and paddings listed here, so they must match
        // the transformation requested in createCipher.
        int purposes = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
        keyGen.init(new KeyGenParameterSpec.Builder(key_name, purposes)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
    }

}
