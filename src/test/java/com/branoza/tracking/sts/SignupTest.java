/*
 * Follows sign-up from the sign-in screen's register link through the sign-up form to the OTP
 * screen, against the in-process server. signupForm builds a new sign-in screen on each call,
 * follows the register tap and fixes the MAC address on the application before filling the fields.
 * The successful case checks the result with its own login query to the server. The failure cases
 * answer with 500 on the page the sign-up button calls (action=4) and on the page the OTP check
 * calls (action=5).
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.branoza.tracking.sts.views.LoginActivity;
import com.branoza.tracking.sts.views.SignupActivity;
import com.branoza.tracking.sts.views.ValidateOtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Job 3: "register" on the sign-in form, sign up, confirm by OTP. */
public class SignupTest extends AppTest {

    /**
     * The same address is put on the application before sign-up and used in the later login query,
     * so the server sees one device throughout.
     */
    private static final String MAC = "02:00:00:00:00:44";

    /** Taps "register" on the sign-in form and fills the sign-up form (null = leave empty). */
    private static SignupActivity signupForm(String user, String password, String contact) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_reg).performClick();
        SignupActivity signup = next(login, SignupActivity.class);
        // Set after the screens are built, so this value and not any stored while they started is
        // the one sent.
        MyApplication.getInstance().setMac_address(MAC);
        // A null argument leaves that field as the layout made it, which lets a test omit a single
        // field.
        if (user != null) ((EditText) signup.findViewById(R.id.edt_username)).setText(user);
        if (password != null) ((EditText) signup.findViewById(R.id.edt_password)).setText(password);
        if (contact != null) ((EditText) signup.findViewById(R.id.edt_contact)).setText(contact);
        return signup;
    }

    @Test
    public void signUpConfirmedByOtpCreatesTheAccount() throws Exception {
        SignupActivity signup = signupForm("iyer", "iyer123", "9800000004");
        signup.findViewById(R.id.rdb_mother).performClick();
        signup.findViewById(R.id.btn_sign_up).performClick();
        ValidateOtpActivity otp = next(signup, ValidateOtpActivity.class);
        // The code travels to the OTP screen in the sign_up_otp extra; the test reads it, checks
        // it is four digits and types it back.
        String code = otp.getIntent().getStringExtra("sign_up_otp");
        assertTrue(code.matches("\\d{4}"));
        ((EditText) otp.findViewById(R.id.edt_otp)).setText(code);
        otp.findViewById(R.id.btn_validate).performClick();
        awaitToast("SignUp Successfully !");
        assertTrue(otp.isFinishing());
        // A login with the same user name, password and MAC now answers Empstatus Yes with student
        // id 104, so the account exists on the server.
        assertTrue(server("API_ParentLogin.aspx?action=1&username=iyer&password=iyer123&macAdrs=" + MAC)
                .contains("\"Empstatus\":\"Yes\",\"Pk_StudID\":104"));
    }

    @Test
    public void unregisteredContactIsRefused() {
        // The server refuses this contact: the form finishes with a toast and no OTP screen is
        // started.
        SignupActivity signup = signupForm("kapoor", "kapoor123", "9811111111");
        signup.findViewById(R.id.rdb_father).performClick();
        signup.findViewById(R.id.btn_sign_up).performClick();
        awaitToast("You are not allow to register");
        assertTrue(signup.isFinishing());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void emptyFieldOrNoParentTypeIsFlaggedWithoutACall() throws Exception {
        SignupActivity signup = signupForm("kapoor", null, "9800000004");
        signup.findViewById(R.id.rdb_father).performClick();
        signup.findViewById(R.id.btn_sign_up).performClick();
        // Only the empty password field is marked "Required"; the user name field stays without an
        // error, so each field is checked and marked on its own.
        assertEquals("Required", ((EditText) signup.findViewById(R.id.edt_password)).getError().toString());
        assertNull(((EditText) signup.findViewById(R.id.edt_username)).getError());

        // A fresh form with every field filled but no parent type chosen.
        signup = signupForm("kapoor", "kapoor123", "9800000004");
        signup.findViewById(R.id.btn_sign_up).performClick();
        // The pause lets a request answer if one had been sent, and await(() -> true) idles the
        // looper once before the toast is read.
        Thread.sleep(300);
        await(() -> true);
        assertEquals("Choose Parent type", latestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void failedSignUpRepliesSayTryAgain() throws Exception {
        serverAnswers("API_ParentLogin.aspx?action=4", 500, "");
        SignupActivity signup = signupForm("kapoor", "kapoor123", "9800000004");
        signup.findViewById(R.id.rdb_father).performClick();
        signup.findViewById(R.id.btn_sign_up).performClick();
        awaitToast("Try Again !");
        assertTrue(signup.isFinishing());
        backToTheStandIn();

        serverAnswers("API_ParentLogin.aspx?action=5", 500, "");
        // The OTP screen is built directly from an intent carrying the code and sign-up details,
        // skipping the form; typing the same "1234" lets the code match so the failing call is
        // made.
        Intent intent = new Intent().putExtra("sign_up_otp", "1234").putExtra("user_name", "kapoor")
                .putExtra("password", "kapoor123").putExtra("contact", "9800000004").putExtra("parenttype", "F");
        ValidateOtpActivity otp = Robolectric.buildActivity(ValidateOtpActivity.class, intent).setup().get();
        ((EditText) otp.findViewById(R.id.edt_otp)).setText("1234");
        otp.findViewById(R.id.btn_validate).performClick();
        awaitToast("Something Went wrong !");
        // After the failure the progress view is hidden again.
        assertEquals(View.GONE, otp.findViewById(R.id.progress).getVisibility());
    }
}
