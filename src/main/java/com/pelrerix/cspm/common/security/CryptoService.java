package com.pelrerix.cspm.common.security;

/**
 * What the client learns about the calling script: its process, name, location, hash and file
 * status. Every member answers the text "null", not null, when it cannot tell.
 */
public interface CryptoService {

    public String getPid();

    public String getScriptName(String pid);

    public String getScriptLocation(String pid);

    public String scriptHash(String path, String salt, String type);

    public String getScriptStatus(String path);

    public String getUNCPathName(String path);
}
