package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.errors.CspmException;

/**
 * Interface for the security services.
 */
public interface SecurityService 
{

    /**
     * Generate a key string of length 64.
     * @param dummy - DON'T USE: this parameter is unused at this time
     * @return the generated key string
     */
    public String generateKey(int dummy);

    /**
     * Generate a key string of length 64.
     * @return the generated key string
     */
    public String generateKey();

    /**
     * Returns the cryptographic message digest (aka hash) of the provided string.
     * @param dataPlain The plain-text data
     * @return The digest as a string.
     * @throws CspmException when a general problem occurs
     */
    public String digest(String dataPlain) throws CspmException;

    /**
     * Returns the cryptographic message digest (aka hash) of the provided string and key.
     * @param dataPlain The plain-text data
     * @param key the salt or key to use in the hash
     * @return The digest as a string.
     * @throws CspmException when a general problem occurs
     */
    public String digestWithKey(String dataPlain, String key) throws CspmException;

    /**
     * Returns the decryption of the provided string.
     * @param dataEncoded The "encoded" data
     * @return The decrypted data as a string.
     * @throws CspmException when a general problem occurs
     */
    public String decrypt(String dataEncoded) throws CspmException;

    /**
     * Returns the encryption of the provided string.
     * @param data the data to be encrypted
     * @return the encrypted data as a string
     * @throws CspmException when a general problem occurs
     */
    public String encrypt(String data) throws CspmException;

    /**
     * Returns the encryption of the provided string using the passed in salt.
     * @param dataString String containing the data to be encrypted.
     * @param salt String data used with the data for encryption.
     * @return the encrypted data as a string
     * @throws CspmException when a general problem occurs
     */
    public String encryptWithKey(String dataString, String salt) throws CspmException;

    /**
     * Returns a decrypted form of the passed in encrypted data, using the passed in salt.
     * @param encrypted String representation of the data that has been encrypted using "encryptWithKey".
     * @param salt String data that was used for encryption.
     * @return String containing the normal, un-encrypted data.
     * @throws CspmException when a general problem occurs
     */
    public String decryptWithKey(String encrypted, String salt) throws CspmException;

    /**
     * Get the SecurityManager's block size.
     * @return The block size.
     */
    public int getBlockSize();

}
