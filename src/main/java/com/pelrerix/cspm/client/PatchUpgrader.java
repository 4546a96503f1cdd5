/*
 * The patch state lives in static fields shared by all instances: checkVersion fills them and
 * getPatchFile reads them. checkVersion must therefore run before getPatchFile, and init must set
 * patchPath first. Every server call builds its command map through patchCommand and goes to the
 * servers in Configuration.serverList. getPatchFile reports its outcome to the server whether the
 * patch succeeded or failed.
 */
package com.pelrerix.cspm.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.pelrerix.cspm.common.support.SystemInfo;

/**
 * Client patches. checkVersion asks the credential server for the newest client version and
 * records whether it is newer than this client's, where the patch is and when it may be
 * downloaded. getPatchFile downloads that patch (a zip) into patchPath, unpacks it into the client
 * home, records the new version and posts the outcome ("complete" or "error") to the server.
 */
public class PatchUpgrader extends HttpService {

	private static final String PATCH_SERVLET = "cspm/servlet/patch";

	/**
	 * The directory patches are downloaded to.
	 */
	public static String patchPath = null;

	/**
	 * Left unchanged by a check that fails or gets no version back, so an earlier result stays in
	 * effect.
	 */
	private static boolean newPatchAvailable = false;
	private static boolean patchDownloadAllowed = false;
	private static String newVersion = null;
	private static String fileURL = null;
	private static String patchDownloadTime = "";
	private static String useDownloadSchedule = "false";

	public PatchUpgrader() {
		super((byte) 0);
	}

	/**
	 * Creates the download directory at once, including any missing parents.
	 */
	public static void init(String downloadPath) {
		patchPath = downloadPath;
		new File(downloadPath).mkdirs();
	}

	public static boolean isNewPatchAvailable() {
		return newPatchAvailable;
	}

	public static boolean isPatchDownloadAllowed() {
		return patchDownloadAllowed;
	}

	/**
	 * When the patch may be downloaded, as yyyy-MM-dd HH:mm:ss; empty before any check.
	 */
	public static String getPatchDownloadTime() {
		return patchDownloadTime;
	}

	/**
	 * "true" when the download waits for getPatchDownloadTime, "false" when it may start at once.
	 */
	public static String getUseDownloadSchedule() {
		return useDownloadSchedule;
	}

	public synchronized void checkVersion() {
		HashMap command = patchCommand("checkVersion");
		ArrayList connections = null;
		InputStream response = null;
		try {
			connections = openHttpsConnections(Configuration.serverList, PATCH_SERVLET, command);
			response = getInputStreamFromConnections(connections, command, null, null);
			HashMap values = new UpdateCheckResponse(response).getValues();
			String version = (String) values.get("version");
			// Only status "400" together with a version updates the state; anything else is logged
			// and the earlier values remain.
			if (!"400".equals(values.get("statusCode")) || version == null) {
				Logger2.logWarning("PatchUpgrader::checkVersion", "No patch information, status: " + values.get("statusCode"));
				return;
			}
			newPatchAvailable = isNewer(version, Configuration.clientVersion);
			newVersion = version;
			fileURL = (String) values.get("fileURL");
			// Download is allowed whenever the server sent a file URL, even if no newer version
			// exists.
			patchDownloadAllowed = fileURL != null;
			String scheduleDate = (String) values.get("scheduleDate");
			// With no schedule date from the server, the download time becomes the current time.
			patchDownloadTime = scheduleDate != null ? scheduleDate : CspmClientUtil.currentDateTimeString();
			useDownloadSchedule = values.get("useSchedule") != null ? (String) values.get("useSchedule") : "false";
			Logger2.logInfo("PatchUpgrader::checkVersion", "Server version: " + version + ", client version: "
					+ Configuration.clientVersion + ", new patch: " + newPatchAvailable);
		} catch (Exception e) {
			Logger2.logWarning("PatchUpgrader::checkVersion", "Version check failed: " + e.getMessage());
		} finally {
			// Runs for both success and failure, closing the response stream and the connections.
			closeConnections(response, connections);
		}
	}

