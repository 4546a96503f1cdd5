/*
 * Performs the same password check and hand-off as AgentAuthenticator, but keyed on
 * CSPM_CLIENT_HOME, with a ClientAuthData header to a local service on port 28088, and with most
 * messages prefixed by numeric codes. Here authenticate is public: it creates or verifies the
 * SHA-512 hash file, masks the password with bytes of that hash, sends one GET request and reads
 * only the status line. On first use it refuses an empty password and prompts again until one is
 * given. A hash file created during a failing run is deleted so setup can be repeated.
 */
package com.pelrerix.cspm.common.support;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.Map;

import org.bouncycastle.crypto.OutputDigestCalculator;
import org.bouncycastle.crypto.fips.FipsSHS;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

public final class ClientAuthenticator {
	
	static { //Add the FIPs provider
        try {
			Security.addProvider(new BouncyCastleFipsProvider());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Feeds the message through a FIPS SHA-512 digest stream and returns the 64-byte result;
	 * errors are rethrown unchecked.
	 */
	private static byte[] sha512Digest(byte[] originalMessage) {
		try {
			FipsSHS.OperatorFactory opFactory = new FipsSHS.OperatorFactory();
			OutputDigestCalculator digestCalculator = opFactory.createOutputDigestCalculator(FipsSHS.SHA512);
			OutputStream outStream = digestCalculator.getDigestStream();
			outStream.write(originalMessage);
			outStream.close();

			return digestCalculator.getDigest();
			
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}
	
	private static String maskPassword(String password, byte[] hashInfo)
	{
		byte[] input = password.getBytes();
		// output aliases input, so the three passes XOR the password bytes in place; the net key
		// per byte is hashInfo[3]^hashInfo[17]^hashInfo[51], so 0x10, 0x20 and 0x01 give 0x31.
		byte[] output = input;	
		int i, lenInput,lenHash;
		char secret;
		lenInput = input.length;
		lenHash = hashInfo.length;
		// A shorter hash would put index 51 out of range, so null is returned and the caller
		// prints a masking failure.
		if(lenHash < 64)
			return null;
		for(i=0; i < lenInput; i++)
		{				
			secret = (char)hashInfo[3];
			output[i] = (byte)(input[i] ^ secret);
		}
		for(i=0; i < lenInput; i++)
		{				
			secret = (char)hashInfo[17];
			output[i] = (byte)(output[i] ^ secret);
		}
		for(i=0; i < lenInput; i++)
		{				
			secret = (char)hashInfo[51];
			output[i] = (byte)(output[i] ^ secret);
		}
		return String.valueOf(HexCodec.toHex(output));
	}
	
	public static void authenticate(boolean isAutomation) throws IOException {
		String authSuccess = "";
		Map<String,String> env = System.getenv();
		String cspmClientHome = env.get("CSPM_CLIENT_HOME");
		if(cspmClientHome==null)
		{
			System.out.println("443, cannot determine CSPM_CLIENT_HOME");
			System.exit(1);
		}
		 
		Console console = null;
		
		if(!isAutomation){
		     console = System.console();
		      if (console == null) {
		          System.out.println("Couldn't get Console instance");
		          System.exit(0);
		      }
		}

		String password;
		byte[] hashInfo;
		String authfilepath = cspmClientHome + "/cspmclient/config/auth.hash";
		boolean exists = Files.isRegularFile(Paths.get(authfilepath));
		try {
			if(!exists)	{
				if(isAutomation){
					System.out.println("You need to set the password for the first time, before you run automation");
					System.exit(0);
				}
				
				password = "";
				
				// prompt for new passwords
				while(password.length() == 0 ){
					char[] passwordArray = console.readPassword("New Password: ");
					
					password = new String(passwordArray);
					if (password.length() == 0) {
						System.out.println("Password cannot be empty!");
					} else {
						break;
					}
				}
				
				char[] passwordArray2 = console.readPassword("Repeat Password: ");
				String password2 = new String(passwordArray2);
				if(!password2.equals(password))
				{
					System.out.println("406, Inputs do not match!");
					System.exit(1);
				}
				// The doubled password, so "pw" is hashed as "pwpw", must match the form used when
				// verifying below.
				String strToHash = password + password + "";	
				hashInfo = sha512Digest(strToHash.getBytes());       
				FileOutputStream out = new FileOutputStream(authfilepath);
				try {
					out.write(hashInfo);
				} finally {
					out.close();
				}
			} else {  
				
				if(isAutomation){
					// Automation has no prompt, so an empty password is hashed and checked against
					// the file like any typed one.
					password="";
				}
				else{
					char[] passwordArray = console.readPassword("Password: ");
				
					password = new String(passwordArray);
				}
				String strToHash = password + password + "";	
				hashInfo = sha512Digest(strToHash.getBytes());	       
				byte[] hashedPassword = Files.readAllBytes(new File(authfilepath).toPath());
				// Compares the fresh digest with the raw bytes stored at first use; a mismatch
				// ends the process with status 1.
				if (!Arrays.equals(hashInfo, hashedPassword))
				{
					  System.out.println("403, incorrect passsword!");
					  System.exit(1);						
				}
			}

			String postData = maskPassword(password,hashInfo); 
			if ( postData != null)
			{
			// Add authentication information
						Socket sock = new Socket("", 28088);
						PrintWriter pw= new PrintWriter(sock.getOutputStream(),true);
						BufferedReader br= new BufferedReader(new InputStreamReader(sock.getInputStream()));

							pw.println("GET /RequestServer/ScriptService HTTP/1.1\n"
								+ "Host: localhost:28088\n"
								+ "Accept: */*\n"
								+ "ClientAuthData: "+postData+"\n\n");
						// Only the status line is read; a closed connection yields null, which the
						// check below counts as failure.
						authSuccess= br.readLine();
						sock.close();
			} else {
				System.out.println("406, Failed to mask password!");
			}
		} catch (Exception e) {		
	        e.printStackTrace(); 
			// Removes a hash file created in this run after an error, so the first-time prompt
			// appears again.
			if(!exists)	{					
			   Files.deleteIfExists(new File(authfilepath).toPath());
		    }
		}
		if(authSuccess != null && authSuccess.compareTo("HTTP/1.1 200 OK")== 0) {
		     System.out.println("400, Success!");
		} else {
			  System.out.println("402, Failure!");
			  if(!exists)	{					
				   Files.deleteIfExists(new File(authfilepath).toPath());
			  }
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
