package com.pelrerix.cspm.common.support;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Support for files.
 *
 */
public final class FileUtil {
	private final static RegularFileFilter fileFilter = new RegularFileFilter();
	private final static DirectoryFilter directoryFilter = new DirectoryFilter();
	private final static File[] noFiles = new File[0];
	private final static Hashtable contentCache = new Hashtable();

	/************************
	 * Selector behavior flags
	 *
	 ************************/
	private static int MODE_ALWAYS = 0;
	private static int MODE_NEVER = 1;
	private static int MODE_IF_NEWER = 2;

	/************************
	 * Miscellaneous
	 *
	 ************************/

	/**
	 * Determine whether a path exists.
	 *
	 * @param fileName   the name of the file to test
	 *
	 */
	private static Boolean pathExists(String fileName) {
		return fileExists(new File(fileName));
	}
	/**
	 * Determine whether a path exists.
	 *
	 * @param file  the file object to test
	 *
	 */
	private static Boolean fileExists (File file) {
		try {
			return file.exists();
		} catch(Exception	e1) {
			return null;
		}
	}

	/**
	 * Write a string to a file.
	 *
	 * @param fileName	the name of the file to write
	 * @param content	the contents of the file to write
	 *
	 */
	private static void writeTextToPath(String fileName, String content) throws IOException {
		// Write out the file.
		writeText(new File(fileName), content);
	}

