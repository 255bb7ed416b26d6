/*
 * Runs the walk screen. onCreate sets up the drawer and gives FragmentMap the fragment manager. It
 * subscribes the map's location listener to GPS once fine location is granted, then either shows a
 * no-connection dialog or starts DataLoader to fill the User singleton. The start button switches
 * FragmentMap into recording and starts the chronometer. The stop button reads the elapsed time
 * and the distance text, passes them with the recorded route to a SendDialog, then clears the
 * route. Several fields are static so other classes can reach them through static getters, and
 * onCreate assigns them, so they hold the values of the last instance created.
 */
package dranomex.roman.walkwithdog.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dranomex.roman.walkwithdog.Dialogs.NoConnectionDialog;
import dranomex.roman.walkwithdog.Dialogs.SendDialog;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.Fragments.FragmentMap;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * The activity with map where user can start his walk with dog
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Application context set in onCreate. RouteDetailsActivity reads it statically for toasts and
     * screen density, so it stays null until this activity has been created at least once.
     */
    public static Context context;
    /**
     * Assigned near the end of onCreate, after the click listeners are attached. The handlers only
     * read it when tapped, by which time it is set.
     */
    private static ConnectivityManager cm;
    private static LocationManager locationManager;
    private static FragmentManager fragmentManager;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. Only
     * the fine code has a case there.
     */
    private final int GPS_REQUEST_FINE = 0;
    private final int GPS_REQUEST_COARSE = 1;
    /**
     * Static so setTextViewDistance can update it without an instance. The stop handler reads its
     * text back as the walk distance.
     */
    private static TextView textViewDistance;
    private FragmentMap map;
    /**
     * Created only when the device is online at startup, otherwise it stays null.
     */
    private DataLoader dataLoader = null;
    /**
     * Set by the first back press and reset by a runnable posted for 2000 ms later. A second press
     * inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context rather than the activity, so the static field does not keep
        // this screen's views alive.
        context = getApplicationContext();

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation icon to the drawer. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        fragmentManager = getSupportFragmentManager();


        map = new FragmentMap();
        // Gives the map the support fragment manager captured just above, so this call must come
        // after that assignment.
        map.setMfragmentManager(fragmentManager);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Updates start here only if fine location is already granted; otherwise
        // onRequestPermissionsResult starts them once the user grants it. The listener gets a fix
        // at most every 2000 ms and only after at least 2 m of movement.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    2000, 2, map.getmLocationListener());

        } else {
            // Two separate requests are sent, with codes 0 and 1. Only the answer to code 0
            // decides whether updates start or the screen closes.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GPS_REQUEST_FINE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, GPS_REQUEST_COARSE);
        }

        map.callMap();


        // Declared final so the anonymous click listeners below can capture them.
        final FloatingActionButton fabStartWalk = (FloatingActionButton) findViewById(R.id.fabStartWalk);
        final RelativeLayout layoutInfo = (RelativeLayout) findViewById(R.id.layoutInfo);
        final Chronometer chronometerTime = (Chronometer) findViewById(R.id.chronometerTime);
        textViewDistance = (TextView) findViewById(R.id.textViewDistance);
        final FloatingActionButton buttonEnd = (FloatingActionButton) findViewById(R.id.fabStop);
        buttonEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, tapping stop only shows a toast. Recording, the timer and the
                // route all stay as they were, so the walk continues.
                if (!Utility.getInstance().isOnline(getCm())) {
                    CharSequence text = getResources().getString(R.string.message_no_internet);
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    FragmentMap.setRecordRoute(false);
                    buttonEnd.setVisibility(View.INVISIBLE);
                    fabStartWalk.setVisibility(View.VISIBLE);
                    layoutInfo.setVisibility(View.INVISIBLE);

                    // obtain elapsed time
                    final long time = SystemClock.elapsedRealtime() - chronometerTime.getBase();

                    // The elapsed time was taken from the chronometer base before stopping. For
                    // example, a base set 90000 ms earlier gives time 90000. Resetting the base to
                    // now makes the display read zero again.
                    chronometerTime.stop();
                    chronometerTime.setBase(SystemClock.elapsedRealtime());
                    // Removes everything drawn on FragmentMap's map before the next walk.
                    FragmentMap.getmMap().clear();

                    SendDialog sendDialog = new SendDialog();
                    // The distance is sent as the text on screen, which is whatever was last
                    // written through setTextViewDistance.
                    sendDialog.setDistance(textViewDistance.getText().toString());
                    sendDialog.setTime(time);
                    sendDialog.setRoute(FragmentMap.getRoute());
                    sendDialog.setFromMain(true);
                    // Shows the dialog through the platform fragment manager, not the support
                    // manager handed to FragmentMap.
                    sendDialog.show(getFragmentManager(), "");

                    // Empties the static route so the next walk starts with no points.
                    FragmentMap.getRoute().clear();
                }
            }
        });

        fabStartWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting needs a connection and enabled GPS, checked in that order. With no
                // internet and GPS off, only the no-internet message appears.
                if (!Utility.getInstance().isOnline(getCm())) {
                    CharSequence text = getResources().getString(R.string.message_no_internet);
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    toast.show();
                } else if (!Utility.getInstance().checkGPS(locationManager)) {
                    CharSequence text = getResources().getString(R.string.message_GPS_not_enable);
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    FragmentMap.setRecordRoute(true);
                    buttonEnd.setVisibility(View.VISIBLE);
                    fabStartWalk.setVisibility(View.INVISIBLE);
                    layoutInfo.setVisibility(View.VISIBLE);


                    // Sets the base to now so the chronometer counts from zero. The stop handler
                    // derives the walk time from this same base.
                    chronometerTime.setBase(SystemClock.elapsedRealtime());
                    chronometerTime.start();
                    // Resets the distance left over from any earlier walk before new fixes update
                    // it.
                    textViewDistance.setText("0");
                }
            }
        });


        cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the device is offline at launch, user details are never loaded and a dialog is shown
        // instead. If it is online, DataLoader fetches them off the main thread, and the empty
        // string argument is ignored by doInBackground.
        if (!Utility.getInstance().isOnline(cm)) {
            NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
            noConnectionDialog.show(getFragmentManager(), "");
        } else {
            dataLoader = new DataLoader();
            dataLoader.execute("");
        }
    }

    /**
     * Async task that loads User info from server
     */
    public class DataLoader extends AsyncTask<String, Void, String> {

        /**
         * Sends {"id": user id} to "acc". Any exception is logged and the result is null.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", User.getInstance().getId());
                response = Authentication.getInstance().performJson(jsonObject, "acc");
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the request threw. The toast is shown and then the activity
            // finishes.
            if (result == null) {
                CharSequence text = getResources().getString(R.string.message_server_error);
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
                finish();
            } else {
                JsonParser jsonParser = new JsonParser();
                // The reply must be a JSON object; anything else makes getAsJsonObject throw on
                // the main thread.
                JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                // User fields are copied only when the reply has a username. In that case email
                // and registered must also be present, because Gson's get returns null for a
                // missing key and getAsString then throws. Any other reply leaves the User
                // singleton unchanged.
                if (jsonObject.has("username")) {
                    User.getInstance().setUsername(jsonObject.get("username").getAsString());
                    User.getInstance().setEmail(jsonObject.get("email").getAsString());
                    User.getInstance().setRegistered(jsonObject.get("registered").getAsString());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The coarse request code has no case here, so its result changes nothing.
        switch (requestCode) {
            case GPS_REQUEST_FINE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checks the permission again before subscribing, using the same listener and
                    // the same 2000 ms / 2 m settings as onCreate.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                2000, 2, map.getmLocationListener());
                    }
                } else {
                    // A denial, or a cancelled request with empty results, shows a message and
                    // finishes the activity.
                    CharSequence text = getResources().getString(R.string.message_GPS_permission);
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                }
            }
            break;
        }
    }

    public static ConnectivityManager getCm() {
        return cm;
    }

    public static LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Called statically, it writes to the view of the last instance created, so onCreate must have
     * run before any call.
     */
    public static void setTextViewDistance(String routeDistance) {
        textViewDistance.setText(routeDistance);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The map's listener ends with this screen, so a new one, after a rotation say, is the only
     * one left listening.
     */
    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(map.getmLocationListener());
        super.onDestroy();
    }

    /**
     * Method that is called if back button is pressed.
     * Application will exit after double click
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // This is the second press inside the 2000 ms window. Location updates stop, when
            // permitted, before the default back handling closes the activity.
            if (doubleBackToExitPressedOnce) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(map.getmLocationListener());
                }
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.message_exit), Toast.LENGTH_SHORT).show();
            // After 2000 ms the flag clears, so presses spaced further apart each just show the
            // toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Method from NavigationView.OnNavigationItemSelectedListener that controls drawer menu
     */
    @SuppressWarnings({"StatementWithEmptyBody", "UnusedAssignment"})
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_all_routes) {
            // Only the all-routes item checks for a connection; the other items open their screens
            // without that check.
            if (!Utility.getInstance().isOnline(getCm())) {
                CharSequence text = getResources().getString(R.string.message_no_internet);
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
            } else {
                Intent intent = new Intent(MainActivity.this, AllRoutesActivity.class);
                // Both route items open the same activity and differ only in the SHOW extra: "all"
                // here and "upload" below.
                intent.putExtra("SHOW", "all");
                startActivity(intent);
            }
        } else if (id == R.id.nav_my_routes) {
            Intent intent = new Intent(MainActivity.this, AllRoutesActivity.class);
            intent.putExtra("SHOW", "upload");
            startActivity(intent);
        } else if (id == R.id.nav_account) {
            startActivity(new Intent(MainActivity.this, AccountActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        }

        // The drawer closes for every item, including ids not matched above. Returning true shows
        // the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public static FragmentManager getFManager() {
        return fragmentManager;
    }

    public Context getContext() {
        return context;
    }
}
