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

import dranomex.roman.walkwithdog.Activities.AllRoutesActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Utilities.Authentication;

/** Jobs 15 and 16: the send dialog and the routes to upload. */
public class SendTest extends AppTest {

    /** The send dialog of a walk through three points, once its cities are loaded. */
    private static Dialog walked(MainActivity main) throws Exception {
        return MainTest.walk(main, 49.0, 49.001, 49.002);
    }

    /** The user's routes as the server lists them. */
    private static JsonArray routesOf(String name) {
        return new JsonParser().parse(Authentication.getInstance().performString(name, "routes")).getAsJsonArray();
    }

    private static void sent(MainActivity main) throws Exception {
        String added = main.getString(R.string.send_dialog_added);
        waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void okSendsTheRouteToTheChosenCity() throws Exception {
        String name = newUser();
        MainActivity main = mainScreenOf(name);
        Dialog send = walked(main);
        Spinner cities = (Spinner) send.findViewById(R.id.spinnerSendCity);
        assertEquals("Prague", cities.getItemAtPosition(0));
        assertEquals(main.getString(R.string.message_other_city), cities.getItemAtPosition(cities.getCount() - 1));

        type(send.getWindow().getDecorView(), R.id.editTextName, "morning");
        send.findViewById(R.id.buttonSendOk).performClick();
        sent(main);

        JsonObject route = routesOf(name).get(0).getAsJsonObject();
        assertEquals("morning", route.get("name").getAsString());
        assertEquals("222.5", route.get("distance").getAsString());
        assertEquals("Czech Republic/Prague", route.get("location").getAsString());
        JsonObject id = new JsonObject();
        id.addProperty("id", route.get("id").getAsString());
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
        assertEquals(View.GONE, city.getVisibility());
        cities.setSelection(cities.getCount() - 1);
        waitFor(() -> city.getVisibility() == View.VISIBLE);

        send.findViewById(R.id.buttonSendOk).performClick();
        String required = main.getString(R.string.error_field_required);
        assertEquals(required, ((EditText) send.findViewById(R.id.editTextName)).getError().toString());
        assertEquals(required, city.getError().toString());
        assertTrue(send.isShowing());

        String town = "Town" + System.nanoTime();
        type(send.getWindow().getDecorView(), R.id.editTextName, "evening");
        city.setText(town);
        send.findViewById(R.id.buttonSendOk).performClick();
        sent(main);
        assertEquals("Czech Republic/" + town, routesOf(name).get(0).getAsJsonObject().get("location").getAsString());
    }

    @Test
    public void cancelAsksBeforeTheRouteIsLost() throws Exception {
        MainActivity main = mainScreenOf(newUser());
        Dialog send = walked(main);
        send.findViewById(R.id.buttonSendCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(send, warning);
        assertTrue(send.isShowing());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(send.isShowing());
    }

    @Test
    public void laterSavesTheRouteAndTheUploadListSendsIt() throws Exception {
        String name = newUser();
        MainActivity main = mainScreenOf(name);
        Dialog send = walked(main);
        type(send.getWindow().getDecorView(), R.id.editTextName, "saved");
        send.findViewById(R.id.buttonLater).performClick();
        assertEquals(main.getString(R.string.send_dialog_route_saved), ShadowToast.getTextOfLatestToast());
        File saved = new File(main.getFilesDir(), "savedRoutes");
        assertEquals(1, Files.readAllLines(saved.toPath()).size());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_routes, 0);
        AllRoutesActivity upload = started(AllRoutesActivity.class);
        RecyclerView list = (RecyclerView) upload.findViewById(R.id.cardList);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("saved", text(list.getChildAt(0), R.id.textViewComment));

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog resend = ShadowDialog.getLatestDialog();
        MainTest.citiesLoaded(resend);
        assertEquals("saved", text(resend.getWindow().getDecorView(), R.id.editTextName));
        resend.findViewById(R.id.buttonSendOk).performClick();
        sent(main);

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Files.readAllLines(saved.toPath()).isEmpty());
        assertEquals("saved", routesOf(name).get(0).getAsJsonObject().get("name").getAsString());
    }
}
