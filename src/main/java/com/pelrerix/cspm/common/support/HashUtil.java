/*
 * Computes SHA-1 and SHA-512 digests of strings with the Bouncy Castle FIPS digest operators and
 * returns them Base64-encoded. The byte-level digest methods rethrow any failure unchecked. The
 * string wrappers catch it, log a warning containing the input and return null instead. Strings
 * are converted with the platform default charset, so the same text can hash differently under
 * another default.
 */
package com.pelrerix.cspm.common.support;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.crypto.OutputDigestCalculator;
import org.bouncycastle.crypto.fips.FipsSHS;

public final class HashUtil {
	private static final Logger logger = LoggingConfig.getLogger();
	
	/**
	 * Writes the whole message into the digest stream and closes it before reading the 64-byte
	 * SHA-512 result.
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
	
	/**
	 * Same steps as sha512Digest but with SHA-1, giving a 20-byte digest, so the Base64 text is 28
	 * characters.
	 */
	private static byte[] sha1Digest(byte[] originalMessage) {
		try {
			FipsSHS.OperatorFactory opFactory = new FipsSHS.OperatorFactory();
			OutputDigestCalculator digestCalculator = opFactory.createOutputDigestCalculator(FipsSHS.SHA1);
			OutputStream outStream = digestCalculator.getDigestStream();
			outStream.write(originalMessage);
			outStream.close();

			return digestCalculator.getDigest();
			
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}
	
	public static String sha1Base64(String input) {
		try {
			byte[] digest = sha1Digest(input.getBytes());
			return DatatypeConverter.printBase64Binary(digest);
		} catch(Throwable e) {
			logger.log(Level.WARNING, "Error in generating SHA-1 hash: input is" + input, e);
			return null;
		}
	}
    private static String sha1Base64Internal(String message) {
        try {
            return DatatypeConverter.printBase64Binary(sha1Digest(message.getBytes()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Error in generating SHA-1 hash: input is" + message, e);
            return null;
        }
    }
    private static String sha512Base64(String message) {
        try {
            return DatatypeConverter.printBase64Binary(sha512Digest(message.getBytes()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Error in generating SHA-1 hash: input is" + message, e);
            return null;
        }
    }
    private static String sha512Base64Internal(String message) {
        try {
            return DatatypeConverter.printBase64Binary(sha512Digest(message.getBytes()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Error in generating SHA-1 hash: input is" + message, e);
            return null;
        }
    }

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable propagates unchanged, and
		// callers can write throw rethrow(t) as a statement that ends the method.
		throw (T) thrown;
	}
}
