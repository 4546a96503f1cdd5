package com.pelrerix.security.jca.provider;

/**
 * Stand-in for the maker's whitebox AES provider, which is another product and not available:
 * only the two name tables FipsCrypto reads to name its key table files.
 */
public final class WhiteboxAesConstants {

    public static final String[] BlockCipherModeName = { "ECB", "CBC" };
    public static final String[] ETypeName = { "E0" };

    private WhiteboxAesConstants() {
    }
}
