package com.branoza.tracking.sts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import schooltrack.SchoolTrackServer;

/**
 * Base of the app's tests: the phone is Robolectric, the school's server the stand-in, started
 * in-process unless sts.base_url already names one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("sts.base_url") == null) {
            HttpServer server = SchoolTrackServer.start(0);
            System.setProperty("sts.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/API/SchoolTrack/");
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Waits for the activity to start another one, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!intent[0].getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent[0].getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    public static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static void awaitToast(final String text) {
        await(() -> text.equals(latestToast()));
    }

    public static void signedIn(String userName, String password, String parentType, int studId) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("StudAppPref", Context.MODE_PRIVATE).edit()
                .putString("username", userName).putString("password", password)
                .putString("parenttype", parentType).commit();
        MyApplication.getmInstance().setStud_id(studId);
    }
}
