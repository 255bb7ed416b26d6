/*
 * Runs the main screen under Robolectric. It checks that a user's account loads and that the
 * drawer opens the account and about screens, that a walk recorded from simulated GPS fixes ends
 * in the send dialog, that Back or a refused location permission closes the screen, and that
 * starting a walk is refused without GPS or a connection. SendTest reuses the static walk,
 * citiesLoaded and fix helpers, so changing how a walk is driven or how its dialog is found
 * affects both classes.
 */
package dranomex.roman.walkwithdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dranomex.roman.walkwithdog.Activities.AboutActivity;
import dranomex.roman.walkwithdog.Activities.AccountActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.Fragments.FragmentMap;

/** The main screen, recording a walk, the account and about screens. */
public class MainTest extends AppTest {

    @Test
    public void mainScreenLoadsAccountAndDrawerOpensAccountAndAbout() throws Exception {
        String name = newUser();
        MainActivity main = mainScreenOf(name);
        // The account arrives later than the screen, so its fields are read only after the User
        // singleton holds this name. Reading them earlier would compare against whatever user was
        // loaded before.
        waitFor(() -> name.equals(User.getInstance().getUsername()));
        // The walk helper reads polylines from this static map, so it must exist before any walk
        // starts.
        assertNotNull(FragmentMap.getmMap());

        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // Fires the drawer item's handler directly, without opening the drawer. started then gives
        // the AccountActivity that this action launched.
        drawer.getMenu().performIdentifierAction(R.id.nav_account, 0);
        AccountActivity account = started(AccountActivity.class);
        assertEquals(name, text(account.getWindow().getDecorView(), R.id.textViewAccountUsername));
        // The expected e-mail is the name with "@test" appended.
        assertEquals(name + "@test", text(account.getWindow().getDecorView(), R.id.textViewAccountEmail));
        // The registration value depends on when the user was made, so it is compared with what
        // the loaded User holds rather than with a fixed text.
        assertEquals(User.getInstance().getRegistered(),
                text(account.getWindow().getDecorView(), R.id.textViewAccountRegistered));

        // The drawer of the main screen is used again after the account screen has started.
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        started(AboutActivity.class);
    }

    @Test
    public void recordedWalkOpensTheSendDialogAndEachWalkCountsItsOwnDistance() throws Exception {
        MainActivity main = mainScreenOf(newUser());
        Dialog send = walk(main, 49.0, 49.001, 49.002);
        // Two steps of 0.001° latitude at longitude 16°, each about 111.2 m, give the shown 222.5.
        assertEquals("222.5", text(main.getWindow().getDecorView(), R.id.textViewDistance));
        assertTrue(send.isShowing());
        // Stopping clears the drawn line. The next walk's check on polyline 0 depends on that,
        // since it expects a count starting at 1.
        assertTrue(FragmentMap.getmMap().getPolylines().isEmpty());
        send.dismiss();

        // A one-step walk shows 111.3, not 222.5 plus 111.3, so the distance restarts with each
        // walk instead of adding to the last one.
        walk(main, 50.0, 50.001);
        assertEquals("111.3", text(main.getWindow().getDecorView(), R.id.textViewDistance));
    }

    /** Starts a walk, goes through the given latitudes and stops: returns the send dialog. */
    static Dialog walk(MainActivity main, double... latitudes) throws Exception {
        // After Start, every fix must add exactly one point to the first polyline. For example,
        // the third latitude leaves 3 points.
        main.findViewById(R.id.fabStartWalk).performClick();
        for (int i = 0; i < latitudes.length; i++) {
            fix(main, latitudes[i], 16.0);
            assertEquals(i + 1, FragmentMap.getmMap().getPolylines().get(0).getPoints().size());
        }
        // Stop is followed by idling the main looper, so the send dialog exists before
        // getLatestDialog reads it.
        main.findViewById(R.id.fabStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog send = ShadowDialog.getLatestDialog();
        // Callers pick or read cities right away, so the helper returns only once the city spinner
        // is filled.
        citiesLoaded(send);
        return send;
    }

    /** Waits, as a user would, until the send dialog has looked up its country's cities. */
    static void citiesLoaded(Dialog send) throws Exception {
        // The spinner has no adapter until the cities are known, so a non-null adapter is the
        // signal to go on.
        waitFor(() -> ((Spinner) send.findViewById(R.id.spinnerSendCity)).getAdapter() != null);
    }

    /**
     * Feeds one GPS fix at the given latitude and longitude to the shadowed LocationManager.
     */
    static void fix(MainActivity main, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Both the wall-clock time and the elapsed-realtime stamp are set, as a complete Android
        // Location carries both.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        // Lets three seconds of main-looper time pass, so the app handles the fix before the
        // caller counts polyline points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void backTwiceExitsAndDeniedLocationCloses() throws Exception {
        MainActivity main = mainScreenOf(newUser());
        // a turned screen is made anew, and only the new one listens for location fixes
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Only the change in the count is checked, so listeners left by the first main screen do
        // not affect the result.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertEquals(listening + 1, shadowOf(lm).getLocationUpdateListeners().size());

        // The first Back only warns with a toast and keeps the screen open. The second Back
        // finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.message_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh main screen is needed because the previous one is already finishing.
        main = mainScreenOf(newUser());
        // A denied fine-location result, under request code 0, must show the permission toast and
        // close the screen.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.message_GPS_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startingAWalkNeedsConnectionAndGps() throws Exception {
        MainActivity main = mainScreenOf(newUser());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, Start refuses with the GPS message.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.fabStartWalk).performClick();
        assertEquals(main.getString(R.string.message_GPS_not_enable), ShadowToast.getTextOfLatestToast());

        // The providers stay off, and once offline the latest toast is the missing connection.
        offline();
        main.findViewById(R.id.fabStartWalk).performClick();
        assertEquals(main.getString(R.string.message_no_internet), ShadowToast.getTextOfLatestToast());
        // The Stop button stays invisible, so no walk began.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fabStop).getVisibility());
    }
}
