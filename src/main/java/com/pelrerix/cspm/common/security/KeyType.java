package com.pelrerix.cspm.common.security;

/**
 * Store of the fixed key tables of the FIPS module.
 */
public class KeyType {

    public KeyType() {
    }
}
