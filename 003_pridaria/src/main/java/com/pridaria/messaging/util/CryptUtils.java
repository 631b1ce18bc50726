package com.pridaria.messaging.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with the TokenKey the server sends at logon: AES/CBC/PKCS5Padding
 * with the first 16 bytes of SHA-256(key) as the AES key and a random IV put before the cipher
 * text; the result is Base64 text.
 */
public class CryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String aText, String aKey) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(aKey), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(aText.getBytes(StandardCharsets.UTF_8));
        byte[] ret = Arrays.copyOf(iv, iv.length + data.length);
        System.arraycopy(data, 0, ret, iv.length, data.length);
        return Base64.getEncoder().encodeToString(ret);
    }

    public static String decrypt(String aText, String aKey) throws Exception {
        byte[] all = Base64.getDecoder().decode(aText.trim());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(aKey), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec toKey(String aKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(aKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
