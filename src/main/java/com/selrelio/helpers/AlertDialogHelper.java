package com.selrelio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selrelio.R;
import com.selrelio.utils.AppConstants;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.Logger;

/**
 * The app's alerts and short messages. One dialog is kept at a time, so dismissDialog can close
 * it.
 */
public class AlertDialogHelper {

    private AlertDialog dialog;

    /**
     * With openSettings, the dialog also offers the network settings; an activity that started
     * them gets AppConstants.REQUEST_NETWORK_SETTINGS back.
     */
    public void showAlertDialog(Context context, String title, String message, boolean openSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, (d, which) -> d.dismiss());
        if (openSettings && context instanceof Activity) {
            builder.setNegativeButton(R.string.label_settings, (d, which) ->
                    ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), AppConstants.REQUEST_NETWORK_SETTINGS));
        }
        show(builder);
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for the update the server requires; Update opens the app's store page.
     */
    public void showUpdateDialog(Context context) {
        show(new AlertDialog.Builder(context)
                .setTitle(R.string.title_update)
                .setMessage(R.string.msg_update)
                .setCancelable(false)
                .setPositiveButton(R.string.label_update, (d, which) -> AppShareHelper.rateApp(context)));
    }

    /**
     * Storage permission that the system no longer asks for: the app's settings page grants it.
     */
    public void showPermissionDialog(Context context) {
        show(new AlertDialog.Builder(context)
                .setTitle(R.string.title_permission)
                .setMessage(R.string.msg_permission)
                .setPositiveButton(R.string.label_settings, (d, which) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(R.string.label_cancel, (d, which) -> d.dismiss()));
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void show(AlertDialog.Builder builder) {
        try {
            dismissDialog();
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