	/**
	 * Write a string to a file.
	 *
	 * @param file       the file object to write
	 * @param content    the contents of the file to write
	 *
	 */
	private static void writeText (File file, String content) throws IOException {
		PrintWriter	out = null;

		try {
			out = new PrintWriter(new FileWriter(file));
			out.println(content);
			out.flush();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Read the contents of a file as text.
	 *
	 * @param file        the file object to read
	 *
	 */
	public static String readText (File file) throws IOException {
		return readTextWithEncoding (file, "UTF-8");
	}

	/**
	 * Read the contents of a file with the given encoding.
	 *
	 * @param file        the file object to read
	 * @param encoding    the encoding
	 *
	 */
	private static String readTextWithEncoding (File file, String encoding) throws IOException {
		StringBuilder	content = new StringBuilder((int) file.length());
		BufferedReader	in = null;

		try {
			// Create a buffered reader from the file input stream.
			in = new BufferedReader(
				new InputStreamReader(
					new FileInputStream(file),
					encoding));

			// Copy the lines to the string builder.
			String line = in.readLine();

			while (line != null) {
				content.append(line).append("\n");
				line = in.readLine();
			}
		} finally {
			closeQuietly(in);
		}

		// Return the content as a string.
		return content.toString();
	}



	/************************
	 * File copying
	 *
	 ************************/

	// Note: a byte buffer (byte[]) is used instead of a character buffer
	// (char[]) because InputStream and OutputStream are used instead of
	// Reader and Writer.
	private static void copyFile (File sourceFile, File destinationFile, int mode) throws IOException {
		copyFileUsing (sourceFile, destinationFile, mode, new byte[8192]);
	}

	private static void copyFileUsing (File sourceFile, File destinationFile, int mode, byte[] buffer) throws IOException {
		// if mode is to never copy, just return
		if (mode == MODE_NEVER) {
			return;
		}

		InputStream in = null;
		OutputStream out = null;

		try {
			// If the source doesn't exist, then throw an exception.
			if (!sourceFile.exists()) {
				throw new IOException ("Source file does not exist");
			}

			// If the destination is a directory, then append with the
			// filename of the source.
			if (destinationFile.isDirectory()) {
				destinationFile = new File (destinationFile.getPath() + SystemInfo.fileSeparator + sourceFile.getName());
			}

			// If mode is to only copy 'if newer' and the destination file is
			// newer than the source, then just return.
			if (mode == MODE_IF_NEWER && destinationFile.lastModified() >= sourceFile.lastModified()) {
				return;
			}

			// If copying a file onto itself.
			if (destinationFile.compareTo(sourceFile) == 0) {
				return;
			}

			// If the destination is the same time as the source...
			if (destinationFile.lastModified() == sourceFile.lastModified()) {
				return;
			}

			// Create the input and output stream objects.
			in  = new FileInputStream (sourceFile);
			out = new FileOutputStream(destinationFile);

			// Copy the bits.
			for (int i = in.read (buffer); i > 0; i = in.read (buffer)) {
				out.write (buffer, 0, i);
			}

			out.flush();
			destinationFile.setLastModified(sourceFile.lastModified() + 1000L); // mark the copy one second newer than the source
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void copyPath(String from, String to, int mode) throws IOException {
		copyDirectory (new File(from), new File(to), mode, new byte[16 * 1024]);
	}

	private static void copyDirectory (File sourceDirectory, File destinationDirectory, int mode, byte[] buffer) throws IOException {
		// Create the destination directory, just in case it doesn't exist
		destinationDirectory.mkdirs();

		// If the source is a file, or the destination is a file, then just
		// return
		if (!sourceDirectory.isDirectory()) {
			return;
		}

		if (!destinationDirectory.isDirectory()) {
			return;
		}

		for (File f : sourceDirectory.listFiles(fileFilter)) {
			copyFileUsing(f, destinationDirectory, mode, buffer);
		}

		for (File f : sourceDirectory.listFiles(directoryFilter)) {
			copyDirectory (
				new File(sourceDirectory.getCanonicalFile() + SystemInfo.fileSeparator + f.getName()),
				new File(destinationDirectory.getCanonicalFile() + SystemInfo.fileSeparator + f.getName()),
				mode,
				buffer
			);
		}
	}

	/************************
	 * Directory manipulation
	 *
	 ************************/

	private static boolean makeDirs(String directoryName) {
		return (new File(directoryName)).mkdirs();
	}

	private static File[] listFilesEndingWith(String directoryName, String suffix) {
		File[] files = new File(directoryName).listFiles();

		if (files == null) {
			return noFiles;
		}

		ArrayList<File> list = new ArrayList<File>();

		for (File f : files) {
			if (f.getName().endsWith(suffix) && f.isFile()) {
				list.add(f);
			}
		}

		if (list.isEmpty()) {
			return noFiles;
		}

		return list.toArray(new File[list.size()]);
	}

	private static File[] listFilesMatching(String directoryName, String filter) {
		File[] files = new File(directoryName).listFiles();

		if (files == null) {
			return noFiles;
		}

		ArrayList<File> list = new ArrayList<File>();

		for (File f : files) {
			if (f.getName().matches(filter) && f.isFile()) {
				list.add(f);
			}
		}

		if (list.isEmpty()) {
			return noFiles;
		}

		return list.toArray(new File[list.size()]);
	}

	private static File[] listSortedDirectories (String directory, boolean sorted) {
		File[] dirs = new File(directory).listFiles(directoryFilter); // Note: only returns directories, not files.

		if (dirs == null) {
			return noFiles;
		}

		if (sorted) {
			Arrays.sort(dirs);
		}

		return dirs;
	}

	private static File[] listDirectories (String directory) {
		File[] dirs = new File(directory).listFiles(directoryFilter); // Note: only returns directories, not files.

		if (dirs == null) {
			return noFiles;
		}

		return dirs;
	}

	private static boolean renameFile (String oldName, String newName) {
		File oldfile = new File(oldName);

		if (!oldfile.exists()) {
			return false;
		}

		return oldfile.renameTo(new File(newName));
	}



	/************************
	 * Recursion
	 *
	 ************************/

	/**
	 * Delete a file or directory recursively.
	 * @param qualifiedFileName		qualified file name
	 */
	private static boolean deleteRecursively (String qualifiedFileName) throws IOException {
		File test = new File (qualifiedFileName);

		if (test.isDirectory()) {
			File[] files = test.listFiles();

			// Hmm... this is a directory, so we should have a directory listing.
			if (files == null) {
				return false;
			}

			// If the directory is empty, then delete it.
			if (files.length == 0) {
				test.delete();

				return true;
			}

			// Recurse.
			for (File f : files) {
				deleteRecursively(f.getCanonicalPath());
			}

			// Now that we've cleared it, delete the top-level.
			files = test.listFiles();

			if (files.length == 0) {
				test.delete(); // If fails, who cares - we didn't leave anything
			}

			return true;
		}

		return test.delete();
	}

	/****************************
	 * File truncation
	 *
	 ****************************/
	private static boolean truncateFile(File file) throws IOException {
		// Only do this if a file...
		if (file.isFile()) {
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(file);
				out.getChannel().truncate(0);
				out.flush();
			} finally {
				closeQuietly(out);
			}

			return true;
		}

		return false;
	}

	/************************
	 * Path manipulation
	 *
	 ************************/

	/**
	 * Return the file name from a full path name.
	 * @param path (the path)
	 * @return the file name
	 */
	private static String fileName(String path) {
		int index = path.lastIndexOf("/");

		// If we found out, then return everything after it.
		if (index >= 0 && index < path.length()) {
			return path.substring(index + 1);
		}

		index = path.lastIndexOf("\\");

		// Problem on UNIX.  This won't return anything unless there's a backslash or a path.
		if (index >= 0 && index < path.length()) {
			return path.substring(index + 1);
		}

		return "";
	}

	/**
	 * Return the parent path from a full path name.
	 * @param path (the path)
	 * @return the parent path
	 */
	private static String parentPath(String path) {
		int index = path.lastIndexOf("/");

		// If we found out, then return everything before it.
		if (index >= 0 && index < path.length()) {
			return path.substring(0, index);
		}

		index = path.lastIndexOf("\\");

		// If we found out, then return everything before it.
		if (index >= 0 && index < path.length()) {
			return path.substring(0, index);
		}

		return "";
	}

	public static byte[] readBytesCached(String path) {
		byte[] b;

		b = (byte[])contentCache.get(path);

		if (b == null) {
			b = readBytes(path);
			contentCache.put(path, b);
		}

		return b;
	}

	public static byte[] readBytes(String path) {
		InputStream inputStream = null;
		byte[] content;
		int offset;

		try {
			inputStream = new FileInputStream(path);
			content = new byte[inputStream.available()];

			for (offset = 0; offset < content.length; ) {
				offset += inputStream.read(content, offset, content.length - offset);

			}

			// Failed to read all bytes
			if (offset != content.length) {
				throw new RuntimeException("Failed to read from inputStream, bytes miss-match");

			}
		} catch (Throwable	e1) {
			throw new RuntimeException(e1.getMessage());
		} finally {
			closeQuietly(inputStream);
		}

		return content;
	}

	private static byte[] readStream(InputStream stream, boolean closeWhenFinished) {
		ByteArrayOutputStream	byteStream = new ByteArrayOutputStream(8192);

		try {

			byte[] copyBuf = new byte[16384];
			int numBytes;

			while (-1 != (numBytes=stream.read(copyBuf, 0, copyBuf.length))) {
				byteStream.write(copyBuf, 0, numBytes);
			}

			byteStream.flush();
		} catch(Throwable e1) {
			throw new RuntimeException(e1.getMessage());
		} finally {
			if (closeWhenFinished) closeQuietly(stream);
		}

		return byteStream.toByteArray();
	}





	private static boolean isMounted(String path) throws IOException, InterruptedException, NoSuchMethodException {
		if (SystemInfo.isWindows) {
			throw new NoSuchMethodException("FileUtil.isMounted " + "Not supported on Windows");
		}

		int retval = executeCommand("" + path + "|grep "  + path);

		if(0==retval){
			return true;
		} else {
			return false;
		}

	}


	private static int executeCommand(String cmd) throws IOException, InterruptedException {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			return process.waitFor();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	// Useful for flushing PrintWriter in finaly block
	// flushQuietly(PrintWriter_obj);
	private static boolean flushQuietly(Flushable flusher) {
		if (flusher == null) {
			return true;
		} else {
			try {
				flusher.flush();
				return true;
			} catch (IOException e) {
			}
			return false;
		}
	}

	/**
	 * Closes a {@link Closeable} unconditionally.
	 * Equivalent to close() but exceptions are ignored.
	 *
	 * @param closeable The object to close, may be null or already closed
	 */
	public static boolean closeQuietly (Closeable closeable) {
		if (closeable == null) {
			return true;
		}

		try {
			closeable.close();

			return true;
		} catch (IOException e) {
		}

		return false;
	}
}
