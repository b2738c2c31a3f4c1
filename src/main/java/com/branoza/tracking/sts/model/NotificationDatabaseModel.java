/*
 * Names the SQLite table and its columns, and holds one notification row in memory. DatabaseHelper
 * uses the constants in its inserts and queries. It fills these objects in two ways: through the
 * seven-argument constructor for a single lookup, or through the empty constructor plus setters
 * when listing all rows.
 */
package com.branoza.tracking.sts.model;

public class NotificationDatabaseModel {
    public static final String TABLE_NAME = "NOTIFICATION_HISTORY";
    public static final String COLUMN_NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String COLUMN_NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String COLUMN_NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String COLUMN_NOTIFICATION_DATE = "NOTIFICATION_DATE";
    public static final String COLUMN_NOTIFICATION_READ_FLAG = "NOTIFICATION_READ_FLAG";
    public static final String COLUMN_NOTIFICATION_SENDER = "NOTIFICATION_SENDER";
    public static final String COLUMN_NOTIFICATION_SENT_TIME = "NOTIFICATION_SENT_TIME";


    /**
     * Spells out the same schema as the literal in DatabaseHelper.onCreate: an autoincrement
     * integer id followed by six TEXT columns.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_NOTIFICATION_TITLE + " TEXT," + COLUMN_NOTIFICATION_MESSAGE + " TEXT" + ","
                    + COLUMN_NOTIFICATION_DATE + " TEXT," + COLUMN_NOTIFICATION_READ_FLAG + " TEXT,"
                    + COLUMN_NOTIFICATION_SENDER + " TEXT,"
                    + COLUMN_NOTIFICATION_SENT_TIME + " TEXT)";

    /**
     * Filled from the autoincrement NOTIFICATION_ID column. It is also the key that
     * updateNotificationFlag uses to find the row to change.
     */
    private int notificationId;
    private String notificationTitle;
    private String notificationMessage;
    /**
     * Set by DatabaseHelper to the local insert time in the form "yyyy-MM-dd HH:mm:ss".
     */
    private String notificationDate;
    /**
     * Stored as TEXT; its values are whatever callers pass to insertingNotification or
     * updateNotificationFlag.
     */
    private String notificationReadFlag;
    /**
     * Holds the sender value passed in to insertingNotification and stored in NOTIFICATION_SENDER.
     */
    private String notificationSender;
    /**
     * Supplied by the caller at insert time, and the key that getAllNotifications sorts on as
     * text.
     */
    private String notificationSentTime;

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public NotificationDatabaseModel() {
    }

    /**
     * Parameter order is id, title, message, date, read flag, sender, sent time, matching the
     * column order that getNotificationHistory reads.
     */
    public NotificationDatabaseModel(int notificationId, String notificationTitle,
                                     String notificationMessage, String notificationDate,
                                     String notificationReadFlag,String sender,String sent_time) {
        this.notificationId = notificationId;
        this.notificationTitle = notificationTitle;
        this.notificationMessage = notificationMessage;
        this.notificationDate = notificationDate;
        this.notificationReadFlag = notificationReadFlag;
        this.notificationSender = sender;
        this.notificationSentTime = sent_time;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationReadFlag() {
        return notificationReadFlag;
    }

    public void setNotificationReadFlag(String notificationReadFlag) {
        this.notificationReadFlag = notificationReadFlag;
    }

    public String getNotificationSender() {
        return notificationSender;
    }

    public void setNotificationSender(String notificationSender) {
        this.notificationSender = notificationSender;
    }

    public String getNotificationSentTime() {
        return notificationSentTime;
    }

    public void setNotificationSentTime(String notificationSentTime) {
        this.notificationSentTime = notificationSentTime;
    }
}
