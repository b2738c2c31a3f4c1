/*
 * Shows a full-screen splash animation and, when it ends, routes to the login, OTP validation, map
 * or main screen. onCreate first stores the wlan0 hardware address in MyApplication. It then loads
 * the "StudAppPref" preferences, warns with a snackbar when offline, and starts the animations.
 * The end of the text animation calls autoLogin, which signs in with the saved credentials and
 * that address. A successful sign-in uses cached coordinates or fetches them from the server, and
 * every route ends by starting one activity and finishing this one.
 */
package com.branoza.tracking.sts.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.ConnectivityReceiver;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.model.Student;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends Activity {
    private ProgressDialog dialog;
    /**
     * Name of the preferences file; SwitchStudentFragment declares the same name, so both read the
     * credentials saved here.
     */
    public static final String MyPREFERENCES = "StudAppPref";
    SharedPreferences sharedpreferences;
    /**
     * Keys for the saved credentials; signIn writes password and parent type under literal keys of
     * equal value.
     */
    public static final String Shared_UserName = "username";
    public static final String Shared_Password = "password";
    public static final String Shared_ParentType = "parenttype";
    /**
     * Coordinates are cached as decimal strings and parsed back to doubles in signIn.
     */
    public static final String Longitude = "Lng";
    public static final String Lattitude = "lat";

    public static boolean isConnected;
    private static final String TAG = "SplashScreen";

    /**
     * Order matters: the device address and the preferences must be ready before the animation
     * ends and autoLogin uses them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        getMacAddressOfDevice();
        initViews();
        StartAnimations();
    }

    /*
     * Method for getting MAC address of the device
     * */
    private void getMacAddressOfDevice() {
        // Builds a colon-separated lowercase hex string, two digits per byte; for example, bytes
        // 10 and -1 give "0a:ff". Any exception is printed and leaves the stored address as it
        // was.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is used; with no such
                // interface the stored address is untouched.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // When no hardware address can be read, an empty string is stored instead.
                if (macBytes == null) {
                    MyApplication.getInstance().setMac_address("");
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking turns a signed byte into 0 to 255; unmasked, -1 would print as
                    // ffffffff instead of ff.
                    String hex = Integer.toHexString(b & 0xFF);
                    // Pads single digits, so 10 gives "0a" and every byte takes exactly two
                    // characters.
                    if (hex.length() == 1) hex = "0".concat(hex);
                    res1.append(hex.concat(":"));
                }

                // Drops the trailing colon left by the loop; the check covers an empty address
                // array.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                MyApplication.getInstance().setMac_address(res1.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Method for initializing objects
     * */
    private void initViews() {
        dialog = new ProgressDialog(SplashScreen.this);
        // Must be set before autoLogin runs at the animation's end, since every later step reads
        // or writes these preferences.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Only warns; an offline start still proceeds to autoLogin, where a failed sign-in falls
        // back to the login screen.
        checkConnection();
    }

    /*
     * Method for auto login if username and password already available in shared preferences
     * */
    private void autoLogin() {
        // Signs in only when both username and password are saved; the parent type may be empty
        // and is sent as is.
        String username = sharedpreferences.getString(Shared_UserName, "");
        String password = sharedpreferences.getString(Shared_Password, "");
        String parentType = sharedpreferences.getString(Shared_ParentType, "");

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            signIn(username, password, parentType);
        } else {
            startActivity(new Intent(SplashScreen.this, LoginActivity.class));
            finish();
        }
    }

    /*
     * sign in Method for auto login if username and password already available in shared preferences
     * */
    private void signIn(final String username, final String password, final String parentType) {
        // Sends the credentials, the stored device address and the parent type to doLogin with the
        // literal 1, then routes on the first Student in the reply. A non-empty empstatus marks a
        // regular answer, and an empty one a possible OTP request.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<Student>> call = apiService.doLogin(1, username, password, MyApplication.getInstance().getMac_address(), parentType);
        call.enqueue(new Callback<List<Student>>() {
            @Override
            public void onResponse(Call<List<Student>> call, Response<List<Student>> response) {
                // A null or empty body goes to onFailure with the HTTP message, which gives the
                // same toast and login fallback as a network error.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                if (response.body().get(0).getEmpstatus() != null && !response.body().get(0).getEmpstatus().isEmpty()) {
                    if (response.body().get(0).getSuccess().equalsIgnoreCase("true") && response.body().get(0).getEmpstatus().equalsIgnoreCase("Yes")) {
                        Log.d(TAG, "You are logged In");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(Shared_UserName, username);
                        editor.putString("password", password);
                        editor.putString("parenttype", parentType);
                        // apply queues an asynchronous write; commit then writes the same edits
                        // synchronously.
                        editor.apply();
                        editor.commit();
                        // getServerLatLong is given the id read back from MyApplication, so it has
                        // to be stored first.
                        MyApplication.getInstance().setStud_id(response.body().get(0).getPk_StudID());
                        String lat = sharedpreferences.getString(Lattitude, "");
                        String lng = sharedpreferences.getString(Longitude, "");
                        // The server is asked only when both cached values are empty; otherwise
                        // the cached strings are parsed and the main screen opens.
                        if (TextUtils.isEmpty(lat) && TextUtils.isEmpty(lng)) {
                            getServerLatLong(MyApplication.getInstance().getStud_id());
                        } else {

                            MyApplication.getInstance().setLat(Double.parseDouble(lat));
                            MyApplication.getInstance().setLng(Double.parseDouble(lng));
                            Intent i = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // Success without an active empstatus returns to login silently; any other
                        // answer shows an error toast first.
                        if (response.body().get(0).getSuccess().equalsIgnoreCase("true")) {
                            Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            MyToast.getInstance().showErrorToast(SplashScreen.this, "Error in Call");
                            Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // With no empstatus, only this exact message plus success "true" means an OTP
                    // was sent; the OTP and the credentials are passed on as extras.
                    if (response.body().get(0).getSuccess().equalsIgnoreCase("true") && (response.body().get(0).getMessage().equalsIgnoreCase("OTP Sent Successfully for Mac Address Change"))) {
                        Intent intent = new Intent(SplashScreen.this, ValidateOtpActivity.class);
                        intent.putExtra("sign_in_otp", response.body().get(0).getLoginResponse().getOTP());
                        intent.putExtra("user_name", username);
                        intent.putExtra("password", password);
                        intent.putExtra("parenttype", parentType);
                        startActivity(intent);
                        finish();
                    } else {
                        MyToast.getInstance().showErrorToast(SplashScreen.this, "Error... Please try letter");
                        Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Student>> call, Throwable t) {
                MyToast.getInstance().showErrorToast(SplashScreen.this, "Error... Please try letter");
                Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Reads only the first reply element, as a Gson map such as {Success: "true", Data: {lat,
     * lng}}. Usable coordinates open the main screen and anything else the map screen. A null body
     * or a failure opens the login screen.
     */
    private void getServerLatLong(int sharedPrefStudId) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<Object>> call = apiService.getLatLong(sharedPrefStudId, 4);
        call.enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                if (response.body() != null) {
                    LinkedTreeMap map2 = (LinkedTreeMap) response.body().get(0);
                    if (((String) map2.get("Success")).equalsIgnoreCase("true")) {
                        if (map2.get("Data") != null) {
                            LinkedTreeMap map1 = (LinkedTreeMap) map2.get("Data");
                            String lat = (String) map1.get("lat");
                            String lng = (String) map1.get("lng");
                            // The zero test compares text, so only the exact string "0.0" is
                            // rejected, while "0" passes.
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng) && !lat.equals("0.0") && !lng.equals("0.0")) {
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString(Lattitude, lat);
                                editor.putString(Longitude, lng);
                                editor.apply();
                                editor.commit();
                                // Cached here so that the next start finds them in signIn and
                                // skips this request.
                                MyApplication.getInstance().setLat(Double.valueOf(lat));
                                MyApplication.getInstance().setLng(Double.valueOf(lng));
                                Intent i = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                // MapActivity opens whenever the server gives no usable
                                // coordinates: zero or empty values here, no Data below, or
                                // Success not "true".
                                Intent i = new Intent(SplashScreen.this, MapActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            Intent i = new Intent(SplashScreen.this, MapActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        Intent i = new Intent(SplashScreen.this, MapActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    // A null body returns to the login screen without a toast, unlike onFailure.
                    Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                MyToast.getInstance().showErrorToast(SplashScreen.this, "Error... Please try letter");
                Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /*
     * Method for checking internet connectivity
     * */
    private void checkConnection() {
        showSnack(ConnectivityReceiver.isConnected());
    }

    /*
     * Method for showing snackbar message
     * */
    private void showSnack(boolean isConnected) {
        // Only when offline, shows a long snackbar on lin_lay with white text and a red RETRY
        // action.
        String message = "";
        if (!isConnected) {
            message = "Sorry ! Not connected to internet.";

            Snackbar snackbar = Snackbar.make(findViewById(R.id.lin_lay), message, Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /*
     * Method for animation
     * */
    private void StartAnimations() {
        // The listener ends up on the translate animation only, because anim is reassigned before
        // the listener is set.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        // reset rewinds the loaded animation and clearAnimation drops any animation still running
        // on the view, so each plays from the start.
        anim.reset();
        RelativeLayout l = (RelativeLayout) findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        TextView iv = (TextView) findViewById(R.id.txt);
        iv.setText("Nuevas");
        iv.clearAnimation();
        iv.startAnimation(anim);
        // Set in the same call as startAnimation, before any frame runs the animation, so the end
        // event still arrives.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the text animation, so the splash stays up at least that
                // long.
                autoLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
