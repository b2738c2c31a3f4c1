/*
 * Loads, shows and edits four on/off notification switches for the current student (pick from
 * home, drop at school, pick from school, drop at home). onCreate reads the user name and parent
 * type from shared preferences and the student id from the application object, starts the spinner
 * and requests the current settings. The response sets the four boolean fields and lights the
 * matching icons. Taps flip an icon's tag and its boolean, and Submit sends all four booleans; a
 * confirmed update closes the screen one second later. The boolean fields are the state shared by
 * loading, toggling and submitting.
 */
package com.branoza.tracking.sts.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.model.NotificationChnageResponse;
import com.branoza.tracking.sts.model.NotificationSettingData;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class NotificationSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Spinner shared by the load and the submit; each path that ends a request checks isStart()
     * before stopping it, so a spinner already stopped is left alone.
     */
    RotateLoading progressDialog;
    String studId;
    /**
     * Values sent on Submit. They default to false, so if the load brings no Data entries, Submit
     * sends all four as false.
     */
    private boolean bolPickFromHome, bolDropAtSchool, bolPickFromSchool, bolDropAtHome;
    /**
     * Each image's tag, "active" or "deactive", is what onClick reads to decide which way to flip,
     * so the tag and the matching boolean must change together.
     */
    private ImageView imgPickFromHome, imgDropAtSchool, imgPickFromSchool, imgDropAtHome;
    private Button btnSubmit, btnCancel;
    private static final String TAG = "NotificationSettingActivity";
    private SharedPreferences sharedpreferences;
    /**
     * Preferences file and keys read in onCreate; a missing key yields an empty string, which is
     * then sent to the server as it is.
     */
    public static final String MyPREFERENCES = "StudAppPref";
    public static final String Shared_UserName = "username";
    public static final String Shared_ParentType = "parenttype";
    String user_name, parentType;

    /**
     * Order matters: views are bound first, then identity values are read, then the spinner starts
     * and the load is enqueued. The load's callback sets fields and icons later, so taps made
     * before it returns act on the layout's initial tags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        initViews();

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        user_name = sharedpreferences.getString(Shared_UserName, "");
        // Appending an empty string turns the application's student id into the text form the
        // requests take.
        studId = MyApplication.getInstance().getStud_id() + "";
        parentType = sharedpreferences.getString(Shared_ParentType, "");
        Log.d("stId = ",studId);
        //progress Dailg
        if (!progressDialog.isStart()) {
            // Shown before the request is enqueued so it covers the whole load; the response and
            // failure callbacks hide it.
            progressDialog.setVisibility(View.VISIBLE);
            progressDialog.start();
        }
        //get data to server for show notification settings
        getNotificationsSettingsFromServer(5, user_name,studId, parentType);

    }

    /**
     * Must run before any other use of the views, which is why onCreate calls it before touching
     * progressDialog. One listener, this activity, serves the four icons and both buttons and
     * dispatches by view id.
     */
    private void initViews() {

        imgPickFromHome = (ImageView) findViewById(R.id.img_pick_from_home);
        imgDropAtSchool = (ImageView) findViewById(R.id.img_drop_at_school);
        imgPickFromSchool = (ImageView) findViewById(R.id.img_pick_from_school);
        imgDropAtHome = (ImageView) findViewById(R.id.img_drop_at_home);
        btnSubmit = (Button) findViewById(R.id.btn_submit_settings);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        progressDialog = (RotateLoading) findViewById(R.id.progress_dialog);

        imgPickFromHome.setOnClickListener(this);
        imgDropAtSchool.setOnClickListener(this);
        imgPickFromSchool.setOnClickListener(this);
        imgDropAtHome.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }


    /**
     * Icon taps change only local state; nothing reaches the server until Submit.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.img_pick_from_home:
                // The direction comes from the tag, not from bolPickFromHome: a tag of "active"
                // becomes "deactive" and the boolean false, any other tag becomes "active" and
                // true. The image must already carry a tag, since getTag() is dereferenced.
                String selectedStatus_1 = imgPickFromHome.getTag().toString();
                if (selectedStatus_1.equalsIgnoreCase("active")){
                    imgPickFromHome.setImageResource(R.drawable.ic_notifications_deactive);
                    imgPickFromHome.setTag("deactive");
                    bolPickFromHome = false;
                }else{
                    imgPickFromHome.setImageResource(R.drawable.ic_notifications_active);
                    imgPickFromHome.setTag("active");
                    bolPickFromHome = true;
                }

                break;
            case R.id.img_drop_at_school:
                // Same tag-driven toggle, for the drop-at-school switch.
                String selectedStatus_2 = imgDropAtSchool.getTag().toString();
                if (selectedStatus_2.equalsIgnoreCase("active")){
                    imgDropAtSchool.setImageResource(R.drawable.ic_notifications_deactive);
                    imgDropAtSchool.setTag("deactive");
                    bolDropAtSchool = false;
                }else{
                    imgDropAtSchool.setImageResource(R.drawable.ic_notifications_active);
                    imgDropAtSchool.setTag("active");
                    bolDropAtSchool = true;
                }

                break;
            case R.id.img_pick_from_school:
                // Same tag-driven toggle, for the pick-from-school switch.
                String selectedStatus_3 = imgPickFromSchool.getTag().toString();
                if (selectedStatus_3.equalsIgnoreCase("active")){
                    imgPickFromSchool.setImageResource(R.drawable.ic_notifications_deactive);
                    imgPickFromSchool.setTag("deactive");
                    bolPickFromSchool = false;
                }else{
                    imgPickFromSchool.setImageResource(R.drawable.ic_notifications_active);
                    imgPickFromSchool.setTag("active");
                    bolPickFromSchool = true;
                }
                break;
            case R.id.img_drop_at_home:
                // Same tag-driven toggle, for the drop-at-home switch.
                String selectedStatus_4 = imgDropAtHome.getTag().toString();
                if (selectedStatus_4.equalsIgnoreCase("active")){
                    imgDropAtHome.setImageResource(R.drawable.ic_notifications_deactive);
                    imgDropAtHome.setTag("deactive");
                    bolDropAtHome = false;
                }else{
                    imgDropAtHome.setImageResource(R.drawable.ic_notifications_active);
                    imgDropAtHome.setTag("active");
                    bolDropAtHome = true;
                }

                break;

            // Cancel closes without sending, so any taps since the load are dropped.
            case R.id.btn_cancel:
                finish();
                break;

            // Submit sends the booleans as they stand now, that is the loaded values plus any taps
            // since.
            case R.id.btn_submit_settings:

                //progress Dailg
                if (!progressDialog.isStart()) {
                    progressDialog.setVisibility(View.VISIBLE);
                    progressDialog.start();
                }

                //update_settings to server
                updateSettingsToServer(4, user_name,studId, parentType, bolPickFromHome,
                        bolDropAtSchool, bolPickFromSchool, bolDropAtHome);

                break;

        }
    }


    /**
     * Sends flag value 4 with user, student, parent type and the four booleans in that order. Only
     * the callbacks stop the spinner, and only a confirmed success closes the screen.
     */
    private void updateSettingsToServer(int py_flag, String uname, String stdId, String pt,
                                      boolean bolph, boolean bolds, boolean bolps, boolean boldh) {

        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<List<SuccessMessagRes>> call = apiInterface.callUpdateNotificationSettings(py_flag,
                uname, stdId, pt, bolph, bolds, bolps, boldh);

        call.enqueue(new retrofit2.Callback<List<SuccessMessagRes>>() {
            @Override
            public void onResponse(retrofit2.Call<List<SuccessMessagRes>> call,
                                   Response<List<SuccessMessagRes>> response) {

                // Success needs a non-empty list whose first element has Success "true" and a
                // Message equal, ignoring case, to the exact text below including its trailing
                // space. Any other body, including the null body Retrofit gives for a non-2xx
                // reply, takes the error branch.
                if (response.body() != null && !response.body().isEmpty()
                        && response.body().get(0).getSuccess().equalsIgnoreCase("true")
                        && response.body().get(0).getMessage().
                        equalsIgnoreCase("Notification Status Update Sucessfully ")) {

                    MyToast.getInstance().showInfoToast(NotificationSettingActivity.this, "Successfully updated");

                    //now finish activity
                    Handler updateSucessAsyncHandler= new Handler();
                    // The spinner keeps running for one second after the success toast, then is
                    // stopped and the activity finished.
                    Runnable finishUpdateSuccessIntent = new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isStart()) {
                                progressDialog.setVisibility(View.GONE);
                                progressDialog.stop();
                            }
                            finish();
                        }
                    };updateSucessAsyncHandler.postDelayed(finishUpdateSuccessIntent,1000);

                } else {

                    // The screen stays open on error, with the toggles unchanged, so Submit can be
                    // tapped again.
                    MyToast.getInstance().showErrorToast(NotificationSettingActivity.this, "Error... Please try again.");
                    if (progressDialog.isStart()) {
                        progressDialog.setVisibility(View.GONE);
                        progressDialog.stop();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<SuccessMessagRes>> call, Throwable t) {

                // Transport failure: only the spinner is stopped and the toggles keep their state.
                MyToast.getInstance().showErrorToast(NotificationSettingActivity.this, "Network Error...");

                if (progressDialog.isStart()) {
                    progressDialog.setVisibility(View.GONE);
                    progressDialog.stop();
                }
            }
        });
    }

    /**
     * Fetches the current settings with flag value 5. The body is left as raw Gson maps and read
     * by key rather than mapped onto a model class.
     */
    private void getNotificationsSettingsFromServer(int py_flag, String uname, String stdId, String pt) {

        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<List<Object>> call = apiInterface.getNotificationSettings(py_flag,
                uname, stdId, pt);

        call.enqueue(new retrofit2.Callback<List<Object>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Object>> call,
                                   Response<List<Object>> response) {

                if (response.body() != null) {

                    // Each top-level element is a map holding Success, Message and Data; Success
                    // and Message are read with toString(), so both keys must be present.
                    for (int i = 0; i < response.body().size(); i++) {
                        LinkedTreeMap ltm = (LinkedTreeMap) (response.body()).get(i);
                        NotificationChnageResponse dataObj = new NotificationChnageResponse();
                        dataObj.setSuccess(ltm.get("Success").toString());
                        dataObj.setMessage(ltm.get("Message").toString());
                        // Data is a list of maps keyed ph, ds, ps and dh; when it is absent,
                        // neither the fields nor the icons change.
                        ArrayList<Object> data = (ArrayList) ltm.get("Data");

                        Log.d("Data_Main = ", new Gson().toJson(data));

                        ArrayList<NotificationSettingData> modelList = new ArrayList<>();
                        if (data != null) {

                            for (int j = 0; j < data.size(); j++) {
                                NotificationSettingData notificationSettingData = new NotificationSettingData();
                                notificationSettingData.setPickFromHome(((LinkedTreeMap)
                                        data.get(j)).get("ph").toString());
                                notificationSettingData.setDropAtSchool(((LinkedTreeMap)
                                        data.get(j)).get("ds").toString());
                                notificationSettingData.setPickFromSchool(((LinkedTreeMap)
                                        data.get(j)).get("ps").toString());
                                notificationSettingData.setDropAtHome(((LinkedTreeMap)
                                        data.get(j)).get("dh").toString());

                                modelList.add(notificationSettingData);

                                String pfh = ((LinkedTreeMap)
                                        data.get(j)).get("ph").toString();
                                String das = ((LinkedTreeMap)
                                        data.get(j)).get("ds").toString();
                                String pfs = ((LinkedTreeMap)
                                        data.get(j)).get("ps").toString();
                                String dah = ((LinkedTreeMap)
                                        data.get(j)).get("dh").toString();

                                // Only the text "true", ignoring case, turns a switch on: a JSON
                                // true or "True" gives true, while "1" or "false" gives false.
                                if (pfh.equalsIgnoreCase("true")) {
                                    bolPickFromHome = true;
                                } else {
                                    bolPickFromHome = false;
                                }
                                if (das.equalsIgnoreCase("true")) {
                                    bolDropAtSchool = true;
                                } else {
                                    bolDropAtSchool = false;
                                }
                                if (pfs.equalsIgnoreCase("true")) {
                                    bolPickFromSchool = true;
                                } else {
                                    bolPickFromSchool = false;
                                }
                                if (dah.equalsIgnoreCase("true")) {
                                    bolDropAtHome = true;
                                } else {
                                    bolDropAtHome = false;
                                }

                                // Called once per Data entry, and each entry overwrites the four
                                // fields, so the fields end with the last entry's values. Because
                                // showNotificationSettings only switches icons on, an icon lit by
                                // an earlier entry stays lit.
                                showNotificationSettings(bolPickFromHome, bolDropAtSchool, bolPickFromSchool,
                                        bolDropAtHome);
                            }
                        }
                    }
                }
                // Runs after every response, with or without a body, so the spinner stops once the
                // server has answered.
                if (progressDialog.isStart()) {
                    progressDialog.setVisibility(View.GONE);
                    progressDialog.stop();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<Object>> call, Throwable t) {

                // On failure the throwable's message is shown as an info toast; the icons keep
                // their layout state and the booleans keep their defaults.
                MyToast.getInstance().showInfoToast(NotificationSettingActivity.this, t.getMessage());

                if (progressDialog.isStart()) {
                    progressDialog.setVisibility(View.GONE);
                    progressDialog.stop();
                }
            }
        });
    }

    /**
     * Only switches icons on: a false argument leaves that icon's image and tag as they were. The
     * parameters shadow the fields of the same names.
     */
    private void showNotificationSettings(boolean bolPickFromHome, boolean bolDropAtSchool,
                                          boolean bolPickFromSchool, boolean bolDropAtHome) {

        if (bolPickFromHome) {
            imgPickFromHome.setImageResource(R.drawable.ic_notifications_active);
            imgPickFromHome.setTag("active");
        }
        if (bolDropAtSchool) {
            imgDropAtSchool.setImageResource(R.drawable.ic_notifications_active);
            imgDropAtSchool.setTag("active");
        }
        if (bolPickFromSchool) {
            imgPickFromSchool.setImageResource(R.drawable.ic_notifications_active);
            imgPickFromSchool.setTag("active");
        }
        if (bolDropAtHome) {
            imgDropAtHome.setImageResource(R.drawable.ic_notifications_active);
            imgDropAtHome.setTag("active");
        }

    }
}
