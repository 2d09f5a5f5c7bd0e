/*
 * Checked exception that carries the phase an FTP transfer failed in, together with its cause.
 */
package com.v3d.equalcore.internal.scenario.step.ftp;

/**
 * Failure of an FTP transfer task, with the phase it failed in.
 */
public class EQFtpException extends Exception {

    public enum EQExtendedCode {
        CONNECTION_FAILED, LOGIN_FAILED, HTTP_FAILED, TRANSFER_FAILED, RELEASE_FAILED, TIMEOUT, ABORTED
    }

    private final EQExtendedCode code;

    public EQFtpException(EQExtendedCode code, Throwable cause) {
        // The message is the code name, followed by the cause's message in parentheses when a
        // cause exists: "LOGIN_FAILED (x)", or "LOGIN_FAILED" alone for a null cause.
        super(code + (cause != null ? " (" + cause.getMessage() + ")" : ""), cause);
        this.code = code;
    }

    public EQExtendedCode getCode() {
        return code;
    }
}
