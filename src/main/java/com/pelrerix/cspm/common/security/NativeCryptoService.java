package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.common.support.HexCodec;
import com.pelrerix.cspm.common.support.SystemInfo;
import com.pelrerix.cspm.errors.CspmException;
import com.pelrerix.cspm.errors.StringCipher;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Optional;
import java.util.TreeSet;

/**
 * The shared cipher: the identity of the calling script and of this machine, and the fixed and
 * dynamic key crypto of the legacy module. The script is the first argument of the process that
 * names an existing file, or else the process's executable; pid "0" means the parent of this
 * process.
 */
public class NativeCryptoService implements CryptoService {

    public NativeCryptoService(SecurityManager securityManager) {
    }

    public String getPid() {
        return String.valueOf(ProcessHandle.current().pid());
    }

    public String getScriptName(String pid) {
        File script = findScript(pid);
        return script == null ? "null" : script.getName();
    }

    public String getScriptLocation(String pid) {
        File script = findScript(pid);
        return script == null ? "null" : script.getParent();
    }

    /**
     * Hex SHA-256 of the salt followed by the file's bytes.
     */
    public String scriptHash(String path, String salt, String type) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes("UTF-8"));
            md.update(Files.readAllBytes(new File(path).toPath()));
            return new String(HexCodec.toHex(md.digest()));
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * The file's size and last modification time, as size:millis.
     */
    public String getScriptStatus(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "null";
        }
        return file.length() + ":" + file.lastModified();
    }

    public String getUNCPathName(String path) {
        if (SystemInfo.isWindows && path != null && path.startsWith("\\\\")) {
            return path;
        }
        return "null";
    }

    /**
     * This machine's fingerprint: host name, operating system and the sorted hardware addresses of
     * its network interfaces. The same on every call while the machine stays the same.
     */
    public String getNodeIdXml(String prefix) {
        StringBuilder xml = new StringBuilder("<nodeid>");
        try {
            xml.append("<hostname>").append(InetAddress.getLocalHost().getHostName()).append("</hostname>");
        } catch (IOException e) {
            xml.append("<hostname>localhost</hostname>");
        }
        xml.append("<osname>").append(SystemInfo.osName).append("</osname>");
        xml.append("<osarch>").append(SystemInfo.osArch).append("</osarch>");
        TreeSet<String> macs = new TreeSet<String>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    macs.add(new String(HexCodec.toHex(mac)));
                }
            }
        } catch (IOException e) {
            // no interfaces to list
        }
        for (String mac : macs) {
            xml.append("<macaddress>").append(mac).append("</macaddress>");
        }
        return xml.append("</nodeid>").toString();
    }

    public String encryptPrimary(String text) throws CspmException {
        return StringCipher.encryptFixed(text);
    }

    public String decryptPrimary2(String cipherText) throws CspmException {
        return StringCipher.decryptFixed(cipherText);
    }

    public String decryptWithFixedKey(String cipherText, String key) throws CspmException {
        return StringCipher.decryptWithKey(cipherText, key);
    }

    public String encryptWithFixedKey(String text, String key) throws CspmException {
        return StringCipher.encryptWithKey(text, key);
    }

    public String wbDigest(String text) throws IOException, CspmException {
        return StringCipher.cbcMacFixed(text);
    }

    public String digestWithKey(String text, String key) throws IOException, CspmException {
        return StringCipher.cbcMacFixed(text + key);
    }

    private static File findScript(String pid) {
        Optional<ProcessHandle> process = pid.equals("0") ? ProcessHandle.current().parent()
                : ProcessHandle.of(Long.parseLong(pid));
        if (!process.isPresent()) {
            return null;
        }
        ProcessHandle.Info info = process.get().info();
        if (info.arguments().isPresent()) {
            for (String arg : info.arguments().get()) {
                File file = new File(arg).getAbsoluteFile();
                if (!arg.startsWith("-") && file.isFile()) {
                    return file;
                }
            }
        }
        return info.command().isPresent() ? new File(info.command().get()) : null;
    }
}
