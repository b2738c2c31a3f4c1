/*
 * Drives the Profile tab's rows by position, from the header at 0 to logout at 6, and checks what
 * each row leaves behind: a toast, saved preferences, the next screen or a finished activity. Each
 * test signs in through startMain, which saves the pickup location 18.5204, 73.8567 before the
 * main screen starts. Rows that ask first are answered by confirm, which presses the dialog's
 * positive button. The failure cases route one server page to a 500 reply through serverAnswers,
 * then return to the normal server before the next step.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.tracking.sts.views.ChangePasswordActivity;
import com.branoza.tracking.sts.views.LoginActivity;
import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.MapActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** Jobs 8, 9, 10, 13, 14, 15: the Profile tab's header and menu rows (a tall screen shows all rows). */
@Config(qualifiers = "h800dp")
public class ProfileTest extends AppTest {

    /** The adapter makes its own Geocoder per bind, so its answer is set for the class. */
    @Implements(Geocoder.class)
    public static class PuneGeocoder {
        /**
         * Kept static so a test can read the coordinates of the last lookup without holding the
         * shadow instance; it shows which point the header asked about.
         */
        static double[] asked;

        /**
         * Stands in for getFromLocation on every Geocoder in a test that names this class in its
         * shadows; max is ignored and the list always holds exactly one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            asked = new double[] {lat, lng};
            // Only these four fields are set, and the header test expects them joined in this
            // order with ", " between them.
            Address a = new Address(Locale.US);
            a.setLocality("Pune");
            a.setAdminArea("Maharashtra");
            a.setCountryName("India");
            a.setPostalCode("411001");
            return List.of(a);
        }
    }

    /**
     * The latest dialog must be an AppCompat AlertDialog or the cast fails; idling the looper
     * afterwards lets the click's work, such as queuing a request or clearing preferences, run
     * before the caller asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads which drawable resource the row's icon background was made from, so a row is matched
     * by its icon and not only by its position.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getBackground()).getCreatedFromResId();
    }

    /**
     * setText replaces both fields' text, so repeated calls on one screen don't add to what was
     * typed before.
     */
    private static void type(ChangePasswordActivity screen, String current, String updated) {
        ((EditText) screen.findViewById(R.id.edt_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.edt_new_password)).setText(updated);
        screen.findViewById(R.id.btn_change_password).performClick();
    }

    @Test
    @Config(shadows = PuneGeocoder.class)
    public void headerShowsUserAndAddressOfSavedLocation() {
        View header = profileRow(startMain("sharma", "pass123", 101), 0);
        assertEquals("sharma", ((TextView) header.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Pune, Maharashtra, India, 411001",
                ((TextView) header.findViewById(R.id.profile_address)).getText().toString());
        // The geocoder was asked for the two strings startMain saved, read back as doubles.
        assertArrayEquals(new double[] {18.5204, 73.8567}, PuneGeocoder.asked, 1e-9);
    }

    @Test
    public void cancelPickupAfterConfirming() {
        // The request is sent only after the dialog's positive button is pressed; the toast
        // appears once the reply is posted to the main looper.
        profileRow(startMain("sharma", "pass123", 101), 1).performClick();
        confirm();
        awaitToast("Your pickup is cancelled , successfully.");
    }

    @Test
    public void reportMissedBusAfterConfirming() {
        profileRow(startMain("sharma", "pass123", 101), 2).performClick();
        confirm();
        awaitToast("Your request send successfully , successfully.");
    }

    @Test
    public void changeLocationSavesTheDeviceLocation() {
        // Fine location is granted before the map screen is built, so the screen can receive the
        // simulated position below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain("sharma", "pass123", 101);
        profileRow(main, 4).performClick();
        MapActivity map = next(main, MapActivity.class);

        // A save before any position has arrived only toasts, keeps the screen open and leaves the
        // saved latitude at 18.5204.
        map.findViewById(R.id.btn_save_location).performClick();
        assertEquals("Location not available yet", latestToast());
        assertFalse(map.isFinishing());
        assertEquals("18.5204", prefs().getString("lat", ""));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.53);
        here.setLongitude(73.85);
        here.setTime(System.currentTimeMillis());
        // A GPS fix stamped with the current time is delivered to the map's location manager, and
        // idling the looper hands it to the screen before the second tap.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.btn_save_location).performClick();
        // The fix's coordinates are saved as text under "lat" and "Lng", the same keys startMain
        // writes.
        assertEquals("18.53", prefs().getString("lat", ""));
        assertEquals("73.85", prefs().getString("Lng", ""));
        next(map, MainActivity.class);
    }

    @Test
    public void changePasswordChecksFieldsAndCurrentPassword() throws Exception {
        MainActivity main = startMain("joshi", "joshi123", 102);
        // The row is checked by its icon before the tap, so a change in row order fails here
        // rather than later.
        assertEquals(R.drawable.change_password, icon(profileRow(main, 5)));
        profileRow(main, 5).performClick();
        ChangePasswordActivity screen = next(main, ChangePasswordActivity.class);

        type(screen, "joshi123", "");
        assertEquals("Enter current and new password", latestToast());
        // The pause and second idle give a request time to answer; an unchanged toast shows that
        // nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter current and new password", latestToast()); // nothing was sent

        // A wrong current password keeps the screen open and the saved password as it was.
        type(screen, "wrong", "joshi456");
        awaitToast("Current Password is Wrong");
        assertFalse(screen.isFinishing());
        assertEquals("joshi123", prefs().getString("password", ""));

        // A 500 reply from the change-password page must leave the saved password untouched; the
        // same values are then sent again to the normal server.
        serverAnswers("API_ChangePassword.aspx", 500, "");
        type(screen, "joshi123", "joshi456");
        awaitToast("Try Again !");
        assertEquals("joshi123", prefs().getString("password", ""));
        backToTheStandIn();

        type(screen, "joshi123", "joshi456");
        awaitToast("Password Changed Successfully");
        assertEquals("joshi456", prefs().getString("password", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutEmptiesPreferencesAndOpensSignIn() {
        MainActivity main = startMain("sharma", "pass123", 101);
        assertEquals(R.drawable.logout, icon(profileRow(main, 6)));
        profileRow(main, 6).performClick();
        // Opening the dialog clears nothing; the preferences are emptied only after confirm.
        assertFalse(prefs().getAll().isEmpty());
        confirm();
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    @Test
    public void failedPickupOrMissedBusRequestSaysTryAgain() throws Exception {
        MainActivity main = startMain("sharma", "pass123", 101);
        // Both rows are failed through the same page; each pass makes its own canned server and
        // resets the toasts, so the second awaitToast cannot match the first pass's toast.
        for (int row : new int[] {1, 2}) {
            serverAnswers("API_StudentRequest.aspx", 500, "");
            profileRow(main, row).performClick();
            confirm();
            awaitToast("Try Again.");
            backToTheStandIn();
            ShadowToast.reset();
        }
    }
}
