package com.pelrerix.cspm.common.security;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * A numbered built-in key: 16 bytes of 0x11 mixed with the key id.
 */
public class AesKey implements SecretKey {

    private static final long serialVersionUID = 1L;
    private final byte[] encoded = new byte[16];

    public AesKey(int keyId) {
        Arrays.fill(encoded, (byte) (0x11 ^ keyId));
    }

    public String getAlgorithm() {
        return "AES";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }
}
