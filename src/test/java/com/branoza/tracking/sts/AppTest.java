package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoza.tracking.sts.rest.ApiClient;
import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.ProfileFragment;
import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import schooltrack.SchoolTrackServer;

/**
 * Base of the app's tests: the phone is Robolectric, the school's server the stand-in, started
 * in-process unless sts.base_url already names one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static HttpServer between;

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

    /** Waits for the activity to start another one, without building it. */
    public static Intent awaitStart(final Activity from, Class<?> type) {
        final Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Waits for the activity to start another one, and starts it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, awaitStart(from, type)).setup().get();
    }

    public static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static void awaitToast(final String text) {
        await(() -> text.equals(latestToast()));
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StudAppPref", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity as a sign-in leaves it: credentials and pickup location saved. */
    public static MainActivity startMain(String userName, String password, int studId) {
        signedIn(userName, password, "F", studId);
        prefs().edit().putString("lat", "18.5204").putString("Lng", "73.8567").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> prefs().contains("fcmToken")); // the start's token registration is done
        return main;
    }

    /** A row of the Profile tab's menu: 0 the header, 1 to 6 the menu entries. */
    public static View profileRow(MainActivity main, int position) {
        return ((ListView) page(main, ProfileFragment.class).getView().findViewById(R.id.lst_views)).getChildAt(position);
    }

    /** The main screen's page of the given type. */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A call of our own to the server, to see what it now holds. */
    public static String server(String query) throws Exception {
        try (InputStream in = new URL(System.getProperty("sts.base_url") + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Until the test ends, the app's calls go through a server of the test's own: a call that
     * starts with the given page gets this reply (status 0: the connection drops unanswered),
     * every other call the stand-in's reply.
     */
    public static void serverAnswers(String page, int status, String body) throws Exception {
        between = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        between.createContext("/", ex -> {
            String call = ex.getRequestURI().toString().substring(1);
            boolean canned = call.startsWith(page);
            try {
                byte[] reply = (canned ? body : server(call)).getBytes(StandardCharsets.UTF_8);
                int code = canned ? status : 200;
                if (code > 0) {
                    ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(reply);
                    }
                }
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                ex.close();
            }
        });
        between.start();
        client().set(null, ApiClient.getClient().newBuilder()
                .baseUrl("http://127.0.0.1:" + between.getAddress().getPort() + "/").build());
    }

    @After
    public void finishCalls() throws Exception {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        await(() -> calls.runningCallsCount() == 0); // so that no reply lands in the next test
        backToTheStandIn();
    }

    public static void backToTheStandIn() throws Exception {
        if (between != null) {
            between.stop(0);
            between = null;
            client().set(null, null);
        }
    }

    private static Field client() throws Exception {
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        return field;
    }

    public static void signedIn(String userName, String password, String parentType, int studId) {
        prefs().edit()
                .putString("username", userName).putString("password", password)
                .putString("parenttype", parentType).commit();
        MyApplication.getInstance().setStud_id(studId);
    }
}
