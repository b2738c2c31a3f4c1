package com.branoza.tracking.sts.Utils;

import android.widget.EditText;

/**
 * Field checks that flag a failing field on the field itself.
 */
public class Validation {

    private static final String REQUIRED_MSG = "Required";

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
