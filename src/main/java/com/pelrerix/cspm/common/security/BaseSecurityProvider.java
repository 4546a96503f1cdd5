package com.pelrerix.cspm.common.security;

/**
 * Base of the security providers. Holds the process-wide shared key: null until the daemon or
 * the agent is unlocked (or installs a random one), and set once after that.
 */
public abstract class BaseSecurityProvider {

    private static byte[] sharedKey = null;

    protected BaseSecurityProvider(SecurityManager securityManager) {
    }

    public static synchronized void setSharedKey(byte[] key) {
        sharedKey = key;
    }

    public static synchronized byte[] getSharedKey() {
        return sharedKey;
    }

    /**
     * Rounds the length up to the next multiple of the block size, e.g. 17 with 16 gives 32.
     */
    public static int alignToBlock(int length, int blockSize) {
        return ((length + blockSize - 1) / blockSize) * blockSize;
    }
}
