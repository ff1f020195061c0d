package com.sonelli.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.quateza.gallery.R;

/**
 * Asks for an address (user[:password]@host[:port]) and whether to save it. Connect hands on
 * ssh://address; an empty address connects nowhere.
 */
public class QuickConnectPrompt {

    public interface QuickConnectPromptListener {
        void onConnect(Uri uri, boolean save);

        void onCancel();
    }

    private final Activity activity;
    private final QuickConnectPromptListener listener;

    public QuickConnectPrompt(Activity activity, QuickConnectPromptListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public AlertDialog show() {
        final EditText address = new EditText(activity);
        address.setHint(R.string.address_hint);
        address.setSingleLine();
        final CheckBox save = new CheckBox(activity);
        save.setText(R.string.save);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(address);
        layout.addView(save);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.quick_connect)
                .setView(layout)
                .setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first, so a blank entry counts as empty and the
                        // dialog closes with neither onConnect nor onCancel.
                        String text = address.getText().toString().trim();
                        if (!text.isEmpty()) {
                            // user@host:2222 gives a Uri with user info user, host host and port
                            // 2222; without a port, getPort returns -1.
                            listener.onConnect(Uri.parse("ssh://" + text), save.isChecked());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing with back or a tap outside does not reach here, since no cancel
                        // listener is set.
                        listener.onCancel();
                    }
                })
                .show();
    }
}
