/*
 * Checked exception pairing the phase an HTTP socket task failed in with its cause.
 */
package com.v3d.equalcore.internal.scenario.step.http.socket;

/**
 * Failure of an HTTP socket task, with the phase it failed in.
 */
public class EQSocketHttpException extends Exception {

    public enum ExtendedCode {
        OPEN_SOCKET_EXCEPTION, HTTP_FAILED, TRANSFER_FAILED
    }

    private final ExtendedCode code;

    public EQSocketHttpException(ExtendedCode code, Throwable cause) {
        // The message is the code name, with the cause's message in parentheses when a cause is
        // given, such as "TRANSFER_FAILED (x)".
        super(code + (cause != null ? " (" + cause.getMessage() + ")" : ""), cause);
        this.code = code;
    }

    public ExtendedCode getCode() {
        return code;
    }
}
