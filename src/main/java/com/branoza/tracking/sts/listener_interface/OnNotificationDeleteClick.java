/*
 * Callback that hands a listener the list position of a deleted item.
 */
package com.branoza.tracking.sts.listener_interface;

public interface OnNotificationDeleteClick {
    public void onItemDeleted(int pos);
}
