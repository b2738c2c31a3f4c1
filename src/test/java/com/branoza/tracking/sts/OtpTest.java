/*
 * Tests ValidateOtpActivity, which compares the typed code with the OTP it holds and then confirms
 * the device with the server. One test reaches the screen through a real sign-in with a MAC that
 * triggers the OTP step. The other tests start it directly, with the intent extras that sign-in
 * would pass. Resend is refused until a timer runs out, then replaces the held code, which the
 * tests read by reflection from signInOTP. A confirmed device goes on to SplashScreen, and failed
 * server replies return to LoginActivity.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoza.tracking.sts.views.LoginActivity;
import com.branoza.tracking.sts.views.SplashScreen;
import com.branoza.tracking.sts.views.ValidateOtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 4: confirm a new device by OTP (account patel), resend the OTP. */
public class OtpTest extends AppTest {

    /** Types a code into the OTP screen and taps "validate". */
    private static void enter(ValidateOtpActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.edt_otp)).setText(code);
        // Replaces the field text and taps validate; after a wrong code the callers read the toast
        // without waiting, so that check happens during the click.
        otp.findViewById(R.id.btn_validate).performClick();
    }

    @Test
    public void newDeviceIsConfirmedByTheOtp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MyApplication.getInstance().setMac_address("02:00:00:00:00:70");
        ((EditText) login.findViewById(R.id.input_email)).setText("patel");
        ((EditText) login.findViewById(R.id.input_password)).setText("patel123");
        login.findViewById(R.id.btn_signin).performClick();
        ValidateOtpActivity otp = next(login, ValidateOtpActivity.class);
        enter(otp, "0000");
        assertEquals("Enter correct OTP", latestToast());
        // A rejected code also clears the field.
        assertEquals("", ((EditText) otp.findViewById(R.id.edt_otp)).getText().toString());

        enter(otp, otp.getIntent().getStringExtra("sign_in_otp"));
        awaitStart(otp, SplashScreen.class);
        // After confirmation, the login endpoint answers this account and MAC with a reply
        // carrying Empstatus Yes.
        assertTrue(server("API_ParentLogin.aspx?action=1&username=patel&password=patel123&macAdrs=02:00:00:00:00:70")
                .contains("\"Empstatus\":\"Yes\""));
    }

    @Test
    public void resendAfterTheTimerFetchesANewOtp() throws Exception {
        Intent intent = new Intent().putExtra("sign_in_otp", "0000").putExtra("user_name", "patel")
                .putExtra("password", "patel123").putExtra("parenttype", "M");
        ValidateOtpActivity otp = Robolectric.buildActivity(ValidateOtpActivity.class, intent).setup().get();
        MyApplication.getInstance().setMac_address("02:00:00:00:00:71");
        TextView resend = otp.findViewById(R.id.tv_resend_otp);
        resend.performClick();
        assertEquals("Keep Patience...", latestToast());

        // Advances the main looper clock by 120 seconds so the countdown runs out and the label
        // turns back to Resend OTP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("Resend OTP", resend.getText().toString());
        resend.performClick();
        // The new code lives only in a private field, so it is read by reflection; the await ends
        // once the resend reply has replaced the starting value.
        Field field = ValidateOtpActivity.class.getDeclaredField("signInOTP");
        field.setAccessible(true);
        await(() -> !"0000".equals(field.get(otp)));
        enter(otp, "0000");
        assertEquals("Enter correct OTP", latestToast());
        enter(otp, (String) field.get(otp));
        awaitStart(otp, SplashScreen.class);
    }

    @Test
    public void refusedOrFailedRepliesAreShownAndStopTheSpinner() throws Exception {
        Intent intent = new Intent().putExtra("sign_in_otp", "1234").putExtra("user_name", "patel")
                .putExtra("password", "patel123").putExtra("parenttype", "M");
        ValidateOtpActivity otp = Robolectric.buildActivity(ValidateOtpActivity.class, intent).setup().get();
        // action=3 is the request sent when the code matches; a Success false reply shows its
        // Message and hides the progress view, and the screen stays open.
        serverAnswers("API_ParentLogin.aspx?action=3", 200, "[{\"Success\":\"false\",\"Message\":\"Password is Wrong\"}]");
        enter(otp, "1234");
        awaitToast("Password is Wrong");
        assertEquals(View.GONE, otp.findViewById(R.id.progress).getVisibility());
        assertFalse(otp.isFinishing());
        backToTheStandIn();

        // A 500 on the same request sends the user back to LoginActivity instead.
        serverAnswers("API_ParentLogin.aspx?action=3", 500, "");
        enter(otp, "1234");
        awaitStart(otp, LoginActivity.class);
        backToTheStandIn();

        // A new screen is built and its timer is run out; with action=1 failing, resend also
        // returns to LoginActivity.
        otp = Robolectric.buildActivity(ValidateOtpActivity.class, intent).setup().get();
        serverAnswers("API_ParentLogin.aspx?action=1", 500, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        otp.findViewById(R.id.tv_resend_otp).performClick();
        awaitStart(otp, LoginActivity.class);
    }
}
