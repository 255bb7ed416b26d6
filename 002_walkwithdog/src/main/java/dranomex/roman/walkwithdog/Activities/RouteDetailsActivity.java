/*
 * Shows one route passed in the ROUTE intent extra. Its fields fill the text views, and
 * CoordinateTask fetches the route's points from the server and draws them on an embedded map as a
 * start marker and a blue polyline. A transparent image over the map takes touches so the
 * surrounding scroll view does not steal map drags. Two buttons switch the map between a 200 dp
 * strip and the full scroll view height. The map and its location listener are static, so the
 * listener, exposed through getLocListener, moves the camera of the map set by the latest
 * onCreate.
 */
package dranomex.roman.walkwithdog.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Entities.Coordinates;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * This activity show details of selected route from AllRoutesActivity ListView
 */
public class RouteDetailsActivity extends AppCompatActivity {

    /**
     * Static so the static locListener can reach it. It is null until onCreate runs, so the
     * listener must not receive a fix before then.
     */
    private static GoogleMap map;
    private CoordinateTask coordinateTask = null;
    private RouteInfo route;
    /**
     * Screen density, read through MainActivity's static context when this instance is built, so
     * MainActivity must already have been created. It is used below to turn dp into pixels.
     */
    final float scale = MainActivity.context.getResources().getDisplayMetrics().density;
    private ScrollView mainScrollView;

    /**
     * GPS listener that controls map camera position
     */
    private static final LocationListener locListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            // Each fix re-centres the camera at zoom 16. This class never registers the listener
            // itself; it only hands it out through getLocListener.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 16f));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainScrollView = (ScrollView)findViewById(R.id.scrollViewDetails);
        ImageView transparentImageView = (ImageView)findViewById(R.id.transparent_image);

        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // On DOWN and MOVE the scroll view is told not to intercept, and returning false
                // lets the event reach the map underneath. UP gives control back to the scroll
                // view and consumes the event, as do all other actions.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });


        Button buttonComments = (Button) findViewById(R.id.buttonComments);
        buttonComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comments need a connection. The route object from the intent, assigned later in
                // onCreate but before any click can arrive, is forwarded as the ROUTE extra.
                if(!Utility.getInstance().isOnline(MainActivity.getCm())){
                    CharSequence text = getResources().getString(R.string.message_no_internet);
                    Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    Intent intent = new Intent(RouteDetailsActivity.this, CommentsActivity.class);
                    intent.putExtra("ROUTE", route);
                    startActivity(intent);
                }
            }
        });

        Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
        map = ((SupportMapFragment) mapFragment).getMap();
        // The my-location layer needs location permission, which MainActivity requests at startup.
        map.setMyLocationEnabled(true);

        final FloatingActionButton fabLess = (FloatingActionButton)findViewById(R.id.fabLess);
        final RelativeLayout relInfo = (RelativeLayout)findViewById(R.id.relInfo);
        final RelativeLayout relSmallMap = (RelativeLayout)findViewById(R.id.relSmallMap);
        final FloatingActionButton fabExpand = (FloatingActionButton)findViewById(R.id.fabExpand);

        fabExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding hides the info block and sets the map's height to the scroll view's
                // current height, so the map fills the visible area.
                fabExpand.setVisibility(View.INVISIBLE);
                relInfo.setVisibility(View.GONE);

                // This is where you set the height
                relSmallMap.getLayoutParams().height = mainScrollView.getHeight();
                fabLess.setVisibility(View.VISIBLE);
            }
        });

        fabLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabExpand.setVisibility(View.VISIBLE);
                fabLess.setVisibility(View.INVISIBLE);
                relInfo.setVisibility(View.VISIBLE);

                // Converts 200 dp to pixels, rounding half up. At density 2.625, 200 * 2.625 + 0.5
                // = 525.5, which truncates to 525.
                int pixels = (int) (200 * scale + 0.5f);
                relSmallMap.getLayoutParams().height = pixels;
            }
        });


        // The ROUTE extra must be present; if it is missing, route is null and the setText calls
        // below throw.
        route = (RouteInfo) getIntent().getSerializableExtra("ROUTE");

        final TextView id = (TextView) findViewById(R.id.textViewID);
        TextView name = (TextView) findViewById(R.id.textViewComment);
        TextView distance = (TextView) findViewById(R.id.textViewDistance);
        final TextView duration = (TextView) findViewById(R.id.textViewDuration);
        TextView location = (TextView) findViewById(R.id.textViewLocation);
        TextView createdBy = (TextView) findViewById(R.id.textViewCreated);
        TextView rating = (TextView) findViewById(R.id.textViewRating);

        id.setText(route.getId());
        name.setText(route.getName());
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        // Distance arrives as a string in metres and is shown in km with at most two decimals,
        // rounded up. For example, "1234" gives 1.234, shown as 1.24 km.
        distance.setText(df.format((Double.parseDouble(route.getDistance()) / 1000)) + " km");
        // Duration arrives as a string in milliseconds and is shown in whole minutes, rounded half
        // up. For example, "150000" gives 2.5, shown as 3 min.
        duration.setText((Math.round(Double.parseDouble(route.getDuration()) / 60000)) + " min");
        location.setText(route.getLocation());
        createdBy.setText(route.getCreatedBy());
        rating.setText(route.getRating());


        // The task keeps its own reference to the route. The execute argument is not used.
        coordinateTask = new CoordinateTask(route);
        coordinateTask.execute("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Asynchronous task that loads coordinates and draw polyline
     */
    public class CoordinateTask extends AsyncTask<String, Void, String> {

        private RouteInfo route;
        /**
         * Collects points in reply order. Each task instance starts with an empty list.
         */
        List<Coordinates> list = new LinkedList<>();

        CoordinateTask(RouteInfo route) {
            this.route = route;
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends {"id": route id} to "gpx". Any exception is logged and the result is null.
            String response = "";
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", route.getId());
                response = Authentication.getInstance().performJson(jsonObject, "gpx");
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared before either branch runs, so the field no longer refers to a finished task.
            coordinateTask = null;

            if (result == null) {
                CharSequence text = getResources().getString(R.string.message_server_error);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
            } else {

                JsonParser jsonParser = new JsonParser();
                try {
                    // Expects an array of objects that each have lat and lon. A reply that is not
                    // an array throws IllegalStateException, which is caught, and the empty list
                    // then leads to the no-file message.
                    JsonArray jsonArray = jsonParser.parse(result).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject obj = jsonArray.get(i).getAsJsonObject();
                        Coordinates coordinates = new Coordinates(obj.get("lat").getAsString(), obj.get("lon").getAsString());
                        list.add(coordinates);
                    }
                } catch (IllegalStateException e) {
                }

                // When points exist, the map is cleared, the first point gets a marker, and the
                // camera zooms to it at 14.5. Every point is then joined in order as a 10 px blue
                // geodesic line.
                if (!list.isEmpty()) {
                    map.clear();
                    MarkerOptions marker = new MarkerOptions().position(
                            new LatLng(Double.valueOf(list.get(0).getLat()), Double.valueOf(list.get(0).getLon())));
                    map.addMarker(marker);

                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(list.get(0)
                            .getLat()), Double.valueOf(list.get(0).getLon())), 14.5f));

                    PolylineOptions rectOptions = new PolylineOptions()
                            .width(10)
                            .color(Color.BLUE)
                            .geodesic(true);

                    for (int z = 0; z < list.size(); z++) {
                        // Each coordinate is parsed again from its stored string, and
                        // Double.valueOf throws if a string is not a number.
                        LatLng point = new LatLng(Double.valueOf(list.get(z).getLat()), Double.valueOf(list.get(z).getLon()));
                        rectOptions.add(point);
                    }

                    map.addPolyline(rectOptions);
                } else {
                    // Reached both for an empty array and for a reply that was not an array.
                    CharSequence text = getResources().getString(R.string.message_no_gpx_file);
                    Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling clears the field just as onPostExecute does, so the field no longer
            // refers to a finished task.
            coordinateTask = null;
        }
    }

    /**
     * Returns the one shared listener so a LocationManager can be given it to register or remove.
     */
    public static LocationListener getLocListener(){
        return locListener;
    }


}
