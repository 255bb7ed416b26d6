/*
 * Shows route cards through one shared adapter instance. setRouteList keeps the given list as the
 * displayed list, copies it into all, filters the current user's routes into my, and then displays
 * my; swap switches the displayed rows between these copies. Tapping a card opens
 * RouteDetailsActivity for that route when online, or shows a toast when offline. setRouteList
 * must run before the RecyclerView asks for items, because routeList starts as null.
 */
package dranomex.roman.walkwithdog.RecycleAdapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Activities.RouteDetailsActivity;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * Class representing adapter for recycler views that are displaying routes in AllRoutes activity.
 */

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    /**
     * These are the displayed rows, and this is the caller's own list object, so swap changes that
     * list's contents too.
     */
    private static List<RouteInfo> routeList;
    /**
     * all holds every route and my holds only the user's routes. Both are separate copies filled
     * by setRouteList, so clearing the displayed list in swap never empties them.
     */
    private static List<RouteInfo> all = new LinkedList<>();
    private static List<RouteInfo> my = new LinkedList<>();

    private RouteAdapter() {
    }

    /**
     * Holder to make this class singleton.
     */
    private static class LazyHolder {
        /**
         * This is built the first time getInstance touches LazyHolder, and class initialisation
         * runs only once, so every caller gets the same adapter.
         */
        private static final RouteAdapter INSTANCE = new RouteAdapter();
    }

    public static RouteAdapter getInstance() {
        return RouteAdapter.LazyHolder.INSTANCE;
    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }

    @Override
    public void onBindViewHolder(RouteViewHolder routeViewHolder, int i) {
        final RouteInfo route = routeList.get(i);
        routeViewHolder.name.setText(route.getName());
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        // The distance string is divided by 1000 before " km" is added, so "1234" becomes 1.234,
        // and CEILING rounds it up to two decimals to show "1.24 km".
        routeViewHolder.length.setText(df.format(Double.parseDouble(route.getDistance()) / 1000) +
                " km");
        routeViewHolder.location.setText(route.getLocation());
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.route_card, viewGroup, false);

        return new RouteViewHolder(itemView);
    }

    public List<RouteInfo> getAll() {
        return all;
    }

    public List<RouteInfo> getMy() {
        return my;
    }

    public void setRouteList(List<RouteInfo> routeList) {
        this.routeList = routeList;
        all.clear();
        all.addAll(routeList);

        my.clear();
        for (int i = 0; i < all.size(); ++i) {
            // A route goes into my only if its creator equals the username, and it keeps its order
            // from all; getCreatedBy must not return null here.
            if (all.get(i).getCreatedBy().equals(User.getInstance().getUsername())) {
                my.add(all.get(i));
            }
        }
        getInstance().swap(my);
    }

    public void swap(List<RouteInfo> datas) {
        // The list is cleared and refilled in place instead of being replaced, so it stays the
        // same object; notifyDataSetChanged then rebinds every row.
        routeList.clear();
        routeList.addAll(datas);
        notifyDataSetChanged();
    }

    public static class RouteViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected TextView location;
        protected TextView length;
        protected TextView name;

        public RouteViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            location = (TextView) v.findViewById(R.id.textViewLocation);
            length = (TextView) v.findViewById(R.id.textViewRouteLength);
            name = (TextView) v.findViewById(R.id.textViewComment);
        }

        /**
         * Listener that is checking internet connection and based on that it fills Intent with
         * RouteDetails activity.
         * @param v view to open detailed activity from.
         */
        @Override
        public void onClick(View v) {

            if (!Utility.getInstance().isOnline(MainActivity.getCm())) {
                CharSequence text = MainActivity.context.getResources()
                        .getString(R.string.message_no_internet);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
            } else {
                Intent intent = new Intent(MainActivity.context, RouteDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // getAdapterPosition indexes the list that is displayed now, so the route opened
                // matches the tapped card whether my or all is shown.
                RouteInfo r = routeList.get(getAdapterPosition());
                intent.putExtra("ROUTE", r);
                MainActivity.context.startActivity(intent);
            }
        }
    }
}
