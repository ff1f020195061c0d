package com.sonelli;

/**
 * An SFTP command failed; the message is the server's.
 */
public class SftpException extends Exception {
    public SftpException(String message) {
        super(message);
    }
}
