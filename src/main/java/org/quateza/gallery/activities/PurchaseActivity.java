/*
 * Shows two lines of account status: whether the user is signed in, and whether the plugins
 * licence is available. The licence line is worked out once, when the screen opens. The first line
 * starts as not signed in and is replaced only when the user lookup reports a signed-in user.
 */
package org.quateza.gallery.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sonelli.AccountUtils;
import com.sonelli.LicenseManager;
import com.sonelli.PurchaseUtils;

import org.quateza.gallery.R;
import org.quateza.gallery.models.User;

/**
 * Whether the user is signed in and whether the Pro licence is active.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final TextView text = findViewById(R.id.text);
        // The licence string is computed once here, and the callback below reuses it, so both
        // versions of the text show the same licence line.
        final String licence = getString(LicenseManager.getInstance().isPluginsAvailable() ? R.string.licensed : R.string.not_licensed);
        text.setText(getString(R.string.not_signed_in) + "\n" + licence);
        // The lookup answers later through its listener. If it never succeeds, or the user is not
        // signed in, the placeholder set just above stays.
        PurchaseUtils.getUser(this, new PurchaseUtils.UserListener() {
            @Override
            public void onSuccess(User user) {
                super.onSuccess(user);
                if (AccountUtils.isSignedIn(user)) {
                    text.setText(getString(R.string.signed_in, user.email) + "\n" + licence);
                }
            }
        });
    }
}
