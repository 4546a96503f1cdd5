package com.pelrerix.cspm.client;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.security.BaseSecurityProvider;
import com.pelrerix.cspm.common.support.HexCodec;
import com.pelrerix.cspm.common.support.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CSPMAgentServlet extends HttpServlet
{

	private static final long serialVersionUID = 1L;
	
	// the pass phrase is input in hex format, and it is a
	// xor'ed string of original passphrase; the hash file is under the home the variable names
	static String decodeAuthData(String authStr, String homeVariable)
	{
		Map<String, String> envVars = System.getenv();
		String installPropDir = envVars.get(homeVariable);
		if (installPropDir == null)
		{
			System.out.println("ERROR, cannot determine " + homeVariable);
			return null;
		}

		// locate the file
		String fileName = installPropDir + '/' + "cspmclient" + '/' + "config" +
				"/" + "auth.hash";

		File fileHandle = new File(fileName);
		byte[] contents = null;

		// read the hash file
		try
		{
			contents = Files.readAllBytes(fileHandle.toPath());
		}
		catch (IOException ex)
		{
			return null;
		}

		if (contents.length < 64)
			return null;

		// decode the hex input
		byte[] buffer;
		try
		{
			buffer = HexCodec.fromHex(authStr.toCharArray());
		}
		catch (IllegalArgumentException ex)
		{
			return null;
		}
		// first do the xor with byte 51
		int bufLen = buffer.length;
		for (int i = 0; i < bufLen; ++i)
			buffer[i] = (byte)(buffer[i] ^ contents[51]);

		// then do the xor with byte 17
		for (int i = 0; i < bufLen; ++i)
			buffer[i] = (byte)(buffer[i] ^ contents[17]);

		// then do the xor with byte 3
		for (int i = 0; i < bufLen; ++i)
			buffer[i] = (byte)(buffer[i] ^ contents[3]);

		return new String(buffer);
	}
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	{
		// check if the request includes the Auth data
		String auth = req.getHeader("AgentAuthData");

		if (auth == null)
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
		else
		{
			// process only if we haven't got the pass phrase
			if (BaseSecurityProvider.getSharedKey() == null)
			{
				String authKey = decodeAuthData(auth, "CPA_AGENT_HOME");
				if (authKey != null)
				{
					BaseSecurityProvider.setSharedKey(authKey.getBytes());
				    resp.setStatus(HttpServletResponse.SC_OK);
				}
				else
					resp.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			}
			else
			{
				// inform the caller we have got the pass phrase already
				resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			}
		}
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
	{
		// refuse server request processing if we haven't authenticated ourself
		if (BaseSecurityProvider.getSharedKey() == null)
		{
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			Logger2.logWarning("CSPMAgentServlet::doPost",
					"Failed to authenticate CSPM server, abort...");
			return;
		}
		
		try
		{
			Logger2.logInfo("CSPMAgentServlet::doPost", "Get notification from CSPM server");
			
			if (!CspmClientUtil.authenticateCSPMServer(req))
			{
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				Logger2.logWarning("CSPMAgentServlet::doPost",
						"Failed to authenticate CSPM server, abort...");
				return;				
			}
			
			processRequest(req, resp);
		}
		catch (Exception e)
		{
			Logger2.logWarning("CSPMAgentServlet::doPost", "Failed to process event. Error: "
					+ e.getMessage());
			writeResponse(resp, null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// Process request into actions
	//
	private void processRequest(
			HttpServletRequest req,
			HttpServletResponse resp) throws Exception
	{
		
		StringBuilder responseContent = new StringBuilder(1024);

		int statusCode = HttpServletResponse.SC_OK;
		
		// retrieve the event contents first
		HashMap<String, String> contentData = null;
		ServletInputStream inputStream = null;

		inputStream = req.getInputStream();
		contentData = readEventContent(inputStream);

		if (contentData == null)
		{
			Logger2.logWarning("CSPMAgentService::processTask", "Failed to get event contents");
			statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			writeResponse(resp, null, statusCode);
			return;
		}

		//Special Handler for fetching log file on system
		if (contentData.get("eventType") != null && 
				contentData.get("eventType").equalsIgnoreCase("notifyGetClientLog")) 
		{
			sendLogFileInResponse(resp);
			return;
		}

		try
		{
			// check if the events supported by this client
			if (!isSupportedEvent(contentData))
			{
				statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
				writeResponse(resp, null, statusCode);
				Logger2.logWarning("CSPMAgentServlet::processTasks", "Command: "
					+ contentData.get("eventType") + " not supported");
				return;
			}

			EventDispatcher dispatcher = new EventDispatcher(contentData);

			dispatcher.dispatch(responseContent);
			Logger2.logInfo("CSPMAgentServlet::processTask", "Message to send: "
					+ responseContent.toString());
		}
		catch (Exception e)
		{
			throw new Exception(e);
		}
		
		writeResponse(resp, responseContent, statusCode);
	}

	/**
	 * This method sends the log file as a zip file in the Servlet response output
	 * stream.
	 * 
	 * @param resp
	 *            The servlet response
	 */
	private static void sendLogFileInResponse(HttpServletResponse resp) {
		ZipOutputStream zos = null;
		BufferedInputStream in = null;
		FileInputStream fin = null;
		// The total number of bytes that we read from the log file directory.
		int byteCount = 0;

		//The total number of bytes of log files that is allowed to be uploaded to the server. 
		int logFileUploadLimit = Configuration.getLogFileUploadLimit();
		String clientLogName = null;

		try {

			resp.setStatus(HttpServletResponse.SC_OK);

			zos = new ZipOutputStream(resp.getOutputStream());
			zos.setLevel(Deflater.BEST_COMPRESSION);
			zos.setComment(new StringBuilder("Proxy logfile: host ").append(NetworkUtil.localHostName).append(", ip ")
					.append(NetworkUtil.localHostAddress).toString());

			// Get the log file name and check if the log file exists
			clientLogName = Configuration.getLogFileName();
			if (clientLogName != null) {

				File logFile = new File(clientLogName);
				if (logFile.exists()) {
					
					//Find the directory where the log file is
					File dir = logFile.getParentFile();
					if (dir == null) {
						// The diretory, where the log file is, is null.
						Logger2.logFine("CSPMService::sendLogFileInResponse client log directory is null ", "");
						return;

					} else {
						// Read in all the files in the directory of the log file
						// and send each file as a zip entry.
						String[] files = dir.list();
						int fileReadCount = 0;

						for (String fileName : files) {
							File logDirFile = new File(dir, fileName);

							if (logDirFile.isFile()) {
								// We only send up to logFileUploadLimit bytes to the
								// Server.
								if (byteCount < logFileUploadLimit) {
									boolean eof = false;

									fileReadCount++;

									Logger2.logFine("CSPMAgentServlet::sendLogFileInResponse reading file  ",  fileName);
									try {
										ZipEntry entry = new ZipEntry(fileName);

										zos.putNextEntry(entry);
										fin = new FileInputStream(logDirFile);
										in = new BufferedInputStream(fin);
										byte data[] = new byte[8192];
										while (!eof) {
											int count;
											if ((count = in.read(data)) != -1 && (byteCount < logFileUploadLimit)) {
												zos.write(data, 0, count);
												byteCount += count;
											} else {
												eof = true;
											}
										}
										Logger2.logFine(new StringBuilder("CSPMAgentServlet::sendLogFileInResponse finished ")
												.append("reading file totalByteCount")
												.append(byteCount).toString(),  "");
									} catch (Exception ex) {
										Logger2.logFine(new StringBuilder("CSPMAgentServlet::sendLogFileInResponse exception ")
												.append("reading file ")
												.append(fileName).toString(), ex.getLocalizedMessage());
									} finally {
										try {
											if (in != null) {
												in.close();
											}
										} catch (Exception ex) {
											Logger2.logFine(new StringBuilder("CSPMAgentServlet::sendLogFileInResponse ")
													.append("error closing buffered file input stream:")
													.append( fileName).toString(),
													new StringBuilder("Exception message: ").append(ex.getMessage()).toString());
										}

										try {
											if (fin != null) {
												fin.close();
											}
										} catch (Exception ex) {
											Logger2.logFine(new StringBuilder("CSPMAgentServlet::sendLogFileInResponse ")
													.append("error closing file input stream:")
													.append( fileName).toString(),
													new StringBuilder("Exception message: ").append(ex.getMessage()).toString());
										}

										try {
											zos.closeEntry();
										} catch (Exception ex) {
											Logger2.logFine("CSPMAgentServlet::sendLogFileInResponse error "
													+ "closing zip entry ",
													new StringBuilder("Exception message: ").append(ex.getMessage()).toString());
										}
									}

								}
							}

						}
						// Finish to complete the writing to the servlet response output
						// stream.
						if (fileReadCount > 0) {
							zos.finish();
						}
					}
				} else {
					Logger2.logFine("CSPMAgentServlet::sendLogFileInResponse client log file not found ", "");
					return;
				}

			} else {
				//The log file name is null which is unexpected.
				Logger2.logFine("CSPMAgentServlet::sendLogFileInResponse client log name is null ", "");
				return;

			}
		} catch (Exception ex) {
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			Logger2.logFine("CSPMAgentServlet::sendLogFileInResponse",new StringBuilder("Exception message: ").append(ex.getMessage()).toString());
		} finally {

			try {
				// Close the zip output stream at the end to complete download to the Server.
				if (zos != null) {
					zos.close();
				}
			} catch (Exception ex) {
				Logger2.logFine("CSPMAgentServlet::sendLogFileInResponse "
						+ "error closing servlet output stream",
						new StringBuilder("Exception message: ").append(ex.getMessage()).toString());
			}

		}
	}



	/////////////////////////////////////////////////////////////////////////
	//
	//  Retrieve service task information from encrypted task descriptor
	//  sent by the CSPM server
	//
	private static HashMap<String, String> readEventContent(
			InputStream is) throws Exception
	{
		HashMap<String, String> contents = null;
		
		// Get the encrypted string first;
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		String encrypted_block = "";

		try
		{
			// the payload needs to be url decoded
			encrypted_block = URLDecoder.decode(reader.readLine(), "UTF-8");
			Logger2.logFine("CSPMAgentServlet::getEventContent",
					"Received encrypted block: " + encrypted_block);

			// decrypt the content
			String currentKey = AccountCache.getInstance().getCurrentKey();
			String decrypted_block = CryptoManager.getFipsInstance().encryptDynamicKey(
					encrypted_block, currentKey);

			if (decrypted_block == null)
				return null;

			if (Configuration.restartRequired) {
				// the content may carry credentials, so only its length is logged
				Logger2.logFine("CSPMAgentServlet::getEventContent",
						"Content data from Server, length: " + decrypted_block.length());
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(decrypted_block.getBytes());

			///////////////////////////////////////////////////////////////////////////
			// Get the command parameters that are received from the Server
			//
			EventXmlParser xmlParser = new EventXmlParser(bais);

			xmlParser.parseEvent();
			contents = xmlParser.getResults();
		}
		catch (Exception e)
		{
			Logger2.logWarning("CSPMAgentServlet::getEventContent", "Exception happened");
			throw new Exception(e);
		}
		
		return contents;
	}
	
	private static void writeResponse(
			HttpServletResponse resp,
			StringBuilder responseContent,
			int statusCode)
	{
		resp.setStatus(statusCode);
		PrintWriter pw = null;

		// write data into HTTP response directly
		try
		{
			if (responseContent != null)
			{
				String currentKey = AccountCache.getInstance().getCurrentKey();
				String encrypted =
						CryptoManager.getFipsInstance().decryptDynamicKey(
								responseContent.toString(),
								currentKey);

				pw = resp.getWriter();
				if (encrypted != null)
					pw.write(encrypted, 0, encrypted.length());
			}
		}

		catch (Exception iex)
		{
			Logger2.logWarning("CSPMAgentServlet::writeResponse", "Failed to write the response. Error: "
					+ iex.getMessage());
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		finally
		{
			if (pw != null)
			{
				pw.flush();
				pw.close();
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// Only fulfill the following events that Server sent.
	//
	private static boolean isSupportedEvent(HashMap<String, String> taskContents)
	{
		String eventType = taskContents.get("eventType");

		if (eventType.equalsIgnoreCase("updateCredentials"))
			return true;

		if (eventType.equalsIgnoreCase("verifyCredentials"))
			return true;

		if (eventType.equalsIgnoreCase("notifyGetFingerprintEvent"))
			return true;

		if (eventType.equalsIgnoreCase("updateRequestServerKey"))
			return true;

		if (eventType.equalsIgnoreCase("notifyCheckVersionEvent"))
			return true;

		if (eventType.equalsIgnoreCase("updateServiceCredentials"))
			return true;

		if (eventType.equalsIgnoreCase("restartService"))
			return true;

		if (eventType.equalsIgnoreCase("getServiceStatus"))
			return true;

		if (eventType.equalsIgnoreCase("updateTaskCredentials"))
			return true;

		if (eventType.equalsIgnoreCase("listScheduledTask"))
			return true;

		if (eventType.equalsIgnoreCase("listService"))
			return true;

		if (eventType.equalsIgnoreCase("listAccount"))
			return true;

		return false;
	}

}
