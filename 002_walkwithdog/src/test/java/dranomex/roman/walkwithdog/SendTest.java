/*
 * Covers what happens after a walk stops. It checks the send dialog's city picker, sending a named
 * route and reading it back from the service with its points, a typed-in other city and the
 * required-field errors, the confirmation before cancelling, and saving a route to the savedRoutes
 * file for upload later from the drawer's my-routes list, including an upload the service refuses.
 * Every walk comes from MainTest.walk through latitudes 49.0, 49.001 and 49.002, so a sent route
 * is 222.5 m long with three points.
 */
package dranomex.roman.walkwithdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import dranomex.roman.walkwithdog.Activities.AllRoutesActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Utilities.Authentication;

/** The send dialog and the routes to upload. */
public class SendTest extends AppTest {

    /** The send dialog of a walk through three points, once its cities are loaded. */
    private static Dialog walked(MainActivity main) throws Exception {
        return MainTest.walk(main, 49.0, 49.001, 49.002);
    }

    /** The user's routes as the server lists them. */
    private static JsonArray routesOf(String name) {
        // Each test's user is new and sends one route, so callers read that route at index 0.
        return new JsonParser().parse(Authentication.getInstance().performString(name, "routes")).getAsJsonArray();
    }

    private static void sent(MainActivity main) throws Exception {
        String added = main.getString(R.string.send_dialog_added);
        // The added toast appears only after the service answers, so the helper waits for it.
        waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Walks, saves the route for later under the name and returns the savedRoutes file. */
    private static File savedAs(MainActivity main, String routeName) throws Exception {
        Dialog send = walked(main);
        type(send.getWindow().getDecorView(), R.id.editTextName, routeName);
        // Later stores the route without sending it, and the saved toast appears straight away.
        send.findViewById(R.id.buttonLater).performClick();
        assertEquals(main.getString(R.string.send_dialog_route_saved), ShadowToast.getTextOfLatestToast());
        // The file keeps one line per stored route: one line after a save, none once it has been
        // sent.
        return new File(main.getFilesDir(), "savedRoutes");
    }

    /** Opens the routes to upload from the drawer, once they are listed. */
    private static RecyclerView toUpload(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_routes, 0);
        RecyclerView list = (RecyclerView) started(AllRoutesActivity.class).findViewById(R.id.cardList);
        // The list is read only once its single stored route has been laid out.
        waitFor(() -> list.getChildCount() == 1);
        return list;
    }

    /** Opens the first route to upload and presses OK once its dialog has its cities. */
    private static Dialog resent(RecyclerView list) throws Exception {
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog resend = ShadowDialog.getLatestDialog();
        // OK is pressed only after the cities load, so the route goes out with a city.
        MainTest.citiesLoaded(resend);
        resend.findViewById(R.id.buttonSendOk).performClick();
        return resend;
    }

    @Test
    public void okSendsTheRouteToTheChosenCity() throws Exception {
        String name = newUser();
        MainActivity main = mainScreenOf(name);
        Dialog send = walked(main);
        Spinner cities = (Spinner) send.findViewById(R.id.spinnerSendCity);
        // The default country lists Prague first, which the sent route later shows as "Czech
        // Republic/Prague". The other-city choice is last.
        assertEquals("Prague", cities.getItemAtPosition(0));
        assertEquals(main.getString(R.string.message_other_city), cities.getItemAtPosition(cities.getCount() - 1));

        type(send.getWindow().getDecorView(), R.id.editTextName, "morning");
        send.findViewById(R.id.buttonSendOk).performClick();
        sent(main);

        JsonObject route = routesOf(name).get(0).getAsJsonObject();
        assertEquals("morning", route.get("name").getAsString());
        // The service stores the same 222.5 that the main screen showed.
        assertEquals("222.5", route.get("distance").getAsString());
        assertEquals("Czech Republic/Prague", route.get("location").getAsString());
        JsonObject id = new JsonObject();
        id.addProperty("id", route.get("id").getAsString());
        // The route's points are fetched by id. They come back in walk order, so the third point
        // is at 49.002.
        JsonArray points = new JsonParser().parse(Authentication.getInstance().performJson(id, "gpx")).getAsJsonArray();
        assertEquals(3, points.size());
        assertEquals("49.002", points.get(2).getAsJsonObject().get("lat").getAsString());
    }

