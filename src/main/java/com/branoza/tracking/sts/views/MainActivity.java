/*
 * Hosts the three main tabs and keeps the server's push-notification registration for this parent
 * up to date. On start it compares the Firebase token and device name saved in the shared
 * "StudAppPref" file with the current device. It registers through the API when nothing valid is
 * saved or the device name has changed. The pair is written back only after the server confirms
 * the update, so a failed call is retried on the next launch.
 */
package com.branoza.tracking.sts.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;

import eu.long1.spacetablayout.SpaceTabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {
    /**
     * Null until getValuesFromSharedPref finds both keys saved, which sends onCreate down the
     * registration branch.
     */
    String deviceName = null, fcmAppToken = null;
    private SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "StudAppPref";

    public static final String Shared_UserName = "username";
    public static final String SHARED_FCMTOKEN = "fcmToken";
    public static final String SHARED_DEVICE_NAME = "deviceName";
    public static final String Shared_ParentType = "parenttype";
    private static final String TAG = "MainActivity";
    ViewPager viewPager;
    RelativeLayout rle_main;
    Context ctx;
    SpaceTabLayout spaceTabLayout;
    ArrayList<Drawable> arrIcons;
    ArrayList<Drawable> arrSelectedIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = this;
        initViews();
        FirebaseApp.initializeApp(MainActivity.this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        getValuesFromSharedPref();

        // "Unknown" and "0" are the defaults that getValuesFromSharedPref uses, so they also count
        // as nothing saved.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(fcmAppToken) || deviceName.equals("Unknown") || fcmAppToken.equals("0")) {
            deviceName = getDeviceName();
            String token = FirebaseInstanceId.getInstance().getToken();
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            Log.e(TAG, "Token : " + (token != null ? "received" : "null"));
            String userName = sharedpreferences.getString(Shared_UserName, "");
            String stud_id = String.valueOf(MyApplication.getInstance().getStud_id());
            String parentype = sharedpreferences.getString(Shared_ParentType, "");
            // Registration with action 3 needs a saved user name and parent type, both written by
            // LoginActivity on a successful login.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(stud_id) && !TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(parentype)) {
                updateFCMToken(3, stud_id, userName, parentype, token, deviceName);
            }
        } else {
            // With a saved pair, only a change of device name triggers a new registration; a
            // changed token on the same device is not sent.
            String deviceNameNow = getDeviceName();
            if (!deviceNameNow.equalsIgnoreCase(deviceName)) {
                String token = FirebaseInstanceId.getInstance().getToken();
                FirebaseMessaging.getInstance().subscribeToTopic("news");
                String userName = sharedpreferences.getString(Shared_UserName, "");
                String stud_id = String.valueOf(MyApplication.getInstance().getStud_id());
                String parentype = sharedpreferences.getString(Shared_ParentType, "");
                // Unlike the first-registration branch, the parent type is not required here and
                // may be sent empty.
                if (!TextUtils.isEmpty(stud_id) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(deviceNameNow)) {
                    updateFCMToken(3, stud_id, userName, parentype, token, deviceNameNow);
                }
            } else {
                Log.e(TAG, "Device Already Registered with FCM token and device name");
            }
        }
    }

    private void initViews() {
        rle_main=(RelativeLayout)findViewById(R.id.rle_main);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        spaceTabLayout = (SpaceTabLayout) findViewById(R.id.spaceTabLayout);
        initData();
        initListeners();
    }

    private void initListeners() {

    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDailog = new AlertDialog.Builder(MainActivity.this);
        alertDailog.setTitle(getResources().getString(R.string.app_name));
        alertDailog.setMessage("Are you sure you want to Exit from application ?");
        alertDailog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                MainActivity.this.finish();

            }
        });

        alertDailog.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDailog.show();
    }

    private void initData() {
        List<Fragment> list = new ArrayList<>();
        // List order sets the tab positions, and the three icons below are assigned in the same
        // order.
        list.add(new ProfileFragment());
        list.add(new HomeFragment());
        list.add(new SwitchStudentFragment());

        spaceTabLayout.initialize(viewPager, getSupportFragmentManager(), list);
        spaceTabLayout.setTabOneIcon(R.drawable.setting_white);
        spaceTabLayout.setTabTwoIcon(R.drawable.home_white);
        spaceTabLayout.setTabThreeIcon(R.drawable.student_icon);

    }

    /**
     * Both keys must exist before either is read, so a half-written pair counts as missing.
     */
    private void getValuesFromSharedPref() {
        if (sharedpreferences != null && sharedpreferences.contains(SHARED_FCMTOKEN) && sharedpreferences.contains(SHARED_DEVICE_NAME)) {
            fcmAppToken = sharedpreferences.getString(SHARED_FCMTOKEN, "0");
            Log.e(TAG, "Token : " + (fcmAppToken != null ? "stored" : "null"));
            deviceName = sharedpreferences.getString(SHARED_DEVICE_NAME, "Unknown");
            Log.e(TAG, "Token : " + deviceName);
        }
    }

    /**
     * Avoids repeating the maker in the name: manufacturer "abc" with model "abc X1" gives "Abc
     * X1", while model "X1" gives "Abc X1" by prefixing the maker.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is; null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Saves the pair only when the first reply item has Success "true" and this exact message. Any
     * other reply or a failure leaves the preferences unchanged, so the next onCreate tries again.
     */
    private void updateFCMToken(int action, String stud_id, String userName, String parentype, final String appId, final String deviceName) {
        Retrofit retrofit = ApiClient.getClient();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<List<SuccessMessagRes>> call2 = apiService.callUpdateFCMToken(action, stud_id, userName, parentype, appId, deviceName);
        call2.enqueue(new Callback<List<SuccessMessagRes>>() {
            @Override
            public void onResponse(Call<List<SuccessMessagRes>> call, Response<List<SuccessMessagRes>> response) {
                if (response.body() != null && !response.body().isEmpty() && response.body().get(0).getSuccess().equalsIgnoreCase("true") && response.body().get(0).getMessage().equalsIgnoreCase("application id update successfully")){
                    storeFCMTokenToSharedPref(appId, deviceName);
                }
            }

            @Override
            public void onFailure(Call<List<SuccessMessagRes>> call, Throwable t) {
                Log.e(TAG, " " + t.getMessage());
            }
        });
    }

    /**
     * Writes the keys that getValuesFromSharedPref checks, so the next launch takes the
     * already-registered branch for the same device name.
     */
    private void storeFCMTokenToSharedPref(String token, String deviceName) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(SHARED_FCMTOKEN, token);
        editor.putString(SHARED_DEVICE_NAME, deviceName);
        editor.apply();
        editor.commit();
    }
}
