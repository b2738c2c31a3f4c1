package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.branoza.tracking.sts.views.LoginActivity;
import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the launcher's splash signs in with saved credentials, or shows the sign-in form. */
public class AppStartTest extends AppTest {

    private SplashScreen launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void freshPhoneReachesTheSignInForm() {
        LoginActivity login = next(launch(), LoginActivity.class);
        System.out.println("Screen reached: " + login.getClass().getSimpleName());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_email).getVisibility());
        assertTrue(login.findViewById(R.id.btn_signin).isShown());
    }

    @Test
    public void savedCredentialsSignInAndTakeTheServerLocation() {
        MyApplication.getmInstance().setMac_address("02:00:00:00:00:01");
        signedIn("sharma", "pass123", "F", 0);
        next(launch(), MainActivity.class);
        assertEquals(101, MyApplication.getmInstance().getStud_id());
        assertEquals("18.5204", RuntimeEnvironment.getApplication()
                .getSharedPreferences("StudAppPref", Context.MODE_PRIVATE).getString("lat", ""));
    }
}
