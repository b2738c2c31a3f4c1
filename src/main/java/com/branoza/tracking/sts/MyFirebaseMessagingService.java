/*
 * Stores each incoming push message in the local notification table through DatabaseHelper,
 * unread, which is marked by the text "false". The timestamp is the sender's send time in
 * milliseconds, formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and locale.
 */
package com.branoza.tracking.sts;

import com.branoza.tracking.sts.database.DatabaseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps every push message in the notification history, unread.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String sentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(remoteMessage.getSentTime()));
        new DatabaseHelper(this).insertingNotification(remoteMessage.getNotification().getTitle(),
                remoteMessage.getNotification().getBody(), "false", remoteMessage.getFrom(), sentTime);
    }
}
