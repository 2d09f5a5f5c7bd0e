package com.misarel.mx.java.tests;

import com.misarel.mx.java.ExceptionOps;
import com.misarel.mx.java.encryption.BCrypt;

/**
 * Command-line utility that hashes (with BCrypt) a provided sample string and then hashes the result once more.
 * <p>
 * Note that the given sample string should be the one to hash; it provides the resulting strings on a command-line output, which you may then copy and paste to where required.
 */
final class BasicExecutableBCryptHashGenTool
	{
	public static void main(final String[] args)
		{
		try {
			// This literal is hashed as-is and echoed in plain text.
			execute("place-your-string-here");
			}
		catch(final Exception e) {
			// Prints only the root cause's stack trace; wrapping exceptions are not shown.
			System.err.println(ExceptionOps.stackTraceToString(ExceptionOps.getRootCause(e)));
			}
		}
	
	private static void execute(final String plaintextKey)
		{
		// gensalt() sets the library's default cost and a new random salt on every call, so the output
		// changes between runs.
		final String hashedKey = BCrypt.hashpw(plaintextKey, BCrypt.gensalt());
		// The second pass hashes the whole first hash string, including its salt and cost prefix.
		final String doubleHashedKey = BCrypt.hashpw(hashedKey, BCrypt.gensalt());
		
		System.out.println("Plain-text key: " + plaintextKey);
		System.out.println("Hashed key: " + hashedKey);
		System.out.println("Double-hashed key: " + doubleHashedKey);
		}
	}
