/*
 * Checks a one-time code typed by the user against the sign-up or sign-in code passed in the
 * launching Intent, then completes the matching flow on the server. A sign-up match posts the
 * registration through sendData. A sign-in match saves the credentials to preferences and calls
 * callUpdateMacAddress, which opens SplashScreen on success. A two-minute CountDownTimer shows the
 * time left in tvResendOtp; when it ends, that text becomes a resend link that calls callSignInOTP
 * to fetch a fresh sign-in code. The Retrofit callbacks share the progress bar and OTP fields with
 * the click handlers, and failures of the sign-in and update calls send the user back to
 * LoginActivity.
 */
package com.branoza.tracking.sts.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.Utils.Validation;
import com.branoza.tracking.sts.model.Student;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidateOtpActivity extends AppCompatActivity {

    private final static String TAG = ValidateOtpActivity.class.getSimpleName();
    Button btn_cancel, btn_validate;
    EditText edt_otp;
    /**
     * All of these come from the launching Intent extras. signInOTP is replaced when a resend
     * succeeds, so validateOtp always compares against the newest code received.
     */
    String userName, password, signUpOTP, signInOTP, contactNo, parentType;
    /**
     * Keys under which saveToSharedPref stores the credentials in the StudAppPref preferences
     * file.
     */
    public static final String Shared_UserName = "username";
    public static final String Shared_Password = "password";
    public static final String Shared_ParentType = "parenttype";
    public static final String MyPREFERENCES = "StudAppPref";
    SharedPreferences sharedpreferences;
    ProgressBar progress;
    public static final String Lattitude = "lat";
    public static final String Longitude = "Lng";
    /**
     * Replaced each time startTimerForOtp runs and cancelled in onDestroy.
     */
    CountDownTimer otpTimer;
    TextView tvResendOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window rather than resizing it, so the focused OTP field stays visible above
        // the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.validate_otp);

        userName = getIntent().getStringExtra("user_name");
        password = getIntent().getStringExtra("password");
        contactNo = getIntent().getStringExtra("contact");
        parentType = getIntent().getStringExtra("parenttype");
        signUpOTP = getIntent().getStringExtra("sign_up_otp");
        tvResendOtp = (TextView) findViewById(R.id.tv_resend_otp);
        signInOTP = getIntent().getStringExtra("sign_in_otp");
        edt_otp = (EditText) findViewById(R.id.edt_otp);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_validate = (Button) findViewById(R.id.btn_validate);
        progress = (ProgressBar) findViewById(R.id.progress);
        // The private StudAppPref file is where saveToSharedPref writes the credentials after a
        // sign-in code matches.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        //start Timer for Otp
        startTimerForOtp();

        //finish this activity
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //validate OTP
        btn_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is delegated to Validation.hasText; the typed code is compared only
                // when it passes.
                if (Validation.hasText(edt_otp))
                    validateOtp(edt_otp.getText().toString());
            }
        });

        //Resend OTP on click
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label reads "Resend OTP" only after the timer's onFinish. While the
                // countdown runs it shows "m:s", so taps during that time only show a warning.
                if (tvResendOtp.getText().toString().equalsIgnoreCase("Resend OTP")) {
                    //start Timer
                    startTimerForOtp();
                    //call sign in
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(parentType)) {
                        // Without all three credentials the sign-in request cannot be repeated, so
                        // the user returns to LoginActivity instead.
                        Intent intent = new Intent(ValidateOtpActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {

                        if (isNetworkAvailable(ValidateOtpActivity.this)) {
                            // The spinner is shown before the request, and the callbacks in
                            // callSignInOTP hide it again.
                            if (progress.getVisibility() == View.GONE) {
                                progress.setVisibility(View.VISIBLE);
                            }
                            //Call Sign In API
                            callSignInOTP(userName, password, parentType);
                        } else {
                            MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "No Internet Connectivity.");
                        }

                    }
                } else {
                    MyToast.getInstance().showWarningToast(ValidateOtpActivity.this, "Keep Patience...");

                }

            }
        });

    }

    //check if internet is available
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come before isConnected.
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    //call sign IN API to resend the OTP
    private void callSignInOTP(String userName, String password, String parentType) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The request carries the literal 1 and the MAC address held by MyApplication; its reply
        // may carry a new sign-in code.
        Call<List<Student>> callback = apiInterface.doLogin(1,
                userName,
                this.password,
                MyApplication.getInstance().getMac_address(),
                parentType
        );

        callback.enqueue(new Callback<List<Student>>() {
            @Override
            public void onResponse(Call<List<Student>> call, Response<List<Student>> response) {
                // A null or empty body is routed to onFailure directly, so it gets the same error
                // toast and return to LoginActivity as a network error.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // A non-empty Empstatus on the first record counts as an error. Only when it is
                // empty is the message checked for the resend confirmation.
                if (response.body().get(0).getEmpstatus() != null && !response.body().get(0).getEmpstatus().isEmpty()) {

                    MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "Error... Please try letter");
                } else {
                    if (response.body().get(0).getMessage().equalsIgnoreCase("OTP Sent Successfully for Mac Address Change")) {
                        // Replacing the expected code here makes validateOtp accept the new code,
                        // and the previous code stops matching.
                        ValidateOtpActivity.this.signInOTP = response.body().get(0).getLoginResponse().getOTP();

                    } else {
                        MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "Error... Please try letter");
                    }

                }
                // Hides the spinner on every path that does not go through onFailure.
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Student>> call, Throwable t) {
                // Any transport error ends the screen and returns the user to LoginActivity, so
                // the typed code is discarded.
                Log.e(TAG, "Sign In failure : " + t.getMessage());
                MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "Error... Please try letter");
                Intent intent = new Intent(ValidateOtpActivity.this, LoginActivity.class);
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
                startActivity(intent);
                finish();

            }
        });
    }

    //Timer for Otp
    private void startTimerForOtp() {
        // Counts down 120000 ms in 1000 ms ticks, so the label updates about once a second for two
        // minutes.
        otpTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {

                Log.e("millisUntilFinished : ", "" + millisUntilFinished);
                long millis = millisUntilFinished;
                // Builds minutes and seconds without zero padding. For example, 95000 ms gives 1 %
                // 60 = 1 and 95 % 60 = 35, so "1:35"; 65000 ms gives "1:5".
                String hms = (TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)) + ":"
                        + (TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                tvResendOtp.setText(hms);

            }

            public void onFinish() {

                // This exact text is what the resend click handler tests for; the underline marks
                // it as tappable.
                tvResendOtp.setText("Resend OTP");
                tvResendOtp.setPaintFlags(tvResendOtp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }

        }.start();
    }

    //validate OTP
    private void validateOtp(String get_otp) {
        // The sign-up code is tested first, so if both codes equal the input, the sign-up path
        // wins. The typed text is never null, so a missing code simply fails to match.
        if (get_otp.equals(signUpOTP)) {
            if (isNetworkAvailable(this)) {

                if (progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }

                //Call SignUpOtp API
                sendData();

            } else
                MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "No internet connectivity");
        } else if (get_otp.equals(signInOTP)) {
            //Call SignInOtp Api

            if (!TextUtils.isEmpty(userName) &&
                    !TextUtils.isEmpty(password) &&
                    !TextUtils.isEmpty(parentType)) {
                // The credentials are saved before the update call, so they stay stored even if
                // that call fails.
                saveToSharedPref(userName,
                        password,
                        parentType);
                if (TextUtils.isEmpty(userName) ||
                        TextUtils.isEmpty(password) ||
                        TextUtils.isEmpty(parentType)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    // The spinner is shown before the connectivity check, which is why the offline
                    // branch hides it again.
                    if (progress.getVisibility() == View.GONE) {
                        progress.setVisibility(View.VISIBLE);
                    }

                    if (isNetworkAvailable(this)) {

                        //call Update API
                        callUpdateMacAddress(userName,
                                password,
                                parentType);
                    } else {
                        progress.setVisibility(View.GONE);
                        MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "No internet connectivity");
                    }

                }
            }
        } else {
            edt_otp.setText("");
            MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "Enter correct OTP");
        }
    }

    //call update MacAddress api
    private void callUpdateMacAddress(String userName, String password, String parentType) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Sends the literal 3 with the stored credentials and the device MAC address from
        // MyApplication.
        Call<List<SuccessMessagRes>> callback = apiInterface.updateMacAddress(
                3,
                userName,
                password,
                MyApplication.getInstance().getMac_address(),
                parentType
        );

        callback.enqueue(new Callback<List<SuccessMessagRes>>() {
            @Override
            public void onResponse(Call<List<SuccessMessagRes>> call, Response<List<SuccessMessagRes>> response) {
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // Success needs both the "true" flag and this exact message, ignoring case. Any
                // other reply falls through to the error toast showing the server's message.
                if (response.body().get(0).getSuccess().equalsIgnoreCase("true")) {
                    if (response.body().get(0).getMessage().equalsIgnoreCase("MacAdrs updated Successfully")) {
                        //launch dashboard
                        Intent intent = new Intent(ValidateOtpActivity.this, SplashScreen.class);
                        // Starting SplashScreen and then finishing removes this screen from the
                        // back stack.
                        startActivity(intent);
                        MyToast.getInstance().showSuccessToast(ValidateOtpActivity.this, "Login Successful");
                        if (progress.getVisibility() == View.VISIBLE) {
                            progress.setVisibility(View.GONE);
                        }
                        //finish this activity
                        finish();
                        // Returning here keeps the error toast below from also appearing on
                        // success.
                        return;
                    }
                }
                MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, response.body().get(0).getMessage());
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<SuccessMessagRes>> call, Throwable t) {

                // For an empty body this shows the HTTP reason passed in from onResponse.
                MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, t.getMessage());
                Intent intent = new Intent(ValidateOtpActivity.this, LoginActivity.class);
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
                startActivity(intent);
                finish();


            }
        });
    }

    @Override
    protected void onDestroy() {
        // otpTimer is assigned in onCreate, so it is set here. Cancelling stops ticks from writing
        // to tvResendOtp after the activity is gone.
        otpTimer.cancel();
        super.onDestroy();
    }

    //SaveToShared pref
    private void saveToSharedPref(String userName, String password, String parentType) {
        // Writes the three keys in one editor, so the stored username, password and parent type
        // stay together.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(Shared_UserName, userName);
        editor.putString(Shared_Password, password);
        editor.putString(Shared_ParentType, parentType);
        editor.apply();
        editor.commit();
    }

    //Send Data to server using Retrofit
    private void sendData() {
        //call Sign Up API

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Sends the literal 5 with the credentials, contact number and parent type taken from the
        // Intent, plus the MAC address from MyApplication.
        Call<List<SuccessMessagRes>> callback = apiInterface.callSignUpSuccess(
                5,
                userName,
                password,
                MyApplication.getInstance().getMac_address(),
                contactNo,
                parentType);
        callback.enqueue(new Callback<List<SuccessMessagRes>>() {
            @Override
            public void onResponse(Call<List<SuccessMessagRes>> call, Response<List<SuccessMessagRes>> response) {
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // On success the screen closes. Otherwise the field is cleared so the user can
                // enter the code again.
                if (response.body().get(0).getSuccess().equalsIgnoreCase("true")) {
                    MyToast.getInstance().showSuccessToast(ValidateOtpActivity.this, "SignUp Successfully !");
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                    finish();
                } else {
                    MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "Something Went wrong !");
                    edt_otp.setText("");
                }
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<SuccessMessagRes>> call, Throwable t) {

                // Unlike the sign-in calls, a failed sign-up leaves the user on this screen to
                // retry.
                MyToast.getInstance().showErrorToast(ValidateOtpActivity.this, "Something Went wrong !");
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }


            }
        });

    }

}
