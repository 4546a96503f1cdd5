package com.pelrerix.cspm.errors;

import com.pelrerix.cspm.common.support.HexCodec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The string cipher shared by the client and the credential server. AES with 16-byte blocks: the
 * fixed key is 32 bytes of 0x11 (the default key byte of the key tables); a dynamic key is the
 * SHA-256 of its text, so any string can serve as one. Ciphertext is the hex of a random 12-byte
 * IV followed by the AES-GCM output of the UTF-8 text, so a wrong key or a damaged text fails the
 * tag check and gives a CspmException. The MAC is an AES CBC-MAC under the fixed key, as hex.
 * Null input gives null.
 */
public final class StringCipher {

    private static final int BLOCK_SIZE = 16;
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;
    private static final byte[] FIXED_KEY = new byte[32];
    private static final SecureRandom random = new SecureRandom();

    static {
        Arrays.fill(FIXED_KEY, (byte) 0x11);
    }

    private StringCipher() {
    }

    public static String encrypt(String text) throws CspmException {
        return encryptFixed(text);
    }

    public static String decrypt(String cipherText) throws CspmException {
        return decryptFixed(cipherText);
    }

    public static String encryptFixed(String text) throws CspmException {
        return seal(text, FIXED_KEY);
    }

    public static String decryptFixed(String cipherText) throws CspmException {
        return open(cipherText, FIXED_KEY);
    }

    public static String encryptDynamic(String text, String key) throws CspmException {
        return seal(text, dynamicKey(key));
    }

    public static String decryptDynamic(String cipherText, String key) throws CspmException {
        return open(cipherText, dynamicKey(key));
    }

    public static String encryptWithKey(String text, String key) throws CspmException {
        return encryptDynamic(text, key);
    }

    public static String decryptWithKey(String cipherText, String key) throws CspmException {
        return decryptDynamic(cipherText, key);
    }

    /**
     * CBC-MAC of the UTF-8 text under the fixed key: the text is padded with 0x80 and zeros to the
     * block size, encrypted in CBC mode from a zero IV, and the last block is the MAC.
     */
    public static String cbcMacFixed(String text) throws IOException, CspmException {
        if (text == null) {
            return null;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(data, (data.length / BLOCK_SIZE + 1) * BLOCK_SIZE);
        padded[data.length] = (byte) 0x80;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FIXED_KEY, "AES"), new IvParameterSpec(new byte[BLOCK_SIZE]));
            byte[] out = cipher.doFinal(padded);
            return new String(HexCodec.toHex(Arrays.copyOfRange(out, out.length - BLOCK_SIZE, out.length)));
        } catch (GeneralSecurityException e) {
            throw new CspmException(e);
        }
    }

    /**
     * SHA-256 of the UTF-8 text, as hex.
     */
    public static String digest(String text) throws IOException {
        if (text == null) {
            return null;
        }
        return new String(HexCodec.toHex(sha256(text)));
    }

    private static byte[] dynamicKey(String key) throws CspmException {
        if (key == null) {
            throw new CspmException(407, "StringCipher: null dynamic key");
        }
        return sha256(key);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String seal(String text, byte[] key) throws CspmException {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_SIZE];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
            System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
            return new String(HexCodec.toHex(out));
        } catch (GeneralSecurityException e) {
            throw new CspmException(e);
        }
    }

    private static String open(String cipherText, byte[] key) throws CspmException {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] data = HexCodec.fromHex(cipherText.trim().toCharArray());
            if (data.length < IV_SIZE + TAG_BITS / 8) {
                throw new CspmException(407, "StringCipher: cipher text too short");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE));
            return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CspmException(e);
        }
    }
}
