/*
 * Shows the activity_validate_sign_in_otp layout; onCreate reads the "signinotp" extra from the
 * launching Intent without storing it.
 */
package com.branoza.tracking.sts.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.branoza.tracking.sts.R;

public class ValidateSignInOTPActivity extends AppCompatActivity {

    EditText edt_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_sign_in_otp);
        getIntent().getStringExtra("signinotp");
    }
}
