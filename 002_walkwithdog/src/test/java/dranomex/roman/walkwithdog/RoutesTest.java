/*
 * Creates routes directly on the service through Authentication.performJson, then drives the
 * screens that show them: the all-routes list with its city search and my-routes filter, a route's
 * details with its map and collapsible info, the comments screen with reviews, and the messages
 * for a route gone from the service or a lost connection. Every route from addRoute has the same
 * two points, distance and duration, so texts such as "1.5 km" and "25 min" are fixed. The helpers
 * chain: allRoutes opens the list from the drawer, details clicks the first card, and comments
 * opens from details.
 */
package dranomex.roman.walkwithdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import dranomex.roman.walkwithdog.Activities.AllRoutesActivity;
import dranomex.roman.walkwithdog.Activities.CommentsActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Activities.RouteDetailsActivity;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.RecycleAdapters.RouteAdapter;
import dranomex.roman.walkwithdog.Utilities.Authentication;

/** All routes and their search, a route's details, its comments and reviews. */
public class RoutesTest extends AppTest {

    /** Adds a route of two points, 1500 m and 25 minutes long, to a city of the Czech Republic. */
    private static void addRoute(String user, String routeName, String city) {
        // Each point goes as an object with lat and lon held as strings. The first point, 49.19,
        // is where the details test expects the marker and camera.
        JsonArray points = new JsonArray();
        for (String lat : new String[]{"49.19", "49.2"}) {
            JsonObject point = new JsonObject();
            point.addProperty("lat", lat);
            point.addProperty("lon", "16.6");
            points.add(point);
        }
        JsonObject send = new JsonObject();
        send.addProperty("name", routeName);
        // 1500 m is shown as "1.5 km". The duration is 1500000 ms, which is 1500 s, shown as "25
        // min".
        send.addProperty("distance", "1500");
        send.addProperty("duration", "1500000");
        // Country and city are shown joined as "Czech Republic/Brno".
        send.addProperty("country", "Czech Republic");
        send.addProperty("city", city);
        // The creator is sent as the numeric id from idOf. The details screen still shows the
        // name.
        send.addProperty("createdBy", String.valueOf(idOf(user)));
        send.addProperty("isPublic", "1");
        send.add("coordinates", points);
        // Any reply other than this exact success object fails the test at once.
        assertEquals("{\"result\":\"success\"}", Authentication.getInstance().performJson(send, "addRoute"));
    }

