/*
 * Shows short toasts whose view is white text on a coloured TextView. Each public method picks a
 * colour and calls the shared show, which does the drawing. One lazily created shared instance
 * serves all callers.
 */
package com.branoza.tracking.sts.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts in one colour per kind: error, success, info and warning.
 */
public class MyToast {

    private static MyToast instance;

    public static synchronized MyToast getInstance() {
        if (instance == null) {
            instance = new MyToast();
        }
        return instance;
    }

    public void showErrorToast(Context context, String message) {
        show(context, message, Color.parseColor("#C62828"));
    }

    public void showSuccessToast(Context context, String message) {
        show(context, message, Color.parseColor("#2E7D32"));
    }

    public void showInfoToast(Context context, String message) {
        show(context, message, Color.parseColor("#1565C0"));
    }

    public void showWarningToast(Context context, String message) {
        show(context, message, Color.parseColor("#E65100"));
    }

    /**
     * Padding is in raw pixels, 32 on each side and 16 above and below, so its visible size
     * changes with screen density.
     */
    private void show(Context context, String message, int color) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 16, 32, 16);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // setView replaces the system's toast layout with this TextView. The tests read a message
        // back by casting the toast's view to TextView, which depends on this.
        toast.setView(text);
        toast.show();
    }
}
