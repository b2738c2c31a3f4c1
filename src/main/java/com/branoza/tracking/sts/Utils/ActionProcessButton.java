/*
 * Extends the process-button library's ActionProcessButton and adds no behaviour. Each of its
 * three constructors passes its arguments unchanged to the library class.
 */
package com.branoza.tracking.sts.Utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's progress button, as the process-button library draws it.
 */
public class ActionProcessButton extends com.dd.processbutton.iml.ActionProcessButton {

    public ActionProcessButton(Context context) {
        super(context);
    }

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