    /** Opens all routes from the drawer of the user's main screen, once they are loaded. */
    private static RecyclerView allRoutes(String name) throws Exception {
        MainActivity main = mainScreenOf(name);
        // At first the list shows only the signed-in user's routes, so the user must be loaded
        // before the list opens.
        waitFor(() -> name.equals(User.getInstance().getUsername()));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_all_routes, 0);
        RecyclerView list = (RecyclerView) started(AllRoutesActivity.class).findViewById(R.id.cardList);
        // The adapter is set once the routes have arrived. The extra 100 ms of looper time lets
        // the RecyclerView lay out children, which getChildAt needs.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static RouteDetailsActivity details(RecyclerView list) {
        // Clicks the first card, so the caller must make sure at least one route is shown.
        list.getChildAt(0).performClick();
        return started(RouteDetailsActivity.class);
    }

    private static CommentsActivity comments(RouteDetailsActivity details) {
        details.findViewById(R.id.buttonComments).performClick();
        return started(CommentsActivity.class);
    }

    private static GoogleMap mapOf(RouteDetailsActivity details) {
        return ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).getMap();
    }

    private static Dialog searchDialog(RecyclerView list) {
        list.getRootView().findViewById(R.id.fabSearch).performClick();
        // Idling creates the search dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses the city in the search dialog and applies it. */
    private static void search(RecyclerView list, String city) throws Exception {
        Dialog search = searchDialog(list);
        Spinner cities = (Spinner) search.findViewById(R.id.spinnerSearchCity);
        // The city spinner is treated as loaded only once it holds more than two entries.
        waitFor(() -> cities.getCount() > 2);
        // The position is looked up by city text. A city not in the list gives -1 from
        // ArrayAdapter.getPosition.
        cities.setSelection(((ArrayAdapter<String>) cities.getAdapter()).getPosition(city));
        search.findViewById(R.id.buttonSearchOk).performClick();
        // Gives the filtered list 100 ms to rebind and lay out before callers read its children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void allRoutesShowMineAndTheSearchFiltersByCityOrToMine() throws Exception {
        // Another user's route in Ostrava is added first, so the list at first must still show
        // only the user's own Brno route.
        String other = newUser();
        addRoute(other, "other's", "Ostrava");
        String name = newUser();
        addRoute(name, "mine", "Brno");
        RecyclerView list = allRoutes(name);
        assertEquals(1, list.getAdapter().getItemCount());
        // The route's name is shown in the view with id textViewComment.
        assertEquals("mine", text(list.getChildAt(0), R.id.textViewComment));
        assertEquals("1.5 km", text(list.getChildAt(0), R.id.textViewRouteLength));
        assertEquals("Czech Republic/Brno", text(list.getChildAt(0), R.id.textViewLocation));

        search(list, "Ostrava");
        // Other runs may have left routes in Ostrava, so the expected count is taken from all
        // loaded routes rather than fixed at one.
        int inOstrava = 0;
        for (RouteInfo route : RouteAdapter.getInstance().getAll()) {
            inOstrava += route.getLocation().equals("Czech Republic/Ostrava") ? 1 : 0;
        }
        assertTrue(inOstrava > 0);
        assertEquals(inOstrava, list.getAdapter().getItemCount());
        assertEquals("Czech Republic/Ostrava", text(list.getChildAt(0), R.id.textViewLocation));

        // only my routes, chosen before the dialog has its cities
        CountDownLatch slow = holdTasks();
        // The dialog opens while tasks are held, so OK is pressed before the dialog has its
        // cities.
        Dialog search = searchDialog(list);
        ((CheckBox) search.findViewById(R.id.checkBoxMyRoutes)).setChecked(true);
        search.findViewById(R.id.buttonSearchOk).performClick();
        // The latch is released only after OK, so the my-routes filter has to work without the
        // city list.
        slow.countDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("mine", text(list.getChildAt(0), R.id.textViewComment));

        // Up (navigating up to the parent, which the host does) returns to the main screen that
        // runs, as Back does, and does not start a second one
        Intent up = ((AllRoutesActivity) list.getContext()).getSupportParentActivityIntent();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                list.getContext().getPackageManager().getActivityInfo(up.getComponent(), 0).launchMode);
    }

    @Test
    public void detailsShowTheRouteOnTheMapAndOpenComments() throws Exception {
        // A new user with a single route makes that route the first card.
        String name = newUser();
        addRoute(name, "loop", "Brno");
        RouteDetailsActivity details = details(allRoutes(name));
        View root = details.getWindow().getDecorView();
        assertEquals("loop", text(root, R.id.textViewComment));
        assertEquals("1.5 km", text(root, R.id.textViewDistance));
        assertEquals("25 min", text(root, R.id.textViewDuration));
        assertEquals("Czech Republic/Brno", text(root, R.id.textViewLocation));
        // The creator field shows the user's name, though addRoute sent only the numeric id.
        assertEquals(name, text(root, R.id.textViewCreated));

        GoogleMap map = mapOf(details);
        // The route's points arrive after the details screen opens, so the test waits for a line
        // to be drawn.
        waitFor(() -> !map.getPolylines().isEmpty());
        // The line has the 2 points from addRoute. Both the marker and the camera target sit on
        // the first, 49.19, with zero tolerance.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(49.19, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(49.19, map.getCameraTarget().latitude, 0);

        // Expanding hides the info block and shows the less button. Pressing less brings the info
        // back.
        details.findViewById(R.id.fabExpand).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.relInfo).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.fabLess).getVisibility());
        details.findViewById(R.id.fabLess).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.relInfo).getVisibility());
        // The small map returns to 200 dp, converted to pixels with rounding. For example, density
        // 1.5 gives (int) 300.5, which is 300.
        assertEquals((int) (200 * details.getResources().getDisplayMetrics().density + 0.5f),
                details.findViewById(R.id.relSmallMap).getLayoutParams().height);

        comments(details);
    }

    @Test
    public void reviewsOfOthersShowAsCommentsAndOwnRouteCantBeReviewed() throws Exception {
        String author = newUser();
        // A town unique to this run means a search for it finds only this route.
        String town = "Town" + System.nanoTime();
        addRoute(author, "reviewed", town);
        RouteDetailsActivity details = details(allRoutes(author));
        CommentsActivity comments = comments(details);
        String none = comments.getString(R.string.message_no_comments);
        // A new route has no comments, which is reported with a toast.
        waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        comments.findViewById(R.id.fabReview).performClick();
        // The author of a route may not review it.
        assertEquals(comments.getString(R.string.message_cant_comment), ShadowToast.getTextOfLatestToast());

        String reviewer = newUser();
        RecyclerView list = allRoutes(reviewer);
        // The reviewer has no routes, so the list starts empty until the search.
        assertEquals(0, list.getAdapter().getItemCount());
        search(list, town);
        details = details(list);
        // Pressing review opens a dialog, and idling the looper creates it before getLatestDialog.
        comments(details).findViewById(R.id.fabReview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog review = ShadowDialog.getLatestDialog();
        type(review.getWindow().getDecorView(), R.id.editTextComment, "shady paths, empty at noon");
        ((RatingBar) review.findViewById(R.id.ratingBarRouteReview)).setRating(4.5f);
        review.findViewById(R.id.buttonReviewOk).performClick();
        String added = details.getString(R.string.review_added);
        waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));

        // The comments are opened again from the same details screen and must now hold exactly one
        // review.
        RecyclerView shown = (RecyclerView) comments(details).findViewById(R.id.commentsList);
        waitFor(() -> shown.getChildCount() == 1);
        assertEquals("shady paths, empty at noon", text(shown.getChildAt(0), R.id.textViewComment));
        assertEquals(reviewer, text(shown.getChildAt(0), R.id.textViewAddedBy));
        // With this single 4.5 review, the author's details show the rating as "4.5".
        assertEquals("4.5", text(details(allRoutes(author)).getWindow().getDecorView(), R.id.textViewRating));
    }

    @Test
    public void routeGoneFromTheServerAndOfflineShowTheirMessages() throws Exception {
        String name = newUser();
        addRoute(name, "gone", "Brno");
        RecyclerView list = allRoutes(name);
        // The user's only route gets id "-1" before it is opened, so the details screen asks the
        // service for points of a route that does not exist.
        RouteAdapter.getInstance().getMy().get(0).setId("-1");
        RouteDetailsActivity details = details(list);
        String noPoints = details.getString(R.string.message_no_gpx_file);
        waitFor(() -> noPoints.equals(ShadowToast.getTextOfLatestToast()));
        // No points came back, so nothing is drawn on the map.
        assertTrue(mapOf(details).getPolylines().isEmpty());

        offline();
        String noInternet = details.getString(R.string.message_no_internet);
        details.findViewById(R.id.buttonComments).performClick();
        // Offline, the comments button gives the no-connection toast instead of opening comments.
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes sure the next assertion sees a toast raised by the card click
        // itself.
        ShadowToast.reset();
        list.getChildAt(0).performClick();
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        // The card click started no activity while offline.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
