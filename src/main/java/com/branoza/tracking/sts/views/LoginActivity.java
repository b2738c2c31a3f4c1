/*
 * Signs a parent in to the tracking service and routes them to the next screen based on the
 * server's reply. On creation it requests the location and storage permissions, records the
 * device's wlan0 hardware address in MyApplication, and wires up the form. On submit, the form is
 * validated, the inputs are locked and a login call is sent with the credentials, parent type and
 * that hardware address. The reply leads to an OTP screen, an error toast with the inputs
 * unlocked, or a saved session. On success, the location is taken from the cached "lat"/"Lng"
 * preferences or fetched from the server before MainActivity or MapActivity is opened.
 */
package com.branoza.tracking.sts.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.ActionProcessButton;
import com.branoza.tracking.sts.Utils.ConnectivityReceiver;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.Utils.ProgressGenerator;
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
import retrofit2.Retrofit;

public class LoginActivity extends Activity implements ProgressGenerator.OnCompleteListener {
    /**
     * Same preference file name that MainActivity opens, so the credentials and parent type stored
     * here are what it later reads back.
     */
    public static final String MyPREFERENCES = "StudAppPref";
    public static final String Shared_UserName = "username";
    public static final String Shared_Password = "password";
    public static final String Shared_ParentType = "parenttype";
    /**
     * Keys for the cached student coordinates; signIn and getServerLatLong use the same strings as
     * literals rather than these constants.
     */
    public static final String Lattitude = "lat";
    public static final String Longitude = "Lng";
    public static boolean isConnected = false;
    SharedPreferences sharedpreferences;
    /**
     * Filled in by submitForm just before signIn is called and not read anywhere else here.
     */
    String UserName, Password, ParentType;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    private EditText inputEmail, inputPassword;
    ProgressGenerator progressGenerator;
    ActionProcessButton btnSignIn;
    TextView txt_reg;
    TextView txt_forgot_pass;
    RadioButton rdb_father, rdb_mother;
    RadioGroup radioGroup;
    private TextView txt_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);
        // Request code 1 is matched in onRequestPermissionsResult. The request is skipped entirely
        // once fine location is granted, even if another listed permission is not.
        if (!checkLocationPermission()) {

            ActivityCompat.requestPermissions(LoginActivity.this, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,

                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    1);
        }
        // Runs before any sign-in is possible, so the hardware address is already set in
        // MyApplication when signIn reads it for the login call.
        getMacAddressOfDevice();
        initViews();
    }

    /**
     * Looks only at ACCESS_FINE_LOCATION; the other permissions requested in onCreate do not
     * affect the result.
     */
    public boolean checkLocationPermission() {
        int permission = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first grant result, which is fine location in the onCreate request,
                // decides whether the activity stays open; a denial shows a toast and closes the
                // login screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    MyToast.getInstance().showErrorToast(LoginActivity.this, "Given Permission");
                    finish();
                    return;
                }
                return;
            }
            case 2:
                if (grantResults.length == 2) {
                    int FirstPermissionResult = grantResults[0];
                }
                break;
        }
    }

    /**
     * Scans every network interface and handles only the one named wlan0, compared
     * case-insensitively. It stores its address as lowercase, colon-separated hex, or an empty
     * string when the interface reports no address. If no wlan0 exists, MyApplication is left
     * untouched. Any exception is printed and ignored.
     */
    private void getMacAddressOfDevice() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    MyApplication.getInstance().setMac_address("");
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 255 turns the signed byte into 0..255 before hex conversion, so
                    // a byte of -1 gives "ff" rather than a sign-extended value. Single digits are
                    // zero-padded, so 5 becomes "05".
                    String str = Integer.toHexString(255 & b);
                    if (str.length() == 1) str = "0".concat(str);
                    res1.append(str.concat(":"));
                }

                // Each byte appended "xx:", so the last colon is dropped; for bytes {10, 27} the
                // result is "0a:1b".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                MyApplication.getInstance().setMac_address(res1.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The views must be bound before initListeners attaches to them and before the preferences are
     * used by signIn.
     */
    private void initViews() {

        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_layout_email);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        progressGenerator = new ProgressGenerator(this);
        btnSignIn = (ActionProcessButton) findViewById(R.id.btn_signin);
        txt_reg = (TextView) findViewById(R.id.txt_reg);
        txt_forgot_pass = (TextView) findViewById(R.id.txt_forgot_pass);
        rdb_father = (RadioButton) findViewById(R.id.rdb_father);
        rdb_mother = (RadioButton) findViewById(R.id.rdb_mother);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        initListeners();
        checkConnection();
    }

    private void initListeners() {
        // Each watcher revalidates its own field on every edit, so an error shown on submit clears
        // as soon as the field becomes non-blank.
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
        inputPassword.addTextChangedListener(new MyTextWatcher(inputPassword));

        txt_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(intent);
            }
        });

        txt_forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordUsername.class);
                startActivity(intent);
            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
    }

    /**
     * Only reports the state through a snackbar; it does not block sign-in, which checks the
     * network again in submitForm.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Both branches anchor the snackbar to the rle_main view and recolour its message text white.
     * Only the offline branch adds a red RETRY action.
     */
    private void showSnack(boolean isConnected) {
        Snackbar snackbar = null;
        if (isConnected) {
            snackbar = Snackbar
                    .make(findViewById(R.id.rle_main), "Good ! Internet Connected.", Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar
                    .make(findViewById(R.id.rle_main), "Sorry ! Not connected to internet.", Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
        }
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Stops at the first blank field, so at most one field shows an error per attempt. If neither
     * radio button is checked, "F" is used.
     */
    private void submitForm() {
        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }

        if (rdb_father.isChecked()) {
            ParentType = "F";
        } else if (rdb_mother.isChecked()) {
            ParentType = "M";
        } else {
            ParentType = "F";
        }


        if (TextUtils.isEmpty(ParentType)) {
            return;
        }

        UserName = inputEmail.getText().toString();
        Password = inputPassword.getText().toString();
        // The button and both inputs stay disabled while the login call is in flight. Each failing
        // branch of signIn and the offline branch below turns them back on.
        progressGenerator.start(btnSignIn);
        btnSignIn.setEnabled(false);
        inputEmail.setEnabled(false);
        inputPassword.setEnabled(false);

        // Uses the active network at click time, independent of the snackbar check made when the
        // screen opened.
        if (isNetworkAvailable(this)) {

            signIn(UserName, Password, ParentType);
        } else {
            MyToast.getInstance().showErrorToast(LoginActivity.this, "No Internet Connectivity.");
            btnSignIn.setEnabled(true);
            inputEmail.setEnabled(true);
            inputPassword.setEnabled(true);
        }
    }

    /**
     * Returns false when there is no active network at all, as well as when the active one is not
     * connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Sends the login with the first argument fixed at 1, plus the stored hardware address. Only
     * the first Student in the reply is read. A non-empty Empstatus marks a normal login attempt;
     * an empty one marks the OTP and server-error paths.
     */
    private void signIn(final String user_name, final String password, final String parentType) {
        Retrofit retrofit = ApiClient.getClient();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<List<Student>> call2 = apiService.doLogin(1, user_name, password, MyApplication.getInstance().getMac_address(), parentType);
        call2.enqueue(new Callback<List<Student>>() {
            @Override
            public void onResponse(Call<List<Student>> call, Response<List<Student>> response) {
                // A missing or empty body is sent through onFailure with the HTTP status message,
                // so it gets the same reset as a network error.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // Both Success "true" and Empstatus "Yes" are needed to log in; anything else with
                // a non-empty Empstatus is a generic error.
                if (response.body().get(0).getEmpstatus() != null && !response.body().get(0).getEmpstatus().isEmpty()) {
                    if ((response.body().get(0).getSuccess().equalsIgnoreCase("true")) && (response.body().get(0).getEmpstatus().equalsIgnoreCase("Yes"))) {
                        MyToast.getInstance().showSuccessToast(LoginActivity.this, "You are logged In");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(Shared_UserName, user_name);
                        editor.putString(Shared_Password, password);
                        editor.putString(Shared_ParentType, parentType);
                        editor.apply();
                        editor.commit();
                        MyApplication.getInstance().setStud_id(response.body().get(0).getPk_StudID());
                        // These literals match the Lattitude and Longitude keys that
                        // getServerLatLong writes after its first successful fetch.
                        String lat = sharedpreferences.getString("lat", "");
                        String lon = sharedpreferences.getString("Lng", "");
                        // The server is asked only when both cached values are empty; otherwise
                        // the cached strings are parsed and MainActivity opens at once.
                        if ((TextUtils.isEmpty(lat) && (TextUtils.isEmpty(lon)))) {
                            getServerLatLong(response.body().get(0).getPk_StudID());
                        } else {
                            MyApplication.getInstance().setLat(Double.parseDouble(lat));
                            MyApplication.getInstance().setLng(Double.parseDouble(lon));
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        MyToast.getInstance().showErrorToast(LoginActivity.this, "Error in Call");
                        btnSignIn.setEnabled(true);
                        inputEmail.setEnabled(true);
                        inputPassword.setEnabled(true);
                    }
                } else {
                    // An empty Empstatus with this exact server message means the stored hardware
                    // address differs. The OTP and the credentials are passed on so
                    // ValidateOtpActivity can complete the login.
                    if ((response.body().get(0).getSuccess().equalsIgnoreCase("true")) && (response.body().get(0).getMessage().equalsIgnoreCase("OTP Sent Successfully for Mac Address Change"))) {
                        String otpRes = response.body().get(0).getLoginResponse().getOTP();
                        Intent intent = new Intent(LoginActivity.this, ValidateOtpActivity.class);
                        intent.putExtra("sign_in_otp", otpRes);
                        intent.putExtra("user_name", user_name);
                        intent.putExtra("password", password);
                        intent.putExtra("parenttype", parentType);
                        // The student id is saved only when it is positive, so a zero or negative
                        // id in the OTP reply leaves any earlier value in MyApplication.
                        if (response.body().get(0).getPk_StudID() > 0) {
                            MyApplication.getInstance().setStud_id(response.body().get(0).getPk_StudID());
                        }
                        startActivity(intent);
                        finish();
                    } else if ((response.body().get(0).getSuccess().equalsIgnoreCase("false")) && (response.body().get(0).getMessage().equalsIgnoreCase("Please Enter Valid Username"))) {
                        MyToast.getInstance().showErrorToast(LoginActivity.this, "Invalid Username or Password");
                        btnSignIn.setEnabled(true);
                        inputEmail.setEnabled(true);
                        inputPassword.setEnabled(true);
                        inputEmail.setText("");
                        inputPassword.setText("");
                        inputEmail.setFocusable(true);
                    } else if((response.body().get(0).getSuccess().equalsIgnoreCase("false")) && (response.body().get(0).getMessage().equalsIgnoreCase("Password is Wrong"))){
                        MyToast.getInstance().showErrorToast(LoginActivity.this, "Invalid Username or Password");
                        btnSignIn.setEnabled(true);
                        inputEmail.setEnabled(true);
                        inputPassword.setEnabled(true);
                        inputEmail.setText("");
                        inputPassword.setText("");
                        inputEmail.setFocusable(true);
                    }else {
                        // Any other reply shows the server's own message and keeps the typed
                        // credentials.
                        MyToast.getInstance().showErrorToast(LoginActivity.this, response.body().get(0).getMessage());
                        btnSignIn.setEnabled(true);
                        inputEmail.setEnabled(true);
                        inputPassword.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Student>> call, Throwable t) {
                MyToast.getInstance().showErrorToast(LoginActivity.this, "Error... Please try letter");
                inputEmail.setText("");
                inputPassword.setText("");
                btnSignIn.setEnabled(true);
                inputEmail.setEnabled(true);
                inputPassword.setEnabled(true);
            }
        });
    }


    /**
     * Fetches the stored coordinates for the student with the fixed second argument 4, parsing the
     * reply as untyped Gson maps. Only a valid pair is cached and leads to MainActivity; every
     * other outcome, including a network failure, opens MapActivity.
     */
    private void getServerLatLong(int stud_id) {
        Retrofit retrofit = ApiClient.getClient();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<List<Object>> call2 = apiService.getLatLong(stud_id, 4);
        call2.enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                if (response.body() != null) {
                    // The first list element is a map whose "Success" is compared as a string and
                    // whose "Data" holds "lat" and "lng" as strings.
                    LinkedTreeMap tree = (LinkedTreeMap) response.body().get(0);
                    String successFlag = (String) tree.get("Success");
                    if (successFlag.equalsIgnoreCase("true")) {
                        if (tree.get("Data") != null) {
                            LinkedTreeMap mapdata = (LinkedTreeMap) tree.get("Data");
                            String latitude = (String) mapdata.get("lat");
                            String longitude = (String) mapdata.get("lng");
                            // A coordinate of exactly "0.0" counts as unset, so a reply of lat
                            // "0.0" and lng "12.5" goes to MapActivity and caches nothing.
                            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !latitude.equals("0.0") && !longitude.equals("0.0")) {
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("lat", latitude);
                                editor.putString("Lng", longitude);
                                editor.apply();
                                editor.commit();
                                MyApplication.getInstance().setLat(Double.valueOf(latitude));
                                MyApplication.getInstance().setLng(Double.valueOf(longitude));
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, MapActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MapActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MapActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, MapActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            // A failed lookup still moves on to MapActivity after the toast rather than staying on
            // the login screen.
            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                MyToast.getInstance().showErrorToast(LoginActivity.this, "Error... Please try letter");
                Intent intent = new Intent(LoginActivity.this, MapActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Rejects only an empty or whitespace-only value; the address format is not checked, so any
     * non-blank user name passes.
     */
    private boolean validateEmail() {
        String email = inputEmail.getText().toString().trim();
        if (email.isEmpty()) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            inputEmail.requestFocus();
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank check as validateEmail, applied to the password field.
     */
    private boolean validatePassword() {
        if (inputPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            inputPassword.requestFocus();
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void resetAll() {
        inputEmail.setText("");
        inputPassword.setText("");
        btnSignIn.setEnabled(true);
        inputEmail.setEnabled(true);
        inputPassword.setEnabled(true);
        btnSignIn.setText("SIGN IN");
        btnSignIn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Holds the EditText it was attached to and picks which validator to run from that view's id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs on every edit, so the error state tracks the field's text as the user types.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_password:
                    validatePassword();
                    break;
            }
        }
    }

}
