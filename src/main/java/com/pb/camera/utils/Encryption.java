/*
 * Text transforms for credentials: encode and MD5 give a lowercase hex MD5 digest, and encodeDes
 * and decodeDes turn UTF-8 text into Base64 DES output and back. Both DES directions build a new
 * Cipher through desCipher from the same fixed key, so a value decodes only with the key it was
 * encoded with.
 */
package com.pb.camera.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密：登录密码编码、设备密码 DES 加解密、MD5
 */
public class Encryption {
    /**
     * 设备密码的 DES 密钥（8 字节）
     */
    private static final String DES_KEY = "pbCamK3y";
    /**
     * ECB needs no IV, so the two directions share only the key. PKCS5 padding rounds the output
     * up to whole 8-byte blocks, so 5 bytes of text become 8.
     */
    private static final String DES_MODE = "DES/ECB/PKCS5Padding";

    /**
     * 登录密码的编码：MD5 的十六进制
     */
    public static String encode(String password) {
        return MD5(password);
    }

    /**
     * DES 加密，结果为 Base64 文本
     */
    public static String encodeDes(String text) {
        try {
            byte[] out = desCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including null text, gives null instead of an exception.
            return null;
        }
    }

    /**
     * DES 解密 encodeDes 的结果；无法解密时返回 null
     */
    public static String decodeDes(String text) {
        try {
            // NO_WRAP matches the encodeDes output. Input that was not produced with this key
            // usually fails the padding check and gives null.
            byte[] out = desCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A fresh Cipher is built on each call, so no cipher state is shared between calls or threads.
     */
    private static Cipher desCipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance(DES_MODE);
        // DESKeySpec reads the first 8 bytes of the key bytes.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
        return cipher;
    }

    /**
     * MD5 的小写十六进制
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x always writes two digits:
                // byte -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Null text also ends up here, as a NullPointerException wrapped in
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
