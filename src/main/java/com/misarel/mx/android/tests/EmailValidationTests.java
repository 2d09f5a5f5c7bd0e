/*
 * Prints whether each sample address fully matches an email regex, each as the quoted input
 * followed by OK or NOT OK.
 */
package com.misarel.mx.android.tests;

import java.util.regex.Pattern;

final class EmailValidationTests {

	public static void main(String[] args) {
		evaluate("username@domain.com",
				"username@domain.c",
				"username@domain.c-",
				"username@domain.",
				"username@domain",
				"username",
				"@domain.com",
				"user-name@domain.com",
				"----@domain.com",
				"username@---.com",
				"username@domain.---");
	}

	private static void evaluate(String... inputs) {
		Pattern pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
				"\\@" +
				"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
				"(" +
				"\\." +
				"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
				")+");
		for (String input : inputs) {
			System.out.println("\"" + input + "\"\n" + (pattern.matcher(input).matches() ? "OK" : "NOT OK") + "\n");
		}
	}
}
