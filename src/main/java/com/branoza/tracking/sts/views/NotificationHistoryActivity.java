/*
 * Lists the notifications stored by DatabaseHelper in a RecyclerView and lets the user select and
 * delete them. NotificationAdapter gets the select-all checkbox along with the list, and the
 * checkbox's clicks pass its state to setAllChecked. The delete button uses the return value of
 * deleteNotification to decide whether to show the empty-state text. A settings button opens
 * NotificationSettingActivity.
 */
package com.branoza.tracking.sts.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.adapter.NotificationAdapter;
import com.branoza.tracking.sts.database.DatabaseHelper;
import com.branoza.tracking.sts.model.NotificationDatabaseModel;

import java.util.List;

public class NotificationHistoryActivity extends AppCompatActivity {

    CheckBox chk_select_all;
    RecyclerView recycler_notifications;
    TextView txt_no_notification;
    Button btn_delete, btn_settings;
    NotificationAdapter notificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);
        chk_select_all = (CheckBox) findViewById(R.id.chk_select_all);
        recycler_notifications = (RecyclerView) findViewById(R.id.recycler_notifications);
        txt_no_notification = (TextView) findViewById(R.id.txt_no_notification);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_settings = (Button) findViewById(R.id.btn_settings);

        // The list is read once in onCreate, and nothing in this class reloads it.
        List<NotificationDatabaseModel> notifications = new DatabaseHelper(this).getAllNotifications();
        // Nothing in this class hides the empty-state text again, so its starting state comes from
        // the layout.
        if (notifications.isEmpty()) {
            txt_no_notification.setVisibility(View.VISIBLE);
        }
        notificationAdapter = new NotificationAdapter(this, notifications, chk_select_all);
        recycler_notifications.setLayoutManager(new LinearLayoutManager(this));
        recycler_notifications.setAdapter(notificationAdapter);

        chk_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationAdapter.setAllChecked(chk_select_all.isChecked());
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result is taken to mean the list is now empty; false leaves the text as
                // it is.
                if (notificationAdapter.deleteNotification()) {
                    txt_no_notification.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NotificationHistoryActivity.this, NotificationSettingActivity.class));
            }
        });
    }
}