	public synchronized void getPatchFile() {
		// Skipped unless the last check found a newer version with a URL; in that case nothing is
		// posted to the server.
		if (!newPatchAvailable || fileURL == null) {
			Logger2.logInfo("PatchUpgrader::getPatchFile", "No patch to apply");
			return;
		}
		HashMap command = patchCommand("getPatchFile");
		command.put("fileURL", fileURL);
		ArrayList connections = null;
		InputStream response = null;
		String status = "error";
		try {
			connections = openHttpsConnections(Configuration.serverList, PATCH_SERVLET, command);
			ArrayList contentLen = new ArrayList();
			response = getInputStreamFromConnections(connections, command, contentLen, null);
			File patchFile = new File(patchPath, Configuration.patchTmpJarName);
			long size = Files.copy(response, patchFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The last element of contentLen is taken as the expected length, and a negative value
			// skips the check; e.g. expected 1024 but 1000 copied throws, so status stays "error".
			int expected = ((Integer) contentLen.get(contentLen.size() - 1)).intValue();
			if (expected >= 0 && size != expected) {
				throw new Exception("patch file has " + size + " bytes, expected " + expected);
			}
			// The version file and Configuration.clientVersion are updated only after unpacking
			// finishes without an exception.
			unpack(patchFile, new File(Configuration.cspmClientHome));
			try (FileWriter versionFile = new FileWriter(new File(Configuration.cspmClientHome, "version"))) {
				versionFile.write(newVersion + System.lineSeparator());
			}
			Configuration.clientVersion = newVersion;
			newPatchAvailable = false;
			status = "complete";
			Logger2.logInfo("PatchUpgrader::getPatchFile", "Applied patch " + newVersion + " to " + Configuration.cspmClientHome);
		} catch (Exception e) {
			Logger2.logWarning("PatchUpgrader::getPatchFile", "Patch failed: " + e.getMessage());
		} finally {
			closeConnections(response, connections);
		}
		// Posted after the finally block, so the server hears the outcome of every download
		// attempt.
		postPatchStatus(status);
	}

	private void postPatchStatus(String status) {
		HashMap command = patchCommand("postPatchStatus");
		try {
			ArrayList connections = openHttpsConnections(Configuration.serverList, PATCH_SERVLET, command);
			postToConnections(connections, command, status, null, null, "httpsPostForPatch", null);
			closeConnections(null, connections);
		} catch (Exception e) {
			// A failed post is only logged and does not change the patch state.
			Logger2.logWarning("PatchUpgrader::postPatchStatus", "Failed to post patch status: " + e.getMessage());
		}
	}

	private static HashMap patchCommand(String commandName) {
		HashMap command = new HashMap();
		command.put("commandName", commandName);
		command.put("version", Configuration.clientVersion);
		command.put("osname", SystemInfo.osName);
		command.put("osversion", SystemInfo.osVersion);
		command.put("osarch", SystemInfo.osArch);
		return command;
	}

	/**
	 * Compares dotted versions part by part, numerically where both parts are numbers.
	 */
	private static boolean isNewer(String version, String current) {
		// E.g. "4.3.10" vs "4.3.9" compares 10 with 9 as numbers and gives true, where a text
		// compare would give false; "4.3" vs "4.3.0" pads with "0", ends equal and gives false; a
		// non-numeric part such as "b" vs "a" falls back to String.compareTo.
		String[] a = version.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int cmp = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (cmp != 0) {
				return cmp > 0;
			}
		}
		return false;
	}

	private static void unpack(File zip, File home) throws Exception {
		// The canonical home serves as the root, so the prefix test below compares against a
		// resolved path.
		Path root = home.getCanonicalFile().toPath();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				Path target = root.resolve(entry.getName()).normalize();
				// An entry such as "../x" normalizes to a path outside the root and aborts the
				// unpack; entries written before it stay on disk.
				if (!target.startsWith(root)) {
					throw new Exception("patch entry outside the client home: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parent directories are created for each file, because a zip need not list
					// its directories before the files in them.
					Files.createDirectories(target.getParent());
					try (OutputStream out = new FileOutputStream(target.toFile())) {
						in.transferTo(out);
					}
				}
			}
		}
	}
}
