/*
 * Runs a command through Runtime.exec and returns the first token of its standard output, trimmed,
 * or null when the output has no token. runCommandSafely wraps runCommand so that any exception,
 * including a failed exec, also yields null.
 */
package com.zallador.talsec.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class ShellUtils {
    public static String readFirstToken(InputStream is) {
        try {
            // next() reads only up to the first delimiter match, so any later output is left
            // unread.
            return new Scanner(is).useDelimiter(StringDecoder.decode("")).next().trim();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public static InputStream openProcessStream(String cmd) throws IOException {
        Process proc = Runtime.getRuntime().exec(cmd);
        if (proc == null) return null;
        return proc.getInputStream();
    }

    public static String runCommand(String cmd) throws IOException {
        InputStream in = openProcessStream(cmd);
        if (in != null) return readFirstToken(in);
        return null;
    }

    public static String runCommandSafely(String cmd) {
        try {
            return runCommand(cmd);
        } catch (Exception e) {
            return null;
        }
    }
}
