/*
 * Passes digest, encrypt and decrypt straight through to StringCipher. Only digest's IOException
 * is wrapped in a CspmException, and keys come from SecureRandom bytes turned into hex by
 * HexCodec.
 */
package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.common.support.HexCodec;
import com.pelrerix.cspm.errors.CspmException;
import com.pelrerix.cspm.errors.StringCipher;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * The SecurityService without key tables, for versions older than 4.3.0.
 */
final class DefaultSecurityService extends BaseSecurityProvider implements SecurityService {

    DefaultSecurityService(SecurityManager securityManager) {
        super(securityManager);
    }

    public String generateKey(int length) {
        byte[] keyBytes = new byte[32];
        new SecureRandom().nextBytes(keyBytes);
        return new String(HexCodec.toHex(keyBytes));
    }

    public String generateKey() {
        return generateKey(32);
    }

    public String digest(String text) throws CspmException {
        try {
            return StringCipher.digest(text);
        } catch (IOException e) {
            throw new CspmException(e);
        }
    }

    /**
     * The key is appended to the text before digesting, e.g. text "abc" with key "k1" digests
     * "abck1".
     */
    public String digestWithKey(String text, String key) throws CspmException {
        return digest(text + key);
    }

    public String decrypt(String cipherText) throws CspmException {
        return StringCipher.decrypt(cipherText);
    }

    public String encrypt(String text) throws CspmException {
        return StringCipher.encrypt(text);
    }

    public String encryptWithKey(String text, String salt) throws CspmException {
        return StringCipher.encryptWithKey(text, salt);
    }

    public String decryptWithKey(String cipherText, String salt) throws CspmException {
        return StringCipher.decryptWithKey(cipherText, salt);
    }

    /**
     * A fixed 16, which BaseSecurityProvider.alignToBlock uses to round lengths up to multiples of
     * 16.
     */
    public int getBlockSize() {
        return 16;
    }
}
