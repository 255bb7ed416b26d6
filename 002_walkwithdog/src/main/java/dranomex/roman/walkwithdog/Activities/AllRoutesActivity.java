/*
 * Shows a list of routes in a RecyclerView in one of two modes, chosen by the "SHOW" string. The
 * mode comes from the intent extras on first creation and from the saved state on re-creation. In
 * "upload" mode, onCreate reads the locally saved routes file line by line and hands the rows and
 * their full JSON objects to the UploadAdapter singleton. Any other mode starts GetRoutesTask,
 * which fetches routes from the server off the main thread, parses them into RouteInfo objects in
 * onPostExecute and gives them to the RouteAdapter singleton. The static context, toolbar and
 * fragment manager are set in onCreate and returned by static getters, so they hold the values of
 * the most recently created instance.
 */
package dranomex.roman.walkwithdog.Activities;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Dialogs.SearchDialog;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.RecycleAdapters.RouteAdapter;
import dranomex.roman.walkwithdog.RecycleAdapters.UploadAdapter;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * Dynamic activity which shows recycle view with routes. Routes are either loaded from the server or read from the saved routes to upload.
 */
public class AllRoutesActivity extends AppCompatActivity {

    /**
     * Application context of the most recently created instance, set at the start of onCreate.
     */
    public static Context context;
    /**
     * Fetch task in progress, or null when none is running; onPostExecute and onCancelled reset
     * it.
     */
    private GetRoutesTask routesTask = null;
    /**
     * Mode read from "SHOW": "upload" selects the saved file, "all" also sets the all-routes
     * title, and any value other than "upload" is sent as the first argument of the server
     * request.
     */
    private static String show = null;
    /**
     * Set in onCreate and returned by getToolbar(); null until an instance has been created.
     */
    private static Toolbar toolbar;
    /**
     * Set in onCreate and returned by getFManager(); null until an instance has been created.
     */
    private static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.activity_all_routes);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fragmentManager = getFragmentManager();

        FloatingActionButton fabSearch = (FloatingActionButton) findViewById(R.id.fabSearch);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching needs the server, so when offline a toast replaces the dialog.
                if(!Utility.getInstance().isOnline(MainActivity.getCm())){
                    CharSequence text = AllRoutesActivity.this.getResources().getString(R.string.message_no_internet);
                    Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    SearchDialog searchDialog = new SearchDialog();
                    searchDialog.show(AllRoutesActivity.this.getFragmentManager(), "");
                }

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On re-creation the bundle written by onSaveInstanceState wins over the intent, so the
        // mode survives a configuration change.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                show = null;
            } else {
                show = extras.getString("SHOW");
            }
        } else {
            show = savedInstanceState.getString("SHOW");
        }

        if (show.equals("all")) {
            setTitle(getResources().getString(R.string.title_activity_all_routes));
        }
        // Server-backed modes fill the list later, in GetRoutesTask.onPostExecute.
        if (!show.equals("upload")){
            routesTask = new GetRoutesTask();
            routesTask.execute("");
        }else{
            setTitle(getResources().getString(R.string.title_activity_routes_to_upload));
            fabSearch.setVisibility(View.INVISIBLE);
            RecyclerView recList = (RecyclerView) findViewById(R.id.cardList);
            recList.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recList.setLayoutManager(llm);

            // Both lists are filled in step, so entry i of each comes from the same file line.
            List<RouteInfo> list = new LinkedList<>();
            List<JsonObject> objects = new LinkedList<>();
            try {
                // Each line of "savedRoutes" in app-private storage is one JSON object with name,
                // distance, country and city; the location is shown as "country/city", so country
                // "CZ" and city "Brno" give "CZ/Brno".
                FileInputStream fis = MainActivity.context.openFileInput("savedRoutes");
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line;

                JsonParser parser = new JsonParser();
                while ((line = bufferedReader.readLine()) != null) {
                    JsonObject obj = parser.parse(line).getAsJsonObject();
                    RouteInfo ri= new RouteInfo();
                    ri.setName(obj.get("name").getAsString());
                    ri.setDistance(obj.get("distance").getAsString());
                    ri.setLocation(obj.get("country").getAsString()+"/"+obj.get("city").getAsString());
                    list.add(ri);
                    objects.add(obj);
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The adapter is a shared singleton, so its data is replaced on every visit to this
            // mode.
            UploadAdapter.getInstance().setRouteList(list);
            UploadAdapter.getInstance().setAll(objects);
            recList.setAdapter(UploadAdapter.getInstance());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep the selected route list when the activity is recreated.
        outState.putString("SHOW", show);
    }

    /**
     * Loads routes for the current mode from the server and shows them; a new task is created for
     * each fetch.
     */
    public class GetRoutesTask extends AsyncTask<String, Void, String> {
        /**
         * Filled by onPostExecute and then handed to RouteAdapter.
         */
        private List<RouteInfo> routeList = new LinkedList<RouteInfo>();

        GetRoutesTask() {

        }

        public List<RouteInfo> getRouteList() {
            return routeList;
        }

        public void setRouteList(List<RouteInfo> routeList) {
            this.routeList = routeList;
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {

                // Runs on the background thread; sends the mode string to the "routes" request and
                // returns the raw response text.
                result = Authentication.getInstance().performString(show, "routes");

            } catch (Exception e) {
                e.printStackTrace();
                // A failure is returned as null, which shows the server error.
                result= null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared first so the field again means no fetch is in progress.
            routesTask = null;
            if(success == null){
                CharSequence text = AllRoutesActivity.this.getResources().getString(R.string.message_server_error);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
            }else {
                JsonParser parser = new JsonParser();
                try {
                    // If the server answers with a JSON object instead of an array, getAsJsonArray
                    // throws IllegalStateException and the catch shows that object's "result" text
                    // as a toast.
                    JsonArray jsonArray = parser.parse(success).getAsJsonArray();
                    if (jsonArray.isJsonArray()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject object = jsonArray.get(i).getAsJsonObject();
                            RouteInfo route = new RouteInfo();
                            route.setId(object.get("id").getAsString());
                            route.setName(object.get("name").getAsString());
                            route.setDistance(object.get("distance").getAsString());
                            route.setLocation(object.get("location").getAsString());
                            route.setDuration(object.get("duration").getAsString());
                            route.setIsPublic(object.get("isPublic").getAsString());
                            route.setCreatedBy(object.get("createdBy").getAsString());
                            // Rounds the rating to two decimals, e.g. "3.456" becomes 345.6, is
                            // rounded to 346 and divided to give 3.46.
                            double rating = Math.round(Double.valueOf(object.get("rating").getAsString()) * 100d) / 100d;
                            route.setRating(String.valueOf(rating));
                            routeList.add(route);
                        }
                    }
                }catch (IllegalStateException e){
                    JsonObject object= parser.parse(success).getAsJsonObject();
                    CharSequence text = object.get("result").getAsString();
                    Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                    toast.show();
                }

                // Reached after an error object too; the adapter then gets an empty list or the
                // routes parsed so far.
                RecyclerView recList = (RecyclerView) findViewById(R.id.cardList);
                recList.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(AllRoutesActivity.this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                recList.setLayoutManager(llm);
                RouteAdapter.getInstance().setRouteList(routeList);
                recList.setAdapter(RouteAdapter.getInstance());
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference when the task is cancelled, so a later fetch is not blocked.
            routesTask = null;
        }
    }

    /**
     * Returns the toolbar of the last created instance, or null before any onCreate.
     */
    public static Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns the fragment manager of the last created instance, or null before any onCreate.
     */
    public static FragmentManager getFManager() {
        return fragmentManager;
    }
}
