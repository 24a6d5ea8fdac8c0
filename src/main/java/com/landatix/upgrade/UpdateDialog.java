/*
 * Shows an alert with the given text as its message, an update button that opens url through
 * ACTION_VIEW, and a later button that only closes it.
 */
package com.landatix.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.talberel.pluginContainer.R;

/**
 * Tells of a new version; "update" opens its download address.
 */
public class UpdateDialog {

    public static void show(final Activity activity, String text, final String url) {
        // Must run on the UI thread with a live Activity. startActivity throws
        // ActivityNotFoundException if no installed app handles the url.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_dialog_title)
                .setMessage(text)
                .setPositiveButton(R.string.update_dialog_update, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton(R.string.update_dialog_later, null)
                .show();
    }
}
