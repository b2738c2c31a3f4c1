/*
 * Drives the forgot-password flow through Robolectric. submitUsername opens LoginActivity, taps
 * the forgot link and posts a user name, and each test then follows the screens that open, using
 * next(). The main test reads the OTP from the intent the app passes on, sets a new password and
 * proves it against the login endpoint. The other tests cover an unknown name, a wrong code and a
 * failed server reply, and each one leaves the current screen usable.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.branoza.tracking.sts.views.ForgotPassChangePassActivity;
import com.branoza.tracking.sts.views.ForgotPasswordOtp;
import com.branoza.tracking.sts.views.ForgotPasswordUsername;
import com.branoza.tracking.sts.views.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Job 5: "forgot" on the sign-in form, OTP, new password (account das). */
public class ForgotPasswordTest extends AppTest {

    /**
     * Replaces the whole text of the view with the given id, which must be an EditText or the cast
     * fails.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps "forgot" on the sign-in form and submits the user name. */
    private static ForgotPasswordUsername submitUsername(String user) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_pass).performClick();
        ForgotPasswordUsername form = next(login, ForgotPasswordUsername.class);
        type(form, R.id.edtUsername, user);
        form.findViewById(R.id.btn_validate).performClick();
        return form;
    }

    @Test
    public void passwordIsResetThroughTheOtp() throws Exception {
        ForgotPasswordOtp otp = next(submitUsername("das"), ForgotPasswordOtp.class);
        // The code comes from the "otp" extra that the username screen sends along, so the test
        // never needs the delivered message.
        type(otp, R.id.edt_otp, otp.getIntent().getStringExtra("otp"));
        otp.findViewById(R.id.btn_validate).performClick();
        ForgotPassChangePassActivity change = next(otp, ForgotPassChangePassActivity.class);
        // The change screen arrives prefilled with the name submitted on the first screen.
        assertEquals("das", ((EditText) change.findViewById(R.id.edt_username)).getText().toString());
        type(change, R.id.edt_password, "das456");
        change.findViewById(R.id.btn_submit).performClick();
        awaitToast("Password Updated Successfully");
        assertTrue(change.isFinishing());
        // Logging in with the new password proves the reset reached the server, and the test
        // requires the reply to carry Empstatus Yes.
        assertTrue(server("API_ParentLogin.aspx?action=1&username=das&password=das456&macAdrs=02:00:00:00:00:05")
                .contains("\"Empstatus\":\"Yes\""));
    }

    @Test
    public void unknownUserAndWrongOtpAreRefused() {
        ForgotPasswordUsername form = submitUsername("nobody");
        awaitToast("Enter Valid Username");
        // After the refusal the validate button is clickable again, so the same form is reused
        // below without being rebuilt.
        assertTrue(form.findViewById(R.id.btn_validate).isClickable());

        type(form, R.id.edtUsername, "das");
        form.findViewById(R.id.btn_validate).performClick();
        ForgotPasswordOtp otp = next(form, ForgotPasswordOtp.class);
        type(otp, R.id.edt_otp, "0000");
        otp.findViewById(R.id.btn_validate).performClick();
        // The toast is read without waiting, so the wrong code must be rejected during the click
        // itself, and the screen stays open.
        assertEquals("Enter valid OTP", latestToast());
        assertTrue(!otp.isFinishing());
    }

    @Test
    public void failedReplyLetsTheUserTryAgain() throws Exception {
        // Set before submitting, so the very first forgot-password request gets status 500 with an
        // empty body.
        serverAnswers("API_ForgotPassword.aspx", 500, "");
        ForgotPasswordUsername form = submitUsername("das");
        awaitToast("Try Again");
        assertTrue(form.findViewById(R.id.btn_validate).isClickable());
    }
}
