/*
 * Covers notification history, notification settings and incoming push messages. History rows come
 * from DatabaseHelper, either inserted directly or written by MyFirebaseMessagingService when push
 * starts it with a message intent. NotificationHistoryActivity lists them newest first, with tick
 * boxes, select-all and delete. The settings screen loads four on/off toggles from the server,
 * with each toggle's state held in its view's tag, and saves them back. A failed settings call
 * must still stop the RotateLoading spinner.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoza.tracking.sts.database.DatabaseHelper;
import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.NotificationHistoryActivity;
import com.branoza.tracking.sts.views.NotificationSettingActivity;
import com.victor.loading.rotate.RotateLoading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Jobs 11, 12, 17: notification history, notification settings, push messages. */
public class NotificationTest extends AppTest {

    /**
     * The four toggles on the settings screen; each view's tag reads either active or deactive.
     */
    private static final int[] TOGGLES = {R.id.img_pick_from_home, R.id.img_drop_at_school,
            R.id.img_pick_from_school, R.id.img_drop_at_home};

    /**
     * Each call builds a new helper on the application context, and the tests rely on all of them
     * reading the same stored rows.
     */
    private static DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads child views, so position is a child index; it matches the list position only while
     * every row is laid out, as with the few rows here.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_notification_title)).getText().toString();
    }

    /**
     * Builds the intent the messaging service starts with; the body is the title plus " now",
     * which the push test checks as the message text.
     */
    private static void push(String title, long sentTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("from", "/topics/news").putExtra("sent_time", sentTime)
                .putExtra("title", title).putExtra("body", title + " now");
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void historyListsNewestFirstAndDeletesSelected() {
        // The rows are inserted out of time order, so the order checked below can only come from
        // sorting on the timestamp, latest first.
        db().insertingNotification("Bus left school", "older", "false", "school", "2026-01-05 07:00:00");
        db().insertingNotification("Bus at stop", "newer", "false", "school", "2026-01-05 07:30:00");
        db().insertingNotification("Holiday", "oldest", "false", "school", "2025-12-31 09:00:00");
        MainActivity main = startMain("sharma", "pass123", 101);
        profileRow(main, 3).performClick();
        NotificationHistoryActivity history = next(main, NotificationHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_notifications);
        View none = history.findViewById(R.id.txt_no_notification);
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bus at stop", title(list, 0));
        assertEquals("Bus left school", title(list, 1));
        assertEquals("Holiday", title(list, 2));

        // Ticks the newest row and deletes it; afterwards the first row in the database is the
        // next newest.
        list.getChildAt(0).performClick();
        history.findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bus left school", db().getAllNotifications().get(0).getNotificationTitle());
        assertNotEquals(View.VISIBLE, none.getVisibility());

        list.getChildAt(0).performClick(); // ticked, then all ticked, then unticked again: kept
        history.findViewById(R.id.chk_select_all).performClick();
        settle();
        // Unticking row 0 after select-all leaves only the last row ticked, so the delete removes
        // Holiday and keeps Bus left school.
        list.getChildAt(0).performClick();
        history.findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals("Bus left school", title(list, 0));
        assertEquals(1, db().getNotificationCount());

        // With select-all every remaining row is deleted, the list empties and the no-notification
        // text becomes visible.
        history.findViewById(R.id.chk_select_all).performClick();
        history.findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, db().getNotificationCount());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void settingsLoadChangeAndSaveOnTheServer() {
        signedIn("joshi", "joshi123", "F", 102);
        NotificationHistoryActivity history = Robolectric.buildActivity(NotificationHistoryActivity.class).setup().get();
        history.findViewById(R.id.btn_settings).performClick();
        NotificationSettingActivity settings = next(history, NotificationSettingActivity.class);
        // The spinner stops once the settings load has finished, so the tags are read only after
        // that.
        await(() -> !((RotateLoading) settings.findViewById(R.id.progress_dialog)).isStart());
        for (int id : TOGGLES) {
            assertEquals("deactive", settings.findViewById(id).getTag());
        }
        // A tap flips the toggle's tag from deactive to active at once, before anything is saved.
        settings.findViewById(R.id.img_drop_at_school).performClick();
        assertEquals("active", settings.findViewById(R.id.img_drop_at_school).getTag());
        settings.findViewById(R.id.btn_submit_settings).performClick();
        awaitToast("Successfully updated");

        // A new screen reloads from the server, so only the toggle that was switched on reads
        // active.
        NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        await(() -> !((RotateLoading) again.findViewById(R.id.progress_dialog)).isStart());
        for (int id : TOGGLES) {
            assertEquals(id == R.id.img_drop_at_school ? "active" : "deactive", again.findViewById(id).getTag());
        }
    }

    @Test
    public void pushMessageIsKeptInTheHistoryNewestFirst() {
        long sent = 1767600000000L;
        push("Bus left school", sent);
        // Sent 600000 ms, ten minutes, after the first message, so it must be listed first.
        push("Bus at your stop", sent + 600000);
        NotificationHistoryActivity history = Robolectric.buildActivity(NotificationHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_notifications);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bus at your stop", title(list, 0));
        assertEquals("Bus at your stop now",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals("Bus left school", title(list, 1));
    }

    @Test
    public void deletingARowReportsOneRowDeleted() {
        db().insertingNotification("Bus left school", "older", "false", "school", "2026-01-05 07:00:00");
        int id = db().getAllNotifications().get(0).getNotificationId();
        // deleteNotification returns the number of rows removed, which is one for an existing id.
        assertEquals(1, db().deleteNotification(id));
        assertEquals(0, db().getNotificationCount());
    }

    @Test
    public void failedSettingsCallsStopTheSpinner() throws Exception {
        signedIn("joshi", "joshi123", "F", 102);
        // Set before the screen is built, so both the first load and the submit get a 500.
        serverAnswers("API_ParentSetting.aspx", 500, "");
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        RotateLoading spinner = settings.findViewById(R.id.progress_dialog);
        await(() -> !spinner.isStart());
        settings.findViewById(R.id.btn_submit_settings).performClick();
        // Checked right after the tap: the submit restarts the spinner, and it must be stopped
        // again once the error toast appears.
        assertTrue(spinner.isStart());
        awaitToast("Error... Please try again.");
        assertFalse(spinner.isStart());
    }
}
