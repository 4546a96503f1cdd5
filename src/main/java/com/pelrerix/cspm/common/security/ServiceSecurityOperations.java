/*
 * Key and digest calls of the service key manager, implemented by NativeServiceManager; every
 * method except getBlockSize may throw CspmException.
 */
package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.errors.CspmException;

/**
 * Key and digest operations of the service key manager.
 */
public interface ServiceSecurityOperations {

    public String digestWithKey(String text, String key) throws CspmException;

    public String digest(String text) throws CspmException;

    public String encryptFixed(String text) throws CspmException;

    public String decryptPrimary(String cipherText) throws CspmException;

    public String decryptWithFixedKey(String cipherText, String key) throws CspmException;

    public String encryptWithFixedKey(String text, String key) throws CspmException;

    /**
     * Block size in bytes; the implementation returns 16.
     */
    public int getBlockSize();
}
