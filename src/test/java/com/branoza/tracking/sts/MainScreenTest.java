/*
 * Checks MainActivity after sign-in. Its three tabs switch a ViewPager between the profile, home
 * and switch-student pages. The first start stores the Firebase token and a device name, and the
 * back key asks before finishing. The last test fails the settings endpoint and builds
 * MainActivity directly, to show that the token is then not stored.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.branoza.tracking.sts.views.HomeFragment;
import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.ProfileFragment;
import com.branoza.tracking.sts.views.SwitchStudentFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the main screen's tabs, push-token registration and exit dialog. */
public class MainScreenTest extends AppTest {

    @Test
    public void eachTabShowsItsPage() {
        MainActivity main = startMain("sharma", "pass123", 101);
        ViewGroup tabs = main.findViewById(R.id.spaceTabLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, pages.getCount());
        Class<?>[] types = {ProfileFragment.class, HomeFragment.class, SwitchStudentFragment.class};
        // Tabs are visited out of order so that each click moves the pager; types is indexed by
        // tab position, so tab 0 must be ProfileFragment, 1 HomeFragment and 2
        // SwitchStudentFragment.
        for (int tab : new int[] {2, 0, 1}) {
            tabs.getChildAt(tab).performClick();
            // Runs the posted main-thread work so that the pager has switched before its current
            // item is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(types[tab], pages.getItem(tab).getClass());
        }
    }

    @Test
    public void firstStartRegistersThePushToken() {
        // The key is absent before the first start, so its presence afterwards can only come from
        // this start.
        assertFalse(prefs().contains("fcmToken"));
        startMain("sharma", "pass123", 101);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("fcmToken", ""));
        assertFalse(prefs().getString("deviceName", "").isEmpty());
    }

    @Test
    public void backAsksBeforeExitAndYesFinishes() {
        MainActivity main = startMain("sharma", "pass123", 101);
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Only the positive button finishes; until it is tapped the activity stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedTokenRegistrationIsLeftForTheNextStart() throws Exception {
        serverAnswers("API_ParentSetting.aspx", 500, "");
        signedIn("sharma", "pass123", "F", 101);
        // Stores the stop location the way a completed sign-in leaves it, then builds MainActivity
        // directly.
        prefs().edit().putString("lat", "18.5204").putString("Lng", "73.8567").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pause gives the failing settings request time to finish before settle and the checks
        // run.
        Thread.sleep(1000);
        settle();
        assertFalse(prefs().contains("fcmToken"));
        assertFalse(main.isFinishing());
    }
}
