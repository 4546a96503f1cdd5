package com.pelrerix.cspm.common.security;

import java.util.HashMap;

/**
 * Client cipher built from the client key tables; the tables are kept but the cipher is the
 * shared one.
 */
final class ClientSecurityManager extends NativeCryptoService {

    ClientSecurityManager() {
        super(new SecurityManager());
    }

    public void loadKeyInfo(HashMap keyMap) {
        // the shared cipher uses no key tables
    }
}