    @Test
    public void otherCityIsTypedAndEmptyFieldsAreRefused() throws Exception {
        String name = newUser();
        MainActivity main = mainScreenOf(name);
        Dialog send = walked(main);
        Spinner cities = (Spinner) send.findViewById(R.id.spinnerSendCity);
        EditText city = (EditText) send.findViewById(R.id.editTextCity);
        // The typed-city field stays hidden until the last choice, other city, is picked.
        assertEquals(View.GONE, city.getVisibility());
        cities.setSelection(cities.getCount() - 1);
        waitFor(() -> city.getVisibility() == View.VISIBLE);

        // With the name and the typed city both empty, OK marks both fields and keeps the dialog
        // open.
        send.findViewById(R.id.buttonSendOk).performClick();
        String required = main.getString(R.string.error_field_required);
        assertEquals(required, ((EditText) send.findViewById(R.id.editTextName)).getError().toString());
        assertEquals(required, city.getError().toString());
        assertTrue(send.isShowing());

        String town = "Town" + System.nanoTime();
        type(send.getWindow().getDecorView(), R.id.editTextName, "evening");
        // A town unique to this run, typed as the city, must be stored as the route's location.
        city.setText(town);
        send.findViewById(R.id.buttonSendOk).performClick();
        sent(main);
        assertEquals("Czech Republic/" + town, routesOf(name).get(0).getAsJsonObject().get("location").getAsString());
    }

    @Test
    public void cancelAsksBeforeTheRouteIsLost() throws Exception {
        MainActivity main = mainScreenOf(newUser());
        Dialog send = walked(main);
        // another country is chosen, and the dialog closed before its cities arrive
        CountDownLatch slow = holdTasks();
        ((Spinner) send.findViewById(R.id.spinnerSendCountry)).setSelection(1);
        // The 100 ms lets the country change start its city lookup, which stays held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Cancel opens a separate warning. The send dialog stays open until the warning is
        // confirmed.
        send.findViewById(R.id.buttonSendCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(send, warning);
        assertTrue(send.isShowing());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(send.isShowing());
        // The held lookup is released only after the dialog has closed, so its result comes back
        // to a closed dialog.
        slow.countDown();
        tasksEnd();
    }

    @Test
    public void laterSavesTheRouteAndTheUploadListSendsIt() throws Exception {
        String name = newUser();
        MainActivity main = mainScreenOf(name);
        File saved = savedAs(main, "saved");
        // One save writes one line.
        assertEquals(1, Files.readAllLines(saved.toPath()).size());

        RecyclerView list = toUpload(main);
        assertEquals("saved", text(list.getChildAt(0), R.id.textViewComment));
        // The resend dialog opens with the stored name already filled in.
        assertEquals("saved", text(resent(list).getWindow().getDecorView(), R.id.editTextName));
        sent(main);

        // After a successful send, the route leaves the list and the file, and it is found on the
        // service.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Files.readAllLines(saved.toPath()).isEmpty());
        assertEquals("saved", routesOf(name).get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aStoredRouteThatFailsToSendStaysToUpload() throws Exception {
        MainActivity main = mainScreenOf(newUser());
        // longer than the service keeps a route's name
        String routeName = "along the river, over the old bridge, round the pond in the park and back home past the school and the church";
        File saved = savedAs(main, routeName);
        RecyclerView list = toUpload(main);
        resent(list);
        String error = main.getString(R.string.send_dialog_error);
        // The service refuses the long name, and the error toast appears after its answer.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // A failed send keeps the route both in the upload list and in the file.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, Files.readAllLines(saved.toPath()).size());
    }
}
