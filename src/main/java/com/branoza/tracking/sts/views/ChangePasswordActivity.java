/*
 * Changes the signed-in parent's password. The button checks that both fields are non-empty, then
 * changePassword sends the saved user name with the current and new passwords. The first element
 * of the reply decides the outcome. On "true" the new password replaces the stored one and the
 * screen closes. Network failures and empty replies both end in the same retry toast.
 */
package com.branoza.tracking.sts.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.model.PasswordChangeRes;
import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.rest.ApiInterface;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText edt_current_password, edt_new_password;
    Button btn_change_password, btn_cancel;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        edt_current_password = (EditText) findViewById(R.id.edt_current_password);
        edt_new_password = (EditText) findViewById(R.id.edt_new_password);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // Uses the same preference file the sign-in screen writes, so the user name stored at
        // login is read here.
        sharedpreferences = getSharedPreferences(LoginActivity.MyPREFERENCES, Context.MODE_PRIVATE);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String current = edt_current_password.getText().toString();
                String newPassword = edt_new_password.getText().toString();
                // TextUtils.isEmpty checks only the length, so a field of spaces passes, and
                // nothing is trimmed before sending.
                if (TextUtils.isEmpty(current) || TextUtils.isEmpty(newPassword)) {
                    MyToast.getInstance().showErrorToast(ChangePasswordActivity.this, "Enter current and new password");
                } else {
                    changePassword(current, newPassword);
                }
            }
        });
    }

    private void changePassword(String current, final String newPassword) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.callChangePassword(sharedpreferences.getString(LoginActivity.Shared_UserName, ""), current, newPassword)
                .enqueue(new Callback<List<PasswordChangeRes>>() {
                    @Override
                    public void onResponse(Call<List<PasswordChangeRes>> call, Response<List<PasswordChangeRes>> response) {
                        // A missing or empty body is sent to onFailure, so the user sees the same
                        // toast as for a network error; without this check get(0) would throw.
                        if (response.body() == null || response.body().isEmpty()) {
                            onFailure(call, new IOException(response.message()));
                            return;
                        }
                        PasswordChangeRes res = response.body().get(0);
                        // equalsIgnoreCase also accepts "True" or "TRUE". Any other value shows
                        // the server's message as an error and keeps the screen open.
                        if (res.getSuccess().equalsIgnoreCase("true")) {
                            // The stored password must match the server's new one, or the saved
                            // credentials would fail at the next app start. commit writes it
                            // synchronously before finish.
                            sharedpreferences.edit().putString(LoginActivity.Shared_Password, newPassword).commit();
                            MyToast.getInstance().showSuccessToast(ChangePasswordActivity.this, res.getMessage());
                            finish();
                        } else {
                            MyToast.getInstance().showErrorToast(ChangePasswordActivity.this, res.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PasswordChangeRes>> call, Throwable t) {
                        MyToast.getInstance().showErrorToast(ChangePasswordActivity.this, "Try Again !");
                    }
                });
    }
}
