package dranomex.roman.walkwithdog.Fragments;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.R;

/**
 * Class representing Google Map fragment in main activity used for recording routes.
 */

public class FragmentMap extends Fragment implements OnMapReadyCallback {

    /**
     * Static, so every FragmentMap instance shares one map. It stays null until onMapReady, and
     * the listener and drawRoute both need it set first.
     */
    private static GoogleMap mMap;
    private static FragmentManager mfragmentManager;

    /**
     * Static, so one recording flag and one point list are shared across instances and read by
     * other classes through the accessors.
     */
    private static boolean recordRoute = false;
    private static List<LatLng> route = new LinkedList<>();
    /**
     * Running total in metres from Location.distanceTo. It restarts at the first point of each
     * recording.
     */
    private float routeLength = 0;

    public FragmentMap() {
        // Required empty public constructor
    }

    public static List<LatLng> getRoute() {
        return route;
    }

    public static GoogleMap getmMap() {
        return mMap;
    }

    public static void setRecordRoute(boolean recordRoute) {
        FragmentMap.recordRoute = recordRoute;
    }

    public void setMfragmentManager(FragmentManager mfragmentManager) {
        this.mfragmentManager = mfragmentManager;
    }

    /**
     * Location listener to follow new location and change camera position based on that. It is
     * also responsible for drawing the lines (parts of route) to points. Also it is computing length of
     * route and sets textView with it.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location loc) {

            // The camera follows every fix at zoom 16, whether or not a route is being recorded.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(loc.getLatitude(), loc.getLongitude()), 16f));

            if (recordRoute) {
                route.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
                drawRoute(route);
                // A single point has no segment yet, so the length stays 0 until a second fix
                // arrives.
                if (route.size() >= 2) {
                    Location start = new Location("start");
                    start.setLatitude(route.get(route.size()-1).latitude);
                    start.setLongitude(route.get(route.size()-1).longitude);

                    Location end = new Location("end");
                    end.setLatitude(route.get(route.size()-2).latitude);
                    end.setLongitude(route.get(route.size()-2).longitude);

                    // Only the newest segment is added each time, so the list is never re-measured
                    // in full.
                    routeLength += start.distanceTo(end);
                } else {
                    routeLength = 0;
                }
                DecimalFormat df = new DecimalFormat("#.#");
                // CEILING rounds up to one decimal, for example 12.31 m shows as "12.4".
                df.setRoundingMode(RoundingMode.CEILING);
                MainActivity.setTextViewDistance(df.format(Double.parseDouble
                        (String.valueOf(routeLength))));
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}

        @Override
        public void onProviderEnabled(String s) {}

        @Override
        public void onProviderDisabled(String s) {}
    };

    public LocationListener getmLocationListener() {
        return mLocationListener;
    }

    /**
     * Method to draw route on map after every change.
     * @param list given list of LaLng objects.
     */
    public static void drawRoute(List<LatLng> list) {

        // Clearing the map before drawing route.
        mMap.clear();

        // Geodesic segments follow the Earth's curvature instead of straight screen lines.
        PolylineOptions options = new PolylineOptions().width(10).color(Color.BLUE).geodesic(true);
        for (int z = 0; z < list.size(); z++) {
            LatLng point = list.get(z);
            options.add(point);
        }
        mMap.addPolyline(options);
    }

    /**
     * setMfragmentManager must be called before this. The map arrives later through onMapReady,
     * not here.
     */
    public void callMap() {

        SupportMapFragment mapFragment = (SupportMapFragment) mfragmentManager
                .findFragmentById(R.id.fragment_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Setting if user location should be enabled on map.
        // Setting users location button.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }
}
