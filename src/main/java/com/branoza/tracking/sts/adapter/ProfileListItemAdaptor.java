/*
 * Fills the profile menu list. The first row is a header showing the saved user name and a place
 * name looked up from the saved coordinates. Each later row shows a title and icon from data. Taps
 * are wired by row position, either opening the notification history, map or change-password
 * screens or running cancelPickup, missedBus or logout. Each of those three asks for confirmation
 * through CustomAlertDialog first. The two server calls send the current student id from
 * MyApplication through Retrofit and report by toast. Every preference read and the logout wipe
 * use the file named by MyPREFERENCES.
 */
package com.branoza.tracking.sts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.CustomAlertButtonClick;
import com.branoza.tracking.sts.Utils.CustomAlertDialog;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.model.ProfileMenus;
import com.branoza.tracking.sts.views.SuccessMessagRes;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;
import com.branoza.tracking.sts.views.ChangePasswordActivity;
import com.branoza.tracking.sts.views.LoginActivity;
import com.branoza.tracking.sts.views.MapActivity;
import com.branoza.tracking.sts.views.NotificationHistoryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileListItemAdaptor extends BaseAdapter{

    /**
     * Keys of entries in that preferences file; the coordinates are kept as strings and parsed in
     * getView.
     */
    public static final String Lattitude = "lat";
    public static final String Longitude = "Lng";
    public static final String MyPREFERENCES = "StudAppPref";
    public static final String Shared_Password = "password";
    public static final String Shared_UserName = "username";
    Context context;
    ArrayList<ProfileMenus> data;
    /**
     * Static, so each newly built instance replaces the inflater used by every instance of this
     * adapter.
     */
    private static LayoutInflater inflater = null;
    List<Address> addresses;
    SharedPreferences sharedpreferences;


    public ProfileListItemAdaptor(Context context, ArrayList<ProfileMenus> data) {
        this.context = context;
        this.data = data;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a ProfileMenus entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // Both branches inflate a new view and convertView is never used, so header and menu
        // layouts are never mixed up on reuse.
        if(position == 0) {
            vi = inflater.inflate(R.layout.profile_main_item, parent, false);
            TextView profile_name = (TextView)vi.findViewById(R.id.profile_name);
            TextView profile_address = (TextView)vi.findViewById(R.id.profile_address);
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // The name is shown only when the key exists and holds a non-empty string; otherwise
            // the layout's own text stays.
            if (sharedpreferences.contains(Shared_UserName)) {
                String Username = sharedpreferences.getString(Shared_UserName, "");
                if (!TextUtils.isEmpty(Username)) {
                    profile_name.setText(Username);
                }
            }
            // The address lookup runs only once a latitude has been saved.
            if (sharedpreferences.contains(Lattitude)) {
                Geocoder geocoder;
                geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    addresses = geocoder.getFromLocation(Double.parseDouble(sharedpreferences.getString(Lattitude, "")), Double.parseDouble(sharedpreferences.getString(Longitude, "")), 1); // Here 1 represent max location result to returned
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // A null list shows the error toast. An empty list throws on get(0), which the
                    // catch below logs, leaving the address text unchanged.
                    if(addresses!=null)
                    {
                        // Joins the first result's locality, admin area, country name and postal
                        // code, separated by commas.
                        String area_address = ((addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName() + ", " + addresses.get(0).getPostalCode()));
                        if (!TextUtils.isEmpty(area_address)) {
                            profile_address.setText(area_address);
                        }
                    }else {
                        MyToast.getInstance().showErrorToast(context,"Something went wrong");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }else {
            vi = inflater.inflate(R.layout.profile_list_view, parent, false);
            TextView title = (TextView) vi.findViewById(R.id.title);
            ImageView icon = (ImageView) vi.findViewById(R.id.icon);
            // Text and icon come from data at the same position, so data's order must match the
            // cases in the switch below.
            title.setText(data.get(position).getItem_name());
            icon.setBackgroundResource(data.get(position).getDrawable());
        }
        // The action depends only on position: 1 cancels a pickup, 2 reports a missed bus, 3 opens
        // notification history, 4 the map, 5 change password, 6 logs out. The header at 0 and any
        // later row get no listener.
        switch (position) {
            case 6:
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
                break;
            case 5:
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context,ChangePasswordActivity.class);
                        context.startActivity(i);
                    }
                });
                break;
            case 4:
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context,MapActivity.class);
                        context.startActivity(i);
                    }
                });
               break;
            case 3:
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context,NotificationHistoryActivity.class);
                        context.startActivity(i);
                    }
                });
               break;
            case 2:
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        missedBus();
                    }
                });
               break;
            case 1:
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelPickup();
                    }
                });
               break;
            case 0:

               break;
        }


        return vi;
    }
    private void logout()
    {

        CustomAlertDialog.getInstance().showInfoDialog(context, "Are you Sure?", "Do you want to Logout !", "Yes", "Cancel"
                ,new CustomAlertButtonClick(){
                    @Override
                    public void onPositiveButtonClick() {
                        // Clearing empties the whole preference file, including every key above.
                        // commit writes it synchronously before the login screen starts.
                        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // The next line casts context to Activity to finish it, so this adapter
                        // must be built with an Activity context.
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                });

    }
    /**
     * Sends 2 with the current student id. The success toast shows only when the server's reply
     * says Success true; any other reply or a failed call shows "Try Again.".
     */
    private void cancelPickup()
    {
        CustomAlertDialog.getInstance().showInfoDialog(context, "Are you Sure?", "Do you want to cancel the pickup !", "Yes", "Cancel"
                ,new CustomAlertButtonClick(){
                    @Override
                    public void onPositiveButtonClick() {
                        // A service is built from ApiClient on each confirmation. enqueue runs the
                        // request off the main thread, and Retrofit on Android delivers the
                        // callbacks back on it, so toasts can be shown directly.
                        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                        Call<List<SuccessMessagRes>> call = apiService.callCancelPickup(2,MyApplication.getInstance().getStud_id());
                        call.enqueue(new Callback<List<SuccessMessagRes>>() {
                            @Override
                            public void onResponse(Call<List<SuccessMessagRes>> call, Response<List<SuccessMessagRes>> response) {
                                // The null and empty checks come first so get(0) is only reached
                                // on a non-empty body; Success is compared without regard to case.
                                if (response.body() != null && !response.body().isEmpty() && response.body().get(0).getSuccess().equalsIgnoreCase("true")) {
                                    MyToast.getInstance().showSuccessToast(context,"Your pickup is cancelled , successfully.");
                                } else {
                                    // Unaccepted replies are passed to onFailure wrapped in an
                                    // IOException holding the HTTP message, so both outcomes share
                                    // one error path.
                                    onFailure(call, new IOException(response.message()));
                                }
                            }

                            @Override
                            public void onFailure(Call<List<SuccessMessagRes>> call, Throwable t) {
                                MyToast.getInstance().showErrorToast(context,"Try Again.");
                            }
                        });
                    }
                });
    }
    /**
     * Sends 1 with the current student id. As in cancelPickup, only a reply that says Success true
     * shows the success toast; any other reply or a failed call shows "Try Again.".
     */
    private void missedBus()
    {
        CustomAlertDialog.getInstance().showInfoDialog(context, "You missed thee bus ?", "Do you want to report !", "Yes", "Cancel"
                ,new CustomAlertButtonClick(){
                    @Override
                    public void onPositiveButtonClick() {
                        ApiInterface apiService =
                                ApiClient.getClient().create(ApiInterface.class);
                        Call<List<SuccessMessagRes>> call = apiService.callMissedBus(1,MyApplication.getInstance().getStud_id());
                        call.enqueue(new Callback<List<SuccessMessagRes>>() {
                            @Override
                            public void onResponse(Call<List<SuccessMessagRes>> call, Response<List<SuccessMessagRes>> response) {
                                if (response.body() != null && !response.body().isEmpty() && response.body().get(0).getSuccess().equalsIgnoreCase("true")) {
                                    MyToast.getInstance().showSuccessToast(context,"Your request send successfully , successfully.");
                                } else {
                                    // As in cancelPickup, get(0) above is only reached once the
                                    // body is known to be non-null and non-empty.
                                    onFailure(call, new IOException(response.message()));
                                }
                            }

                            @Override
                            public void onFailure(Call<List<SuccessMessagRes>> call, Throwable t) {
                                MyToast.getInstance().showErrorToast(context,"Try Again.");
                            }
                        });
                    }
                });
    }
}
