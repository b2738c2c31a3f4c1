/*
 * Builds two-button AlertDialogs that cannot be cancelled, from one lazily created shared
 * instance. The info and error variants differ only in the system icon, and both go through show.
 * show sends a positive press to the caller's onPositiveButtonClick and a negative press to its
 * onNegativeButtonClick. AlertDialog closes itself after either button by default.
 */
package com.branoza.tracking.sts.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Two-button dialogs, an info one and an error one, that report the pressed button.
 */
public class CustomAlertDialog {

    private static CustomAlertDialog instance;

    /**
     * Synchronized so that concurrent first calls create a single instance. The class keeps no
     * state besides this field, so every caller gets the same behaviour.
     */
    public static synchronized CustomAlertDialog getInstance() {
        if (instance == null) {
            instance = new CustomAlertDialog();
        }
        return instance;
    }

    public void showInfoDialog(Context context, String title, String message, String positiveText,
                               String negativeText, CustomAlertButtonClick click) {
        show(context, android.R.drawable.ic_dialog_info, title, message, positiveText, negativeText, click);
    }

    public void showErrorDialog(Context context, String title, String message, String positiveText,
                                String negativeText, CustomAlertButtonClick click) {
        show(context, android.R.drawable.ic_dialog_alert, title, message, positiveText, negativeText, click);
    }

    private void show(Context context, int icon, String title, String message, String positiveText,
                      String negativeText, final CustomAlertButtonClick click) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must answer with one of the two buttons.
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click.onPositiveButtonClick();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click.onNegativeButtonClick();
                    }
                })
                .show();
    }
}
