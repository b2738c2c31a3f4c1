/*
 * Robolectric tests of the launch path. Each test saves credentials with signedIn, starts
 * SplashScreen with a chosen MAC address and checks which screen it opens. A MAC address the
 * server knows leads to MainActivity, an unknown one to the OTP screen, and user "rao" to the map.
 * The last test swaps in failing replies through serverAnswers and expects the sign-in form each
 * time.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.branoza.tracking.sts.views.LoginActivity;
import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.MapActivity;
import com.branoza.tracking.sts.views.SplashScreen;
import com.branoza.tracking.sts.views.ValidateOtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1: the launcher's splash signs in with saved credentials, or shows the sign-in form. */
public class AppStartTest extends AppTest {

    /** Starts the splash on a phone with the given MAC (set after onCreate, which may read one). */
    private SplashScreen launch(String mac) {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).create();
        MyApplication.getInstance().setMac_address(mac);
        splash.start().postCreate(null).resume().visible();
        // Moves the main looper's clock forward three seconds, so that work the splash posted runs
        // before the test looks for the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash.get();
    }

    @Test
    public void freshPhoneReachesTheSignInForm() {
        LoginActivity login = next(launch(""), LoginActivity.class);
        System.out.println("Screen reached: " + login.getClass().getSimpleName()); // for ./start
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_email).getVisibility());
        assertTrue(login.findViewById(R.id.btn_signin).isShown());
    }

    @Test
    public void savedCredentialsSignInAndTakeTheServerLocation() {
        signedIn("sharma", "pass123", "F", 0);
        next(launch("02:00:00:00:00:01"), MainActivity.class);
        assertEquals(101, MyApplication.getInstance().getStud_id());
        // signedIn saved no location, so the latitude here comes from the server's reply.
        assertEquals("18.5204", prefs().getString("lat", ""));
    }

    @Test
    public void savedCredentialsOnANewDeviceAskForTheOtp() {
        signedIn("sharma", "pass123", "F", 0);
        ValidateOtpActivity otp = next(launch("02:00:00:00:00:99"), ValidateOtpActivity.class);
        // The OTP passed on is checked only for being four digits, not for its value.
        assertTrue(otp.getIntent().getStringExtra("sign_in_otp").matches("\\d{4}"));
        assertEquals("sharma", otp.getIntent().getStringExtra("user_name"));
    }

    @Test
    public void savedCredentialsWithoutAStopLocationOpenTheMap() {
        signedIn("rao", "rao123", "M", 0);
        next(launch("02:00:00:00:00:03"), MapActivity.class);
        assertEquals(103, MyApplication.getInstance().getStud_id());
    }

    @Test
    public void failedOrUnexpectedRepliesLeadToTheSignInForm() throws Exception {
        // Each row is page, status and body: a 500 with an empty body, a 200 whose Success is
        // "false", and status 0 on the student-location page, which drops the connection
        // unanswered.
        String[][] replies = {{"API_ParentLogin.aspx", "500", ""},
                {"API_ParentLogin.aspx", "200", "[{\"Success\":\"false\",\"Message\":\"Account is blocked\"}]"},
                {"API_StudentLocation.aspx", "0", ""}};
        for (String[] reply : replies) {
            signedIn("sharma", "pass123", "F", 0);
            serverAnswers(reply[0], Integer.parseInt(reply[1]), reply[2]);
            // awaitStart checks only the started intent without building LoginActivity.
            // backToTheStandIn restores the normal server before the next row.
            awaitStart(launch("02:00:00:00:00:01"), LoginActivity.class);
            backToTheStandIn();
        }
    }
}
