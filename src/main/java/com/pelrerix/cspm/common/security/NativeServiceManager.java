/*
 * Implements the service key operations by handing them to StringCipher, and declares the Windows
 * account and service operations as native methods bound from the cpaagentjni library. The key
 * methods only wrap StringCipher. digestWithKey hashes the text with the key appended, so ("ab",
 * "c") and ("a", "bc") give the same digest. The native methods can only run after the static
 * initializer has loaded the library, which happens before any instance exists.
 */
package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.errors.CspmException;
import com.pelrerix.cspm.errors.StringCipher;

import java.io.IOException;

/**
 * The shared service key manager, and the Windows account and service operations of the agent,
 * which the agent's native library carries out. Each operation answers a status such as
 * "0-NERR_Success"; an array answer holds its details first and that status last.
 */
public class NativeServiceManager implements ServiceSecurityOperations {

    static {
        // System.loadLibrary throws UnsatisfiedLinkError when the library is not on
        // java.library.path; that fails class initialization and with it every later use of the
        // class.
        System.loadLibrary("cpaagentjni");
    }

    public NativeServiceManager(SecurityManager securityManager) {
    }

    public String digestWithKey(String text, String key) throws CspmException {
        return digest(text + key);
    }

    /**
     * StringCipher.digest gives the hex SHA-256 of the UTF-8 text, or null for null; its declared
     * IOException is wrapped, so callers only handle CspmException.
     */
    public String digest(String text) throws CspmException {
        try {
            return StringCipher.digest(text);
        } catch (IOException e) {
            throw new CspmException(e);
        }
    }

    public String encryptFixed(String text) throws CspmException {
        return StringCipher.encryptFixed(text);
    }

    /**
     * Reads text made by encryptFixed; a wrong or damaged text fails the GCM tag check and raises
     * CspmException.
     */
    public String decryptPrimary(String cipherText) throws CspmException {
        return StringCipher.decryptFixed(cipherText);
    }

    public String decryptWithFixedKey(String cipherText, String key) throws CspmException {
        return StringCipher.decryptWithKey(cipherText, key);
    }

    public String encryptWithFixedKey(String text, String key) throws CspmException {
        return StringCipher.encryptWithKey(text, key);
    }

    /**
     * 16 is the AES block size used by StringCipher.
     */
    public int getBlockSize() {
        return 16;
    }

    public native String[] updateServices(String domain, String server, String user, String newPassword, String oldPassword,
            String admin, String adminPassword, Object[] services, String forcePasswordChange);

    public native String[] updateWindowsPasswordAsAdminWithServices(String domain, String server, String user, String newPassword,
            String admin, String adminPassword, String oldPassword, Object[] services, String forcePasswordChange);

    public native String[] updateWindowsPasswordWithServices(String domain, String server, String user, String oldPassword,
            String newPassword, Object[] services, String forcePasswordChange);

    public native String verifyWindowsPassword(String domain, String server, String user, String password);

    public native String[] getRemoteServiceStatus(String domain, String admin, String adminPassword, String service);

    public native String[] startService(String domain, String admin, String adminPassword, String service);

    public native String[] updateServiceAccountPassword(String domain, String admin, String adminPassword, String user,
            String userPassword, String service);
}
