package com.branoza.tracking.sts.Utils;

/**
 * Answers to the two buttons of a CustomAlertDialog; the negative one does nothing unless
 * overridden.
 */
public abstract class CustomAlertButtonClick {

    public abstract void onPositiveButtonClick();

    public void onNegativeButtonClick() {
    }
}
