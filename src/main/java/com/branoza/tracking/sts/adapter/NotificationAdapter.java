/*
 * Shows stored notifications as selectable RecyclerView rows and deletes the selected ones from
 * both the database and the list passed in. That list is stored by reference, so the caller sees
 * every removal. Tapping a row toggles it in selectedNotifications and keeps the external
 * select-all CheckBox in step. setAllChecked selects or clears every row at once and rebinds them
 * all. deleteNotification then removes each selected item by id.
 */
package com.branoza.tracking.sts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.database.DatabaseHelper;
import com.branoza.tracking.sts.model.NotificationDatabaseModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private List<NotificationDatabaseModel> notificationList;
    private List<NotificationDatabaseModel> selectedNotifications = new ArrayList<>(); //used to store the notifications which are selected
    public class MyViewHolder extends RecyclerView.ViewHolder  {

        public TextView notificationMessage,notificationDate,notificationTitle;
        private CheckBox checkBox;
        private LinearLayout llContainer;

        public MyViewHolder(View view) {
            super(view);
            notificationMessage = (TextView) view.findViewById(R.id.tv_notification_message);
            notificationDate = (TextView)view.findViewById(R.id.tv_notification_date);
            notificationTitle = (TextView)view.findViewById(R.id.tv_notification_title);
            checkBox = (CheckBox)view.findViewById(R.id.deleteCheckBox);
            llContainer = (LinearLayout)view.findViewById(R.id.llContainer);
        }
    }
    private Context context;
    private DatabaseHelper db;
    /**
     * True only from a setAllChecked call until the next row tap; while it is true,
     * onBindViewHolder forces every checkbox to match isAllSelected.
     */
    private boolean isMultiSelect = false;
    private CheckBox selectAllCheckBox;
    private boolean isAllSelected = false;


    public NotificationAdapter(Context context,List<NotificationDatabaseModel> notificationList,CheckBox selectAllCheckBox) {
        this.context = context;
        this.notificationList = notificationList;
        this.selectAllCheckBox = selectAllCheckBox;
        if (context != null) {
            // The helper is only created when a context is given; deleteNotification relies on it.
            db = new DatabaseHelper(context);
        }
    }

    /**
     * Using the position as the view type gives each row its own type, so RecyclerView only reuses
     * a holder for that same position and a checkbox set by a tap is not carried to another row.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        // inflating recycler item view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);

        // getAdapterPosition is read at tap time rather than captured, so the index stays right
        // after rows above are removed.
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag stops later rebinds from overwriting the per-row checkbox
                // state this tap sets.
                isMultiSelect = false;
                Log.d("notificationModels = ",new Gson().toJson(notificationList.get(holder.getAdapterPosition())));
                Log.d("Position = ",""+holder.getAdapterPosition());
                // Toggle: a selected row gets its box hidden and unchecked and leaves the
                // selection; any other row gets its box shown checked and joins it. contains and
                // remove match through the model's equals.
                if (selectedNotifications != null && selectedNotifications.contains(notificationList.get(holder.getAdapterPosition()))) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setChecked(false);
                    selectedNotifications.remove(notificationList.get(holder.getAdapterPosition()));
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(true);
                    selectedNotifications.add(notificationList.get(holder.getAdapterPosition()));
                }
                // The select-all box mirrors whether every row is selected: 3 of 3 selected checks
                // it, 2 of 3 clears it.
                if(selectedNotifications.size() == notificationList.size()){
                    selectAllCheckBox.setChecked(true);
                }else{
                    selectAllCheckBox.setChecked(false);
                }
                Log.d("selectedNotifi = ",new Gson().toJson(selectedNotifications));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        NotificationDatabaseModel notificationModel = notificationList.get(position);
        Log.d("notificationList = ",new Gson().toJson(notificationList));
        holder.notificationMessage.setText(notificationModel.getNotificationMessage());
        holder.notificationDate.setText(notificationModel.getNotificationDate());
        holder.notificationTitle.setText(notificationModel.getNotificationTitle());
        // Outside multi-select mode the checkbox is left untouched, keeping whatever a tap set on
        // this holder.
        if(isMultiSelect) {
            if (isAllSelected){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setChecked(false);
            }
        }

    }

    /**
     * Selecting all replaces the selection with every current item, while deselecting removes
     * them. notifyDataSetChanged then rebinds every row, and with isMultiSelect set that shows or
     * hides each checkbox.
     */
    public void setAllChecked(boolean selectedAll){
        this.isAllSelected = selectedAll;
        isMultiSelect = true;
        if(selectedAll){
            selectedNotifications.clear();
            selectedNotifications.addAll(notificationList);
        }else {
            selectedNotifications.removeAll(notificationList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true when no notifications remain; with nothing selected it only shows a toast.
     */
    public boolean deleteNotification(){
        Log.d("Size = ",""+selectedNotifications.size());
        Log.d("Size = ",new Gson().toJson(selectedNotifications));
        if(selectedNotifications.size() > 0 ){
            for(int i =0;i<selectedNotifications.size();i++){
                for(int j =0;j<notificationList.size();j++){
                    // Rows are matched to selected items by id. Each match is deleted from the
                    // database, the helper is closed, and the row is removed and announced so the
                    // positions after it are rebound.
                    if(notificationList.get(j).getNotificationId() == selectedNotifications.get(i).getNotificationId()) {
                        Log.d("delete", "" + db.deleteNotification(notificationList.get(j).getNotificationId()));
                        db.closeDB();
                        notificationList.remove(j);
                        notifyItemRemoved(j);
                        notifyItemRangeChanged(j,notificationList.size());
                    }
                }
            }
            // Emptying the selection keeps deleted items out of the later select-all size
            // comparison.
            selectedNotifications.clear();
        }else{
            Toast.makeText(context,"Please select to delete",Toast.LENGTH_SHORT).show();
        }

        if(notificationList.size() == 0){
            return true;
        }else {
           return false;
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }
}
