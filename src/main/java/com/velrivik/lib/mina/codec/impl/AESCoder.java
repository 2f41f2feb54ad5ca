/*
 * Encrypts and decrypts byte arrays with AES/ECB/PKCS5Padding, using the UTF-8 bytes of a key
 * string directly as the raw AES key. When useDefault is true, PK is used and the key argument is
 * ignored. Any failure in key setup or in the cipher is logged and rethrown as EncryptException or
 * DecryptException, so callers never see the underlying JCE exception.
 */
package com.velrivik.lib.mina.codec.impl;

import android.text.TextUtils;
import android.util.Log;

import com.velrivik.lib.mina.codec.IAESCoder;
import com.velrivik.lib.mina.exception.DecryptException;
import com.velrivik.lib.mina.exception.EncryptException;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AESCoder implements IAESCoder {
    private static final String TAG = "AESCoder";
    private static final String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    public static final String PK = "YOUR_AES_KEY_16B";

    AESCoder() {
    }

    /**
     * Wraps the bytes unchanged as an AES key, so the key string must encode to 16, 24 or 32 UTF-8
     * bytes or cipher init fails and becomes the wrapped exception.
     */
    private static Key toKey(byte[] key) {
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    @Override
    public byte[] encrypt(byte[] data, String key, boolean useDefault) throws EncryptException {
        try {
            // 生成密钥
            Key k = toKey((useDefault ? PK : key).getBytes("utf-8"));

            // 根据密钥，对数据进行加密
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, k);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", e.toString());
            throw new EncryptException("Encrypt fail");
        }

    }

    @Override
    public byte[] decrypt(byte[] data, String key, boolean useDefault) throws DecryptException {
        // Unlike encrypt, a null or empty caller key here returns null instead of throwing.
        if (!useDefault && TextUtils.isEmpty(key)) return null;//解密的时候再进行检测一次。

        try {
            // 根据密钥，对数据进行解密
            Key k = toKey((useDefault ? PK : key).getBytes("utf-8"));
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, k);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", e.toString());
            throw new DecryptException("Decrypt fail.");
        }
    }

}
