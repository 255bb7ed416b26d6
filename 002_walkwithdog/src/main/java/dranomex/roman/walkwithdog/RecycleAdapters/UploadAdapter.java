/*
 * Lists routes that are waiting to be uploaded, through one shared adapter instance. It keeps two
 * parallel lists: routeList drives the cards, and all holds the JSON object for each route at the
 * same index. A tap checks connectivity, then gives the JSON at the tapped position to a new
 * SendDialog shown on AllRoutesActivity's fragment manager, or shows a toast when offline.
 */
package dranomex.roman.walkwithdog.RecycleAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Activities.AllRoutesActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Dialogs.SendDialog;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * Class representing adapter for recycler views that are displaying routes in AllRoutes activity to
 * upload.
 */

public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.UploadViewHolder> {

    /**
     * Both lists start empty, so the adapter shows zero rows until setRouteList or add fills them.
     */
    private static List<RouteInfo> routeList = new LinkedList<>();
    private static List<JsonObject> all = new LinkedList<>();

    /**
     * Holder to make this class singleton.
     */
    private static class LazyHolder {
        private static final UploadAdapter INSTANCE = new UploadAdapter();
    }

    public static UploadAdapter getInstance() {
        return UploadAdapter.LazyHolder.INSTANCE;
    }

    private UploadAdapter() {
    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }

    @Override
    public void onBindViewHolder(UploadViewHolder uploadViewHolder, int i) {
        final RouteInfo route = routeList.get(i);
        uploadViewHolder.name.setText(route.getName());
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        // This formats the same way as the route list: "2000" shows "2 km", and "1501" becomes
        // 1.501, which rounds up to "1.51 km".
        uploadViewHolder.length.setText(df.format(Double.parseDouble(route.getDistance()) / 1000) +
                " km");
        uploadViewHolder.location.setText(route.getLocation());
    }

    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.route_card, viewGroup, false);

        return new UploadViewHolder(itemView);
    }

    public List<JsonObject> getAll() {
        return all;
    }

    public void setAll(List<JsonObject> all) {
        // The elements are copied, not the reference, so later changes to the caller's list do not
        // reach the adapter. No notify call is made, so the new data shows only on the next
        // refresh.
        this.all.clear();
        this.all.addAll(all);
    }

    public void setRouteList(List<RouteInfo> routeList) {
        // The elements are copied in the same way as in setAll. Routes must come in the same order
        // as the JSON objects given to setAll, because a click pairs them by index.
        this.routeList.clear();
        this.routeList.addAll(routeList);
    }

    public void updateList(int i) {
        // Only the route at i is removed from routeList, which shifts later rows up by one;
        // notifyDataSetChanged then redraws every row.
        routeList.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Adds a route at the end of both lists, keeping them in step.
     */
    public void add(RouteInfo route, JsonObject obj) {
        routeList.add(route);
        all.add(obj);
        notifyDataSetChanged();
    }

    public static class UploadViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected TextView location;
        protected TextView length;
        protected TextView name;

        public UploadViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            location = (TextView) v.findViewById(R.id.textViewLocation);
            length = (TextView) v.findViewById(R.id.textViewRouteLength);
            name = (TextView) v.findViewById(R.id.textViewComment);
        }

        /**
         * Listener that is checking internet connection and based on that it passes the JSON
         * object of the clicked route as a parameter of a new SendDialog.
         * @param v view to open Dialog from.
         */
        @Override
        public void onClick(View v) {

            if (!Utility.getInstance().isOnline(MainActivity.getCm())) {
                CharSequence text = MainActivity.context.getResources()
                        .getString(R.string.message_no_internet);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
            } else {
                // The displayed position is used to index all, so the JSON that is sent matches
                // the tapped card only while both lists hold paired entries at every index.
                JsonObject obj = all.get(getAdapterPosition());
                SendDialog sendDialog = new SendDialog();
                sendDialog.setFromMain(false);
                sendDialog.setObj(obj);
                sendDialog.show(AllRoutesActivity.getFManager(), "");
            }
        }
    }
}
