/*
 * First step of the forgot-password flow. It takes a username and a parent type chosen with two
 * radio buttons, asks the getOtpForForgotPassword endpoint for a one-time code, and on success
 * passes that code and the username to ForgotPasswordOtp. Before the request, the submit button is
 * made unclickable and the spinner started; every callback path re-enables the button and stops
 * the spinner, which keeps extra taps from starting more requests. A success reply without a
 * readable OTP leaves the user on this screen with no message.
 */
package com.branoza.tracking.sts.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;
import com.victor.loading.rotate.RotateLoading;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordUsername extends Activity {
    RotateLoading progresbar;
    EditText edtUsername;
    RadioButton rdb_father, rdb_mother;
    RadioGroup radioGroup;
    /**
     * Single-letter code sent with the request, "F" or "M", set from rdb_father and rdb_mother.
     */
    String ParentType;
    Button btn_validate,btn_cancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_username);
        progresbar = (RotateLoading)findViewById(R.id.progress_dialog);
        edtUsername = (EditText)findViewById(R.id.edtUsername);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_validate = (Button)findViewById(R.id.btn_validate);
        rdb_father = (RadioButton)findViewById(R.id.rdb_father);
        rdb_mother = (RadioButton)findViewById(R.id.rdb_mother);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        // The label is set in code, overriding whatever text the layout gives this button.
        btn_validate.setText("Submit");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(edtUsername.getText().length() > 0){
                    if(rdb_father.isChecked()){
                        ParentType = "F";
                    }else if(rdb_mother.isChecked()){
                        ParentType = "M";
                    }else{
                        ParentType = "F";
                    }
                    if(!TextUtils.isEmpty(ParentType)) {
                        progresbar.start();
                        // The button stays blocked until a callback re-enables it, so repeated
                        // taps cannot queue duplicate OTP requests.
                        btn_validate.setClickable(false);
                        getOtp(ParentType);
                    }else{
                        MyToast.getInstance().showErrorToast(ForgotPasswordUsername.this,"Something went wrong");
                    }
                }else{
                    MyToast.getInstance().showWarningToast(ForgotPasswordUsername.this,"Enter Username");
                }
            }
        });
    }

    private void getOtp(final String parentType){
        // Captured as final so that the callback forwards the same username that was sent, even if
        // the field is edited while the request is in flight.
        final String username = edtUsername.getText().toString();
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getOtpForForgotPassword(username, parentType).enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                if(response.body() != null){
                    LinkedTreeMap<String,Object> resp = (LinkedTreeMap<String, Object>) response.body().get(0);
                    if(resp.get("Success").toString().equalsIgnoreCase("true")){

                        LinkedTreeMap<String,Object> data = (LinkedTreeMap<String, Object>) resp.get("Data");
                        String OTP = null;
                        // A missing Data object or OTP key throws inside this block and leaves OTP
                        // null; the stack trace is printed and the flow continues to the check
                        // below.
                        try {
                            OTP = data.get("OTP").toString();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        progresbar.stop();
                        btn_validate.setClickable(true);
                        Intent intent = new Intent(ForgotPasswordUsername.this,ForgotPasswordOtp.class);
                        // Only a non-empty OTP advances the flow; otherwise nothing is shown and
                        // the user can tap Submit again.
                        if(!TextUtils.isEmpty(OTP)){
                            intent.putExtra("otp",OTP);
                            intent.putExtra("username",username);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        progresbar.stop();
                        btn_validate.setClickable(true);
                        // Any Success value other than true is reported as an invalid username.
                        MyToast.getInstance().showWarningToast(ForgotPasswordUsername.this,"Enter Valid Username");
                    }
                }else{
                    onFailure(call, new IOException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                progresbar.stop();
                btn_validate.setClickable(true);
                MyToast.getInstance().showWarningToast(ForgotPasswordUsername.this, "Try Again");
            }
        });
    }
}
