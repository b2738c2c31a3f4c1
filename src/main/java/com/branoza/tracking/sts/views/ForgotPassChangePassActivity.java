/*
 * Final step of the forgot-password flow. It receives the username passed in by ForgotPasswordOtp,
 * shows it in a field, and sends it with the newly typed password to the getUpdatePassword
 * endpoint. The progress spinner runs from submit until a response or failure arrives. When a
 * reply body is parsed, the screen closes whether or not the server reported success. On failure
 * it stays open so the user can retry.
 */
package com.branoza.tracking.sts.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ForgotPassChangePassActivity extends Activity {
    RotateLoading progressbar;
    EditText edt_username,edt_password;
    Button btn_cancel,btn_submit;
    /**
     * Defaults to empty so that the field and the request still get a string when the launching
     * intent carries no username extra.
     */
    String Username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras, so this screen must be started
        // with at least one extra, normally the username.
        Bundle bundle = getIntent().getExtras();
        if(bundle.getString("username") != null){
            Username = bundle.getString("username");
        }
        setContentView(R.layout.forgot_pass_new_pass_activity);
        progressbar = (RotateLoading)findViewById(R.id.progress_dialog);
        edt_username = (EditText)findViewById(R.id.edt_username);
        edt_password = (EditText)findViewById(R.id.edt_password);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_submit = (Button)findViewById(R.id.btn_submit);

        edt_username.setText(Username);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only an empty password is rejected here; any non-empty text, including only
               // spaces, is sent as typed.
               if(!TextUtils.isEmpty(edt_password.getText().toString())){
                   submitChangePassword(edt_password.getText().toString());
               }else{
                   MyToast.getInstance().showErrorToast(ForgotPassChangePassActivity.this, "Enter valid password");
               }
            }
        });
    }

    private void submitChangePassword(String pass){
        progressbar.start();
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getUpdatePassword(Username,pass).enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                if(response.body() != null){
                    // The endpoint replies with a JSON array, and Gson maps its first object to a
                    // LinkedTreeMap. Success is compared as text, so both a JSON boolean true and
                    // the string "true" match.
                    LinkedTreeMap<String,Object> resp = (LinkedTreeMap<String, Object>) response.body().get(0);
                    if(resp.get("Success").toString().equalsIgnoreCase("true")){
                        progressbar.stop();
                        MyToast.getInstance().showSuccessToast(ForgotPassChangePassActivity.this,resp.get("Message").toString());
                        finish();
                    }else{
                        progressbar.stop();
                        MyToast.getInstance().showErrorToast(ForgotPassChangePassActivity.this,"Try Again !");
                        finish();
                    }
                }else{
                    // A null body, as with a non-2xx reply, is routed to onFailure with the HTTP
                    // status message, so both paths share one error toast and stop the spinner.
                    onFailure(call, new IOException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                MyToast.getInstance().showErrorToast(ForgotPassChangePassActivity.this,"Try Again !");
                progressbar.stop();
            }
        });
    }
}
