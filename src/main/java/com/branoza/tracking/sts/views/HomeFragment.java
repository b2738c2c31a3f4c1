/*
 * Home screen showing live tracking for the current student. A WebView loads a server-hosted page
 * for the student id and the stored coordinates, while a REST call fills four text fields with
 * distance, time, vehicle name and stop name. Each successful REST reply starts a two-minute
 * CountDownTimer that reloads both the page and the data, and the next success starts the next
 * timer. The refresh cycle continues until a reply is not a success or the view is destroyed. The
 * refresh icon triggers the same pair of loads on demand, and a ProgressDialog covers each page
 * load.
 */
package com.branoza.tracking.sts.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.CustomAlertButtonClick;
import com.branoza.tracking.sts.Utils.CustomAlertDialog;
import com.branoza.tracking.sts.Utils.FontManager;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;
import com.victor.loading.rotate.RotateLoading;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends AppBaseFragment {

    TextView txt_distance,txt_vehicle_name,txt_stop_name,txt_time;
    double latitude,longitude;
    SharedPreferences sharedpreferences;
    /**
     * Preferences file and keys that hold the latitude and longitude as strings; they are read
     * once, when the view is created.
     */
    public static final String MyPREFERENCES = "StudAppPref" ;
    public static final String Latitude = "lat";
    public static final String Longitude = "Lng";
    /**
     * Last values shown; they start as "..." and are shown again as-is when the server reports
     * that the tracking period is over.
     */
    String distance = "...";
    String time = "...";
    String vehiclename = "...";
    String stopname = "...";
    View view;
    ProgressDialog dialog;
    ImageView tv_refresh_time;

    WebView webview;

    /**
     * Guards refreshTrackingData so that only one countdown runs at a time; it is cleared when the
     * countdown fires and in onDestroyView.
     */
    private Boolean countDowntimerIsStarted = false;
    CountDownTimer refreshCountdown;

    RotateLoading progressDialog;

    @Override
    protected void fragmentViewCreated(final View view, @Nullable Bundle savedInstanceState){
        this.view = view;

        txt_distance = (TextView)view.findViewById(R.id.txt_distance);
        progressDialog = (RotateLoading) view.findViewById(R.id.progress_dialog);
        txt_vehicle_name = (TextView)view.findViewById(R.id.txt_vehicle_name);
        txt_stop_name = (TextView)view.findViewById(R.id.txt_stop_name);
        txt_time = (TextView)view.findViewById(R.id.txt_time);
        tv_refresh_time = (ImageView)view.findViewById(R.id.tv_refresh_time);
        webview = (WebView) view.findViewById(R.id.webview);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Both entries must exist and hold parseable numbers; otherwise Double.valueOf throws
        // NumberFormatException and view setup stops here.
        latitude = Double.valueOf(sharedpreferences.getString(Latitude,""));
        longitude = Double.valueOf(sharedpreferences.getString(Longitude,""));


        Typeface fontAwesome = FontManager.getTypeface(nContext.getApplicationContext(),
                "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(view.findViewById(R.id.tv_refresh_time),
                fontAwesome);

        tv_refresh_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable(getActivity().getApplicationContext())){
                    loadTrackData(MyApplication.getInstance().getStud_id());
                    loadWebView(webview);
                }else{
                    MyToast.getInstance().showErrorToast(getActivity().getApplicationContext(),"No internet connectivity...");
                }
            }
        });

        setProgressDialog();
        // On recreation, the WebView's saved state is restored instead of loading the page again;
        // the track data below is reloaded either way.
        if(savedInstanceState != null){
            webview.restoreState(savedInstanceState);
        }else {
            try {
                if (isNetworkAvailable(getActivity().getApplicationContext())) {
                    loadWebView(view);
                } else {
                    MyToast.getInstance().showErrorToast(getActivity().getApplicationContext(), "No internet connectivity...");
                }
            } catch (Exception ex) {
                Log.e("Exception : ", ex.getMessage());
            }
        }
        try {
            if (isNetworkAvailable(getActivity().getApplicationContext())) {
                loadTrackData(MyApplication.getInstance().getStud_id());
            }else {
                MyToast.getInstance().showErrorToast(getActivity().getApplicationContext(), "No internet connectivity...");
            }
        }catch (Exception ex){
            Log.e("Exception : ", ex.getMessage());
        }
    }

    private boolean isNetworkAvailable(Context ctx){
        ConnectivityManager connectivityManager = null;
        try{
            connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        }catch (Exception e){
            Log.e("Exception : ",e.getMessage());
        }

        // True only when an active network exists and reports itself connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Exposed to page JavaScript as window.HTMLOUT. processHTML only logs the text it receives,
     * which onPageFinished takes from the page's first pre element.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(String html) {
            Log.i("Response",html);
        }
    }

    private void loadTrackData(int studId){
        // The fields are reset to "..." while the request is in flight, so old values are not
        // shown as current.
        progressDialog.start();
        ApiInterface api  = ApiClient.getClient().create(ApiInterface.class);
        txt_distance.setText("...");
        txt_time.setText("...");
        txt_vehicle_name.setText("...");
        txt_stop_name.setText("...");
        // The body is declared as Object, so Gson produces an ArrayList of LinkedTreeMaps for the
        // JSON array; the casts below rely on that shape.
        api.getTrackParametersNew(MyApplication.getInstance().getStud_id(),latitude,longitude).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                ArrayList<Object> list = (ArrayList<Object>) response.body();
                // A null body from a non-2xx reply and an empty array both go to onFailure with
                // the HTTP status message.
                if (list == null || list.isEmpty()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                LinkedTreeMap<String,Object> map = (LinkedTreeMap<String, Object>) list.get(0);
                // Success, Message and the data fields are cast to String, so the server must send
                // them as JSON strings for these casts to hold.
                if(((String)map.get("Success")).equalsIgnoreCase("true") && map.get("Data") != null) {
                    LinkedTreeMap<String,Object> data = (LinkedTreeMap<String, Object>) map.get("Data");
                    distance = (String)data.get("DISTANCE");
                    time = (String)data.get("TIME");
                    vehiclename = (String)data.get("VEHICLENAME");
                    stopname = (String)data.get("STOPNAME");
                    txt_distance.setText(distance);
                    txt_time.setText(time);
                    txt_vehicle_name.setText(vehiclename);
                    txt_stop_name.setText(stopname);
                    progressDialog.stop();
                    // Only this branch schedules the next refresh; the other two branches end the
                    // cycle until the refresh icon is tapped.
                    refreshTrackingData();
                }else if(((String)map.get("Success")).equalsIgnoreCase("false") && ((String)map.get("Message")).equalsIgnoreCase("Tracking Period is Over")){
                    nMyToast.showInfoToast(nContext,((String)map.get("Message")));
                    txt_distance.setText(distance);
                    txt_time.setText(time);
                    txt_vehicle_name.setText(vehiclename);
                    txt_stop_name.setText(stopname);
                    progressDialog.stop();
                    // Once the period is over the map is hidden, and the last values stay in the
                    // text fields.
                    webview.setVisibility(View.INVISIBLE);
                }else{
                    nMyToast.showErrorToast(nContext,((String)map.get("Message")));
                    progressDialog.stop();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                MyToast.getInstance().showErrorToast(nContext,"Something went wrong");
                progressDialog.stop();
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onFinish from running after the view is gone. Resetting the flag
        // lets a recreated view start a new countdown.
        if (refreshCountdown != null) {
            refreshCountdown.cancel();
        }
        countDowntimerIsStarted = false;
        super.onDestroyView();
    }

    private void refreshTrackingData(){
        if(!countDowntimerIsStarted) {
            countDowntimerIsStarted = true;
            // 120000 ms in total with 1000 ms ticks. Because onTick is empty, only onFinish
            // matters, and it fires two minutes after a successful load.
            refreshCountdown = new CountDownTimer(120000,1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // Cleared before reloading, so the next successful loadTrackData can start a
                    // fresh countdown.
                    countDowntimerIsStarted = false;
                    try {
                        // Any exception in this block is caught and logged rather than thrown out
                        // of the timer callback.
                        if (getActivity().getApplicationContext() != null && isNetworkAvailable(getActivity().getApplicationContext())) {
                            loadWebView(webview);
                            loadTrackData(MyApplication.getInstance().getStud_id());
                        } else {
                            MyToast.getInstance().showErrorToast(getActivity().getApplicationContext(), "No internet connectivity...");
                        }
                    }catch (Exception e){
                        Log.e("Exception", e.getMessage());
                    }
                }
            }.start();
        }

    }
    /**
     * Enables JavaScript and DOM storage, registers the HTMLOUT bridge, and loads the live-track
     * page for the current student and stored coordinates. For example, studid 12 at 18.5, 73.8
     * gives BASE_URL + "API_SchLiveTrack.aspx?studid=12&lat=18.5&lng=73.8".
     */
    private void loadWebView(View view){

        try {

            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
            webview.loadUrl(ApiClient.BASE_URL + "API_SchLiveTrack.aspx?studid="+MyApplication.getInstance().getStud_id()+"&lat="+latitude+"&lng="+longitude);
            webview.setWebViewClient(new SSLTolerentWebViewClient());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setProgressDialog() {

        // Created once per view and reused by every page load. The user cannot dismiss it; it is
        // closed only by dismissProgressDialog.
        dialog = new ProgressDialog(nContext, R.style.MyTheme);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void showProgressdialog() {

        dialog.show();
    }

    private void dismissProgressDialog() {

        // Guarded so that a finish callback with no visible dialog does nothing.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView state into the same bundle that fragmentViewCreated restores from.
        webview.saveState(outState);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.home_fragment;
    }



    // Asks the user whether to continue when the WebView hits an SSL certificate error
    public class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Shown at every page start, including timer and icon reloads; onPageFinished
            // dismisses it.
            showProgressdialog();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
            // Runs script in the loaded page that passes the first pre element's innerHTML to
            // processHTML, so output is logged only when the page contains a pre element.
            webview.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('pre')[0].innerHTML);");
        }
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String message = "SSL Certificate error.";
            // Error codes not listed here keep the generic text. Each listed case replaces it
            // before the question is appended; for example, SSL_EXPIRED gives "The certificate has
            // expired. Do you want to continue anyway?".
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            // The load waits on the user's choice: OK calls proceed to continue with this
            // certificate, and Cancel calls cancel to stop the load.
            CustomAlertDialog.getInstance().showErrorDialog(nContext, "SSL Certificate Error", message, "OK", "Cancel", new CustomAlertButtonClick() {
                @Override
                public void onPositiveButtonClick() {
                    handler.proceed();
                }

                @Override
                public void onNegativeButtonClick() {
                    handler.cancel();
                }
            });

        }
    }
}
