/*
 * Checks the Home tab of MainActivity. A student's trip details fill in from the server, and the
 * embedded WebView loads the live-track page for that student. Tapping the refresh time reloads
 * both. A trip that is not running, or a failed track call, shows a toast instead.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoza.tracking.sts.views.HomeFragment;
import com.branoza.tracking.sts.views.MainActivity;

import org.junit.Test;

/** Job 7: live tracking on the Home tab. */
public class HomeTest extends AppTest {

    /**
     * Starts the main screen for the given account and student, taps the second tab, which holds
     * HomeFragment, and returns that fragment's root view.
     */
    private static View homeTab(String user, String pass, int studId) {
        MainActivity main = startMain(user, pass, studId);
        ((ViewGroup) main.findViewById(R.id.spaceTabLayout)).getChildAt(1).performClick();
        return page(main, HomeFragment.class).getView();
    }

    private static String text(View home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTripAndTheLiveMapAndRefreshes() {
        View home = homeTab("sharma", "pass123", 101);
        await(() -> text(home, R.id.txt_vehicle_name).equals("MH12 AB 1234"));
        assertEquals("Park Road Stop", text(home, R.id.txt_stop_name));
        String distance = text(home, R.id.txt_distance);
        assertTrue(distance, distance.endsWith(" km"));
        double km = Double.parseDouble(distance.replace(" km", ""));
        // Both coordinates differ by 0.01 degree, about 1.11 km north-south and 1.05 km east-west
        // at this latitude, so the distance is near 1.5 km, inside the 1 to 2 km window.
        assertTrue(distance, km > 1 && km < 2); // bus 18.5304,73.8467 to the saved 18.5204,73.8567
        assertTrue(text(home, R.id.txt_time).endsWith(" min"));

        WebView web = home.findViewById(R.id.webview);
        // Only the prefix is checked, so the app may append more query parameters; studid must
        // match the student passed to homeTab.
        String page = System.getProperty("sts.base_url") + "API_SchLiveTrack.aspx?studid=101";
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(page));

        // Blanking the page first means the check after the refresh proves a fresh load rather
        // than the earlier URL.
        web.loadUrl("about:blank");
        home.findViewById(R.id.tv_refresh_time).performClick();
        // The placeholder appears at once on the tap, before any reply, and the await below waits
        // for the real name to come back.
        assertEquals("...", text(home, R.id.txt_vehicle_name));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page));
        await(() -> text(home, R.id.txt_vehicle_name).equals("MH12 AB 1234"));
    }

    @Test
    public void tripNotRunningSaysTrackingIsOverAndHidesTheMap() {
        View home = homeTab("rao", "rao123", 103);
        awaitToast("Tracking Period is Over");
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void failedTrackCallSaysSomethingWentWrong() throws Exception {
        serverAnswers("API_TrackStudent.aspx", 500, "");
        homeTab("sharma", "pass123", 101);
        awaitToast("Something went wrong");
    }
}
