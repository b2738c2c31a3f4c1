/*
 * Exercises the sign-in button of LoginActivity. signIn sets the device MAC on MyApplication,
 * fills the form and taps sign in. Each test then checks the form state, the toasts, the saved
 * preferences or which activity starts next. The same account can land on MainActivity, the OTP
 * screen or the map, depending on the MAC and on the server replies. serverAnswers forces failing
 * or unexpected replies from the login and location endpoints.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.branoza.tracking.sts.views.LoginActivity;
import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.MapActivity;
import com.branoza.tracking.sts.views.ValidateOtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: signing in from LoginActivity. */
public class LoginTest extends AppTest {

    /** Opens the sign-in form on a phone with the given MAC, fills it in and taps "sign in". */
    private static LoginActivity signIn(String mac, String user, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The MAC is set after setup and before the tap; in the tests below, the MAC alone decides
        // whether the same account goes straight on or is asked for an OTP.
        MyApplication.getInstance().setMac_address(mac);
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    @Test
    public void emptyUsernameIsFlaggedWithoutACall() throws Exception {
        LoginActivity login = signIn("02:00:00:00:00:01", "", "pass123");
        // The pause and the always-true await give any stray request time to show a toast or start
        // an activity, so the null checks below mean nothing was sent on.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(login.getString(R.string.err_msg_email),
                ((TextInputLayout) login.findViewById(R.id.input_layout_email)).getError().toString());
        // A submitted attempt disables the fields at once, but an empty name leaves the whole form
        // enabled.
        assertTrue(login.findViewById(R.id.btn_signin).isEnabled());
        assertNull(latestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrUnknownUserIsRefusedAndTheFormReopened() {
        for (String[] attempt : new String[][] {{"sharma", "wrong"}, {"nobody", "pass123"}}) {
            LoginActivity login = signIn("02:00:00:00:00:01", attempt[0], attempt[1]);
            // Checked straight after the tap: the fields are disabled while the request is in
            // flight and enabled again once the refusal arrives.
            assertFalse(login.findViewById(R.id.input_email).isEnabled());
            awaitToast("Invalid Username or Password");
            assertTrue(login.findViewById(R.id.input_email).isEnabled());
            assertTrue(login.findViewById(R.id.input_password).isEnabled());
            assertTrue(login.findViewById(R.id.btn_signin).isEnabled());
            assertNull(shadowOf(login).getNextStartedActivity());
            // Clears the recorded toasts so the second attempt's awaitToast cannot be met by the
            // first attempt's message.
            ShadowToast.reset();
        }
    }

    @Test
    public void signInSavesCredentialsAndTakesTheServerLocation() {
        awaitStart(signIn("02:00:00:00:00:01", "sharma", "pass123"), MainActivity.class);
        assertEquals("sharma", prefs().getString("username", ""));
        assertEquals("pass123", prefs().getString("password", ""));
        // Besides the credentials, the parent type and the stop latitude and longitude from the
        // server are stored; the longitude key is spelled Lng.
        assertEquals("F", prefs().getString("parenttype", ""));
        assertEquals("18.5204", prefs().getString("lat", ""));
        assertEquals("73.8567", prefs().getString("Lng", ""));
    }

    @Test
    public void newDeviceIsAskedForTheOtp() {
        // The same account with a different MAC is sent to ValidateOtpActivity, which receives a
        // four-digit code and the password as extras.
        ValidateOtpActivity otp = next(signIn("02:00:00:00:00:98", "sharma", "pass123"), ValidateOtpActivity.class);
        assertTrue(otp.getIntent().getStringExtra("sign_in_otp").matches("\\d{4}"));
        assertEquals("pass123", otp.getIntent().getStringExtra("password"));
    }

    @Test
    public void accountWithoutAStopLocationOpensTheMap() {
        // For this account sign-in opens MapActivity, while the user name is still saved.
        next(signIn("02:00:00:00:00:03", "rao", "rao123"), MapActivity.class);
        assertEquals("rao", prefs().getString("username", ""));
    }

    @Test
    public void failedOrUnexpectedLoginRepliesReopenTheForm() throws Exception {
        // Each row holds a status code, a body and the expected toast: first a 500, then a 200
        // whose JSON has Success false and a Message that is shown as it is.
        String[][] replies = {{"500", "", "Error... Please try letter"},
                {"200", "[{\"Success\":\"false\",\"Message\":\"Account is blocked\"}]", "Account is blocked"}};
        for (String[] reply : replies) {
            serverAnswers("API_ParentLogin.aspx", Integer.parseInt(reply[0]), reply[1]);
            LoginActivity login = signIn("02:00:00:00:00:01", "sharma", "pass123");
            awaitToast(reply[2]);
            assertTrue(login.findViewById(R.id.input_email).isEnabled());
            assertTrue(login.findViewById(R.id.btn_signin).isEnabled());
            assertNull(shadowOf(login).getNextStartedActivity());
            backToTheStandIn();
        }
    }

    @Test
    public void failedLocationCallOpensTheMap() throws Exception {
        // With the location lookup failing, an account that otherwise reaches MainActivity is sent
        // to MapActivity.
        serverAnswers("API_StudentLocation.aspx", 0, "");
        awaitStart(signIn("02:00:00:00:00:01", "sharma", "pass123"), MapActivity.class);
    }
}
