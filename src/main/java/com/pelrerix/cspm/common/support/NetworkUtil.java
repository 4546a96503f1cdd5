package com.pelrerix.cspm.common.support;

import java.net.InetAddress;

/**
 * This host's address and names, read once from InetAddress.getLocalHost(). The address is sent
 * to the credential server as ipaddress and is part of every request digest.
 */
public final class NetworkUtil {

    public static final String HOST_ADDRESS;
    public static final String HOST_NAME;
    public static final String CANONICAL_HOST_NAME;
    public static final String ipAddress;
    public static final String localHostAddress;
    public static final String localHostName;

    static {
        String address = "127.0.0.1";
        String name = "localhost";
        String canonicalName = "localhost";
        try {
            InetAddress local = InetAddress.getLocalHost();
            address = local.getHostAddress();
            name = local.getHostName();
            canonicalName = local.getCanonicalHostName();
        } catch (Exception e) {
            // keep the loopback names
        }
        HOST_ADDRESS = address;
        ipAddress = address;
        localHostAddress = address;
        HOST_NAME = name;
        localHostName = name;
        CANONICAL_HOST_NAME = canonicalName;
    }

    private NetworkUtil() {
    }
}
