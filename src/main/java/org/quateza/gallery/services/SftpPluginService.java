/*
 * Android service that returns a new SftpBinder from onBind and owns the static jobs list in which
 * transfer controllers are registered. Its Receiver controls those jobs from broadcasts: the host
 * of the intent's data URI is parsed as a job id, that id is looked up in jobs, and the intent
 * action chooses between cancel, resume and pause. OnActiveSftpShellListener is the callback type
 * implemented by each per-operation shell listener.
 */
package org.quateza.gallery.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.sonelli.Logger;
import com.sonelli.SftpSession;
import com.sonelli.libssh.adapter.SSHSftp;

import java.util.Vector;

import org.quateza.gallery.controllers.SftpControllerInterface;

public class SftpPluginService extends Service {

    private static final String TAG = "SftpPluginService";

    /**
     * This list is shared by every binder and by Receiver. An entry's index is its job id, because
     * GetShellListener assigns ids that way, so removing an entry would shift the ids of all later
     * ones.
     */
    public static final Vector<SftpControllerInterface> jobs = new Vector<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new SftpBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public static class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "Received an Sftp Service intent");
            Uri uri = intent.getData();
            // A broadcast without data cannot name a job, so it is logged and ignored.
            if (uri == null) {
                Logger.error(TAG, "Intent has no data. Sftp Service intents require data with the host " +
                        "as job id.");
                return;
            }
            int jobId;
            try {
                // For example, a URI whose host is 7 selects job 7. A host that is missing or not
                // numeric is rejected by the catch below.
                jobId = Integer.parseInt(uri.getHost());
            } catch (NumberFormatException|NullPointerException e) {
                Logger.error(TAG, "Improperly formatted Sftp Service intent. Host should be job id.");
                return;
            }
            // The same bounds check as in SftpBinder.getCurrentDirectory: an id outside 0 to size
            // minus 1, or a null entry, ends here with an error log.
            SftpControllerInterface controller = jobId >= 0 && jobId < jobs.size() ? jobs.get(jobId) : null;
            if(controller == null) {
                Logger.error(TAG, "Could not find job with that ID!");
                return;
            }
            String action = intent.getAction();
            // Any action other than these three falls to default and does nothing.
            switch (action) {
                case "org.quateza.gallery.action.SFTP_CANCEL":
                    Logger.debug(TAG, "Cancelling sftp job (ID:" + jobId + ")");
                    controller.cancel(true);
                    break;
                case "org.quateza.gallery.action.SFTP_RESUME":
                    Logger.debug(TAG, "Resuming sftp job (ID:" + jobId + ")");
                    controller.resume();
                    break;
                case "org.quateza.gallery.action.SFTP_PAUSE":
                    Logger.debug(TAG, "Pausing sftp job (ID:" + jobId + ")");
                    controller.pause();
                    break;
                default:
                    break;
            }
        }
    }

    public SftpPluginService() {
        new Handler();
    }


    /**
     * ConnectionChainRequest and ReconnectChainListener call onShellReady with a live session and
     * its shell, or onShellError with a message when no shell could be obtained.
     */
    public interface OnActiveSftpShellListener {
        void onShellReady(SftpSession connection, SSHSftp shell);

        void onShellError(String error);
    }

}
