/*
 * Collects a user name, password, contact number and a father or mother choice, then asks the
 * server to register them. Tapping Sign up first validates: all three fields need text, one radio
 * button must be checked, and a connection must be available before anything is sent. A successful
 * reply carries an OTP, which goes with the entered details to ValidateOtpActivity. Every server
 * reply or failure ends this activity.
 */
package com.branoza.tracking.sts.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.ConnectivityReceiver;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.Utils.Validation;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edt_username,edt_password,edt_contact;
    Button btn_sign_up,btn_cancel;
    RadioButton rdb_father,rdb_mother;
    RadioGroup radioGroup;
    /**
     * Filled only in validateFileds once the checks pass; ParentType is "F", "M" or empty.
     */
    String UserName,Password,ContactNo,ParentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window to keep the focused field above the keyboard instead of
        // resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.registration_activity);
        initViews();
    }

    private void initViews() {
        edt_username = (EditText)findViewById(R.id.edt_username);
        edt_password = (EditText)findViewById(R.id.edt_password);
        edt_contact = (EditText)findViewById(R.id.edt_contact);
        btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        rdb_father = (RadioButton) findViewById(R.id.rdb_father);
        rdb_mother = (RadioButton) findViewById(R.id.rdb_mother);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        btn_sign_up.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sign_up:
                validateFileds();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    private void validateFileds() {

        // Maps the radio choice to the code the server receives: father gives "F", mother "M", and
        // no choice an empty string, which stops the request below.
        if(rdb_father.isChecked()){
            ParentType = "F";
        }else if(rdb_mother.isChecked()){
            ParentType = "M";
        }else{
            ParentType = "";
        }

        // When a field fails the text check, this method shows no message and sends nothing.
        if(Validation.hasText(edt_username)
                && Validation.hasText(edt_password)
                    && Validation.hasText(edt_contact)){

            if(TextUtils.isEmpty(ParentType)){
                MyToast.getInstance().showInfoToast(this,"Choose Parent type");
            }else{
                UserName = edt_username.getText().toString();
                Password = edt_password.getText().toString();
                ContactNo = edt_contact.getText().toString();

                // Connectivity is checked before sending; without a connection only a toast is
                // shown and the screen stays open for another try.
                if (ConnectivityReceiver.isConnected()){
                    // send for registration
                    signUp(UserName,Password,ContactNo,ParentType);
                }else{
                    // no internet
                    MyToast.getInstance().showInfoToast(SignupActivity.this,
                            "No Internet Connection !");
                }
            }

        }

    }

    /**
     * Sends flag value 4 with the credentials, the device MAC address from the application object,
     * the contact number and the parent type.
     */
    private void signUp(final String uname, final String pwd, final String con, final String pt) {

        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<Object> call = apiInterface.callSignUp(4,uname,pwd,
                MyApplication.getInstance().getMac_address(),con,pt);

        call.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(retrofit2.Call<Object> call,
                                   Response<Object> response) {

                // The body is typed Object and cast to a list of Gson maps. A null or empty list
                // is routed to onFailure with the HTTP status message, so it gets the same toast
                // and finish as a network error.
                ArrayList<Object> res = (ArrayList<Object>) response.body();
                if (res == null || res.isEmpty()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }

                LinkedTreeMap ltm = (LinkedTreeMap) res.get(0);

                // Success is cast to String and compared ignoring case; the flow continues only
                // when it reads "true" and a Data object is present.
                String success = (String) ltm.get("Success");

                if(success.equalsIgnoreCase("true") && ltm.get("Data") != null){

                    // data obj
                    LinkedTreeMap<String,String> data =
                            (LinkedTreeMap) ltm.get("Data");

                    // The OTP from Data travels with the entered details, so the next screen gets
                    // both the code and the values typed here.
                    String otpStr = data.get("OTP");

                    Intent intent = new Intent(SignupActivity.this,
                            ValidateOtpActivity.class);
                    intent.putExtra("user_name",uname);
                    intent.putExtra("password",pwd);
                    intent.putExtra("contact",con);
                    intent.putExtra("parenttype",pt);
                    intent.putExtra("sign_up_otp",otpStr);

                    startActivity(intent);
                    // Finishing after the start removes the sign-up screen from the back stack.
                    finish();


                }else{
                    // Any other reply, such as Success "false" or a missing Data object, shows a
                    // refusal and closes the screen.
                    MyToast.getInstance().showInfoToast(SignupActivity.this,
                            "You are not allow to register");
                    finish();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Object> call, Throwable t) {

                // Network failures and empty bodies both end here: a toast, then the screen
                // closes, so a retry means opening sign-up again.
                MyToast.getInstance().showErrorToast(SignupActivity.this, "Try Again !");
                finish();

            }
        });
    }
}
