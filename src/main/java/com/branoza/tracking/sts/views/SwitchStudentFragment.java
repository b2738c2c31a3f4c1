/*
 * Shows the saved user's students in an expandable list, each with school and transport details.
 * When the view is created, it reads the username and password from the "StudAppPref" preferences
 * and, if both are set and a network is connected, fetches the students. Only a non-empty student
 * list triggers the second request, for school and transport details. The two requests chain
 * through their callbacks, share student_list and the RotateLoading spinner, and pair each student
 * with the details entry at the same position.
 */
package com.branoza.tracking.sts.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.internal.LinkedTreeMap;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.adapter.SwitchStudentExpandableAdapter;
import com.branoza.tracking.sts.model.Data;
import com.branoza.tracking.sts.model.SchoolTransportDetailsModel;
import com.branoza.tracking.sts.model.StudentList;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchStudentFragment extends AppBaseFragment {

    ExpandableListView lst_views;
    RotateLoading progressbar;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "StudAppPref";
    public static final String Shared_UserName = "username";
    public static final String Shared_Password = "password";
    SwitchStudentExpandableAdapter switchStudentAdaptor;
    ArrayList<StudentList> student_list;
    /**
     * Maps a student's position in student_list to its details entry.
     */
    HashMap<Integer, Data> school_transport_data_list;

    /**
     * Assigned right after getStudentList enqueues its call, so it already holds the username when
     * the reply's callback reads it; being static, it is shared by all instances.
     */
    static String UserName;

    @Override
    protected void fragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        lst_views = (ExpandableListView) view.findViewById(R.id.lst_views);
        progressbar = (RotateLoading) view.findViewById(R.id.progress_dialog);
        // Same preferences file that the splash screen writes, so the credentials saved at sign-in
        // are found here.
        sharedpreferences = nContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String username = sharedpreferences.getString(Shared_UserName, "");
        String password = sharedpreferences.getString(Shared_Password, "");

        // If either value is missing, nothing is requested and the list stays empty.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (isNetworkAvailable(getActivity().getApplicationContext())) {
                getStudentList(username, password);
            } else {
                MyToast.getInstance().showErrorToast(getActivity().getApplicationContext(), "No internet connectivity...");
            }
            UserName = username;
        }
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null &&
                connectivity.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_switch_student;
    }

    /*
     * Method for getting SchoolTransportdetails details based on username
     * */
    private void getSchoolAndTransportDetails(String username) {
        // Calls getSchoolAndTransportInfo and turns each reply element, a Gson map with Success,
        // Message and a Data array, into Data objects; the spinner is stopped on every result
        // path.
        progressbar.start();
        // A new map on each call, so entries from an earlier load do not linger.
        school_transport_data_list = new HashMap<>();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<Object>> call = apiService.getSchoolAndTransportInfo(username);
        call.enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                List<Data> schoolAndTransportDetailsList = new ArrayList<>();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        LinkedTreeMap map = (LinkedTreeMap) response.body().get(i);
                        final SchoolTransportDetailsModel schoolTransportDetailsModel = new SchoolTransportDetailsModel();
                        schoolTransportDetailsModel.setSuccess(map.get("Success").toString());
                        schoolTransportDetailsModel.setMessage(map.get("Message").toString());
                        ArrayList<LinkedTreeMap> mapData = (ArrayList<LinkedTreeMap>) map.get("Data");
                        // The list is recreated for each reply element, so only the last element's
                        // Data rows are kept.
                        schoolAndTransportDetailsList = new ArrayList<>();
                        if (mapData != null) {
                            for (int j = 0; j < mapData.size(); j++) {
                                Data data = new Data();
                                // Each field is read with toString, so the values are stored as
                                // text whatever their JSON type.
                                data.setSchoolName(mapData.get(j).get("SchoolName").toString());
                                data.setAddress(mapData.get(j).get("Address").toString());
                                data.setMobile(mapData.get(j).get("Mobile").toString());
                                data.setEmail(mapData.get(j).get("Email").toString());
                                data.setTransportCmp(mapData.get(j).get("TransportCmp").toString());
                                data.setTransportContact(mapData.get(j).get("TransportContact").toString());
                                data.setTransportEmail(mapData.get(j).get("TransportEmail").toString());
                                schoolAndTransportDetailsList.add(data);
                            }
                        }
                    }
                    if (schoolAndTransportDetailsList != null) {

                        if (!schoolAndTransportDetailsList.isEmpty()) {

                            // Pairs student i with detail row i; with fewer rows, the lookup
                            // throws, is logged, and that student gets no entry. For example, 3
                            // students and 2 rows give keys 0 and 1, and extra rows are ignored.
                            for (int i = 0; i < student_list.size(); i++) {
                                try {
                                    school_transport_data_list.put(i, schoolAndTransportDetailsList.get(i));
                                } catch (Exception e) {
                                    Log.e("schoolTransport 108", e.getMessage());
                                }
                            }

                            // The adapter is built only here, after both requests have returned.
                            switchStudentAdaptor = new SwitchStudentExpandableAdapter(nContext, student_list, school_transport_data_list);
                            lst_views.setAdapter(switchStudentAdaptor);
                        } else {
                            // With no detail rows at all, a toast is shown instead of a list.
                            MyToast.getInstance().showErrorToast(nContext, "Not having students");
                        }
                    }
                    if (progressbar.isStart()) {
                        progressbar.stop();
                    }
                } else {
                    if (progressbar.isStart()) {
                        progressbar.stop();
                    }
                    MyToast.getInstance().showErrorToast(nContext, "Not having students");
                }
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                // A failed details request stops the spinner and shows the error message.
                if (progressbar.isStart()) {
                    progressbar.stop();
                }
                MyToast.getInstance().showErrorToast(nContext, t.getMessage());
            }
        });
    }

    /*
     * Method for getting students based on username and password
     * */
    private void getStudentList(String username, String password) {
        // Calls afterLogin with the literal 7 and the credentials, collecting every returned
        // StudentList into a fresh student_list.
        progressbar.start();
        student_list = new ArrayList<>();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<StudentList>> call = apiService.afterLogin(7, username, password);
        call.enqueue(new Callback<List<StudentList>>() {
            @Override
            public void onResponse(Call<List<StudentList>> call, Response<List<StudentList>> response) {
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        student_list.add(response.body().get(i));
                    }
                    if (student_list != null) {
                        if (!student_list.isEmpty()) {
                            // The spinner keeps running here; the details request starts it again
                            // and stops it when done.
                            getSchoolAndTransportDetails(UserName);
                        } else {
                            progressbar.stop();
                            MyToast.getInstance().showErrorToast(nContext, "Not having students");
                        }
                    }
                } else {
                    // A null body is treated like an empty student list.
                    progressbar.stop();
                    MyToast.getInstance().showErrorToast(nContext, "Not having students");
                }
            }

            @Override
            public void onFailure(Call<List<StudentList>> call, Throwable t) {
                // Network errors stop the spinner and show the failure message.
                progressbar.stop();
                MyToast.getInstance().showErrorToast(nContext, t.getMessage());
            }
        });
    }
}
