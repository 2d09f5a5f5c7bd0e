/*
 * Maps each FTP command to an int code; the constant's name is what FtpClient sends, and byCode
 * turns a code back into its constant.
 */
package com.v3d.equalcore.internal.scenario.step.ftp.utils;

/**
 * FTP commands (RFC 959) known by {@link FtpClient}, each with its numeric code.
 */
public enum FtpCommand {
    USER(1), PASS(2), CWD(3), SIZE(4), SYST(5), TYPE(6), PASV(7), MODE(8), QUIT(9), NOOP(10), PWD(11), LIST(12), RETR(13), STOR(14);

    private final int code;

    FtpCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over the fourteen constants; an unknown code throws IllegalArgumentException
     * rather than returning null.
     */
    public static FtpCommand byCode(int code) {
        for (FtpCommand command : values()) {
            if (command.code == code) {
                return command;
            }
        }
        throw new IllegalArgumentException("Unknown FTP command " + code);
    }
}
