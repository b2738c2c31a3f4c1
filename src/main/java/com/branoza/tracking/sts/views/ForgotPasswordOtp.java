/*
 * Middle step of the forgot-password flow. It compares the code the user types with the OTP handed
 * over in the launching intent. On an exact match it opens ForgotPassChangePassActivity with the
 * username and finishes itself, so Back does not return to this screen.
 */
package com.branoza.tracking.sts.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;

public class ForgotPasswordOtp extends Activity {
    String OTP;
    String Username;
    EditText edt_otp;
    Button btn_validate,btn_cancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Username is read only when an OTP extra is present; otherwise both stay null, and no
        // typed code can equal a null OTP.
        if(bundle.getString("otp") != null){
            OTP = bundle.getString("otp");
            Username = bundle.getString("username");
        }

        setContentView(R.layout.forgot_password_otp);
        edt_otp = (EditText)findViewById(R.id.edt_otp);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_validate = (Button)findViewById(R.id.btn_validate);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(edt_otp.getText().length() > 0){
                    // String.equals is case- and whitespace-sensitive, so a code typed with a
                    // trailing space is rejected.
                    if(edt_otp.getText().toString().equals(OTP)){
                        Intent intent = new Intent(ForgotPasswordOtp.this,ForgotPassChangePassActivity.class);
                        intent.putExtra("username",Username);
                        startActivity(intent);
                        finish();
                    }else{
                        MyToast.getInstance().showErrorToast(ForgotPasswordOtp.this, "Enter valid OTP");
                    }
                }else{
                    MyToast.getInstance().showWarningToast(ForgotPasswordOtp.this, "Please enter OTP");
                }
            }
        });
    }
}
