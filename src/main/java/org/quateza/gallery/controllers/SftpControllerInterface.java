package org.quateza.gallery.controllers;

/**
 * A running SFTP transfer job that can be paused, resumed and cancelled.
 */
public interface SftpControllerInterface {
    String getTranscript();

    void cancel(boolean interrupt);

    void resume();

    void pause();
}
