/*
 * Copies remote files to local files in index order on a single worker thread that the first
 * resume starts; later resume calls only lift a pause. pause and cancel flip flags under the
 * object's lock. The worker checks them through goOn before each chunk, so they take effect
 * between chunks. Every step goes into a transcript under the same lock, so another thread can
 * read it while the job runs.
 */
package com.sonelli;

import com.jcraft.jsch.ChannelSftp;

import org.quateza.gallery.controllers.SftpControllerInterface;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads each remote path (a relative one from the session's remote directory) to the local path
 * at the same index on a background thread. A pause takes effect after the current chunk and a
 * resume goes on from there; the transcript tells what was done.
 */
public class SftpGetController implements SftpControllerInterface {
    private static final String TAG = "SftpGetController";
    private static final int CHUNK = 32 * 1024;

    public static class GetControllerException extends Exception {
        public GetControllerException(String message) {
            super(message);
        }
    }

    private final SftpSession session;
    private final String[] remotePaths;
    private final String[] localPaths;
    private final StringBuilder transcript = new StringBuilder();
    /**
     * Used only to label log lines; set it before resume for the label to appear from the start.
     */
    private int jobId;
    private Thread thread;
    private boolean paused;
    private boolean cancelled;

    public SftpGetController(SftpSession session, String[] remotePaths, String[] localPaths,
                             String[] options) throws GetControllerException {
        // Rejects null, empty or mismatched path arrays before any thread exists.
        if (remotePaths == null || localPaths == null || remotePaths.length == 0) {
            throw new GetControllerException("No paths to get");
        }
        if (remotePaths.length != localPaths.length) {
            throw new GetControllerException("Every remote path needs one local path");
        }
        this.session = session;
        this.remotePaths = remotePaths;
        this.localPaths = localPaths;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    private synchronized void note(String line) {
        Logger.debug(TAG, "Job " + jobId + ": " + line);
        transcript.append(line).append('\n');
    }

    @Override
    public synchronized String getTranscript() {
        return transcript.toString();
    }

    @Override
    public synchronized void cancel(boolean interrupt) {
        // The flag is set before notifyAll, so a worker waiting in goOn wakes, sees it and returns
        // false. With interrupt, a wait in goOn throws instead; the job then ends without a Failed
        // line because cancelled is already set.
        cancelled = true;
        note("Cancelled");
        notifyAll();
        if (interrupt && thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public synchronized void pause() {
        // A pause before the worker starts, after it has finished or after a cancel is ignored and
        // writes no transcript line.
        if (thread != null && thread.isAlive() && !cancelled) {
            paused = true;
            note("Paused");
        }
    }

    @Override
    public synchronized void resume() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            });
            thread.start();
        } else if (paused) {
            paused = false;
            note("Resumed");
            notifyAll();
        }
    }

    /**
     * Waits while paused; false once the job is cancelled.
     */
    private synchronized boolean goOn() throws InterruptedException {
        // A loop rather than one wait, so any wakeup checks both flags again before going on.
        while (paused && !cancelled) {
            wait();
        }
        return !cancelled;
    }

    private void download() {
        ChannelSftp channel = null;
        try {
            channel = session.openChannel();
            if (session.getRemoteDirectory() != null) {
                channel.cd(session.getRemoteDirectory());
            }
            for (int i = 0; i < remotePaths.length; i++) {
                note("Getting " + remotePaths[i] + " to " + localPaths[i]);
                long total = 0;
                try (InputStream in = channel.get(remotePaths[i]);
                     OutputStream out = new FileOutputStream(localPaths[i])) {
                    byte[] buffer = new byte[CHUNK];
                    // goOn is tested before each read, so a pause holds the stream open in
                    // mid-file, and a cancel leaves the local file with only the chunks written so
                    // far.
                    for (int n; goOn() && (n = in.read(buffer)) > 0; total += n) {
                        out.write(buffer, 0, n);
                    }
                }
                // The read loop ends both at end of file and on cancel; this check tells them
                // apart, so only a finished copy gets its Got line.
                if (!goOn()) {
                    return;
                }
                note("Got " + remotePaths[i] + " (" + total + " bytes)");
            }
            note("Done");
        } catch (Exception e) {
            // A failure ends the whole job, so later paths are not tried.
            if (!cancelled) {
                note("Failed: " + e.getMessage());
            }
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
        }
    }
}
