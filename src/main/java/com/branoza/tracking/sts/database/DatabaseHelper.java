/*
 * Stores received notifications in a local SQLite table and reads them back. Inserts stamp each
 * row with the device time, while the caller supplies the title, message, read flag, sender and
 * sent time. Column names come from the NotificationDatabaseModel constants, so the CREATE TABLE
 * text in onCreate must keep the same names. Rows are returned as NotificationDatabaseModel
 * objects, either one by id or all of them sorted by sent time. Several methods close the database
 * after use, and the next get*Database call reopens it.
 */
package com.branoza.tracking.sts.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoza.tracking.sts.model.NotificationDatabaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number triggers onUpgrade, which drops the table and recreates it.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "STS_firebase_notification";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The column names in this string have to match the NotificationDatabaseModel COLUMN_
        // constants, because the inserts and queries refer to columns through those constants.
        String CREATE_TABLE = "CREATE TABLE NOTIFICATION_HISTORY(NOTIFICATION_ID INTEGER PRIMARY KEY AUTOINCREMENT,NOTIFICATION_TITLE TEXT,NOTIFICATION_MESSAGE TEXT"
                + ",NOTIFICATION_DATE TEXT,NOTIFICATION_READ_FLAG TEXT,NOTIFICATION_SENDER TEXT,NOTIFICATION_SENT_TIME TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS NOTIFICATION_HISTORY");

        // Create tables again; the new table already has NOTIFICATION_SENT_TIME
        onCreate(db);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 if the insert fails.
     * NOTIFICATION_DATE is set here from the device clock, and NOTIFICATION_SENT_TIME is stored
     * exactly as passed in.
     */
    public long insertingNotification(String title, String message,String isread,String from,String sent_time) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NotificationDatabaseModel.COLUMN_NOTIFICATION_TITLE,title);
        contentValues.put(NotificationDatabaseModel.COLUMN_NOTIFICATION_MESSAGE, message);
        contentValues.put(NotificationDatabaseModel.COLUMN_NOTIFICATION_DATE, getDateTime());
        contentValues.put(NotificationDatabaseModel.COLUMN_NOTIFICATION_READ_FLAG, isread);
        contentValues.put(NotificationDatabaseModel.COLUMN_NOTIFICATION_SENDER, from);
        contentValues.put(NotificationDatabaseModel.COLUMN_NOTIFICATION_SENT_TIME, sent_time);
        long insert = database.insert(NotificationDatabaseModel.TABLE_NAME, null, contentValues);
        database.close();
        return insert;
    }

    private String getDateTime() {
        // Produces text such as "2024-03-05 14:07:09" in the default locale. The 24-hour,
        // zero-padded fields mean these strings sort in time order as plain text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Fetches one row by NOTIFICATION_ID. The columns are then passed to the seven-argument
     * NotificationDatabaseModel constructor, in the order that constructor takes them.
     */
    public NotificationDatabaseModel getNotificationHistory(long id) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(NotificationDatabaseModel.TABLE_NAME,
                new String[]{
                        NotificationDatabaseModel.COLUMN_NOTIFICATION_ID,
                        NotificationDatabaseModel.COLUMN_NOTIFICATION_TITLE,
                        NotificationDatabaseModel.COLUMN_NOTIFICATION_MESSAGE,
                        NotificationDatabaseModel.COLUMN_NOTIFICATION_DATE,
                        NotificationDatabaseModel.COLUMN_NOTIFICATION_READ_FLAG,
                        NotificationDatabaseModel.COLUMN_NOTIFICATION_SENDER,
                        NotificationDatabaseModel.COLUMN_NOTIFICATION_SENT_TIME}, NotificationDatabaseModel.COLUMN_NOTIFICATION_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        NotificationDatabaseModel notification = new NotificationDatabaseModel(
                cursor.getInt(cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_ID)),
                cursor.getString(cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_TITLE)),
                cursor.getString(cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_MESSAGE)),
                cursor.getString(cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_DATE)),
                cursor.getString(cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_READ_FLAG)),
                cursor.getString(cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_SENDER)),
                cursor.getString(cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_SENT_TIME)));
        cursor.close();
        return notification;
    }

    /**
     * Counts rows by loading the whole table into a cursor. The finally block closes the cursor
     * even if getCount throws.
     */
    public int getNotificationdbCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM NOTIFICATION_HISTORY", null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<NotificationDatabaseModel> getAllNotifications() {
        List<NotificationDatabaseModel> notifications = new ArrayList<>();
        NotificationDatabaseModel notificationDatabaseModel;
        SQLiteDatabase db = this.getWritableDatabase();
        // NOTIFICATION_SENT_TIME is a TEXT column, so this ordering compares strings. The
        // newest-first result is chronological only if callers store sent times in one
        // fixed-width, sortable format.
        Cursor cursor = db.rawQuery("SELECT  * FROM NOTIFICATION_HISTORY ORDER BY " +
                NotificationDatabaseModel.COLUMN_NOTIFICATION_SENT_TIME + " DESC", null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                notificationDatabaseModel = new NotificationDatabaseModel();
                notificationDatabaseModel.setNotificationId(cursor.getInt
                        (cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_ID)));
                notificationDatabaseModel.setNotificationTitle(cursor.getString
                        (cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_TITLE)));
                notificationDatabaseModel.setNotificationMessage(cursor.getString
                        (cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_MESSAGE)));
                notificationDatabaseModel.setNotificationDate(cursor.getString
                        (cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_DATE)));
                notificationDatabaseModel.setNotificationReadFlag(cursor.getString
                        (cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_READ_FLAG)));
                notificationDatabaseModel.setNotificationSender(cursor.getString
                        (cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_SENDER)));
                notificationDatabaseModel.setNotificationSentTime(cursor.getString
                        (cursor.getColumnIndex(NotificationDatabaseModel.COLUMN_NOTIFICATION_SENT_TIME)));
                notifications.add(notificationDatabaseModel);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return notifications;
    }

    /**
     * Same row count as getNotificationdbCount, obtained by loading every row.
     */
    public int getNotificationCount() {
        String countQuery = "SELECT  * FROM " + NotificationDatabaseModel.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Changes only the read flag of the row whose id matches the model. It returns the number of
     * rows updated, which is 0 if no row has that id.
     */
    public int updateNotificationFlag(NotificationDatabaseModel notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NotificationDatabaseModel.COLUMN_NOTIFICATION_READ_FLAG,
                notification.getNotificationReadFlag());

        // updating row
        return db.update(NotificationDatabaseModel.TABLE_NAME, values,
                NotificationDatabaseModel.COLUMN_NOTIFICATION_ID + " = ?",
                new String[]{String.valueOf(notification.getNotificationId())});
    }

    /**
     * The returned count comes from the parameterised delete call. The raw DELETE statement that
     * follows targets the same id.
     */
    public int deleteNotification(int id) {
        String deleteQuery = "DELETE FROM NOTIFICATION_HISTORY" + " WHERE " +
                NotificationDatabaseModel.COLUMN_NOTIFICATION_ID + " = " + id;

        SQLiteDatabase database = this.getWritableDatabase();
        int delete = database.delete(NotificationDatabaseModel.
                        TABLE_NAME,
                NotificationDatabaseModel.COLUMN_NOTIFICATION_ID + "=?",
                new String[]{Integer.toString(id)});
        database.execSQL(deleteQuery);
        database.close();
        return delete;
    }

    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, and the check below then closes
        // it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
