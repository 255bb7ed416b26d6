package dranomex.roman.walkwithdog.Dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Activities.AllRoutesActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.RecycleAdapters.RouteAdapter;
import dranomex.roman.walkwithdog.Utilities.Authentication;

// Dialog for searching saved routes
public class SearchDialog extends DialogFragment {

    /**
     * Holds only the most recently started lookup.
     */
    private SearchTask searchTask = null;   // Asynchronous task for sending search strings to server
    /**
     * Kept as a field so SearchTask.onPostExecute can fill it after the server replies.
     */
    private Spinner spinnerCities;          // Spinner for available cities

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builder for DialogFragment
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflater for get view from layout resource
        final View main_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Sets message and title for this dialog from resources
        builder.setMessage(getResources().getString(R.string.search_message))
                .setTitle(getResources().getString(R.string.title_dialog_search));

        // Spinner for selection of country
        final Spinner spinnerCountry = (Spinner) main_view.findViewById(R.id.spinnerSearchCountry);

        // Getting adapter for spinner from resources with predefined country list
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MainActivity.context, R.array.country_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);     // Set layout for items
        spinnerCountry.setAdapter(adapter);

        // After selecting country starts asynchronous task for sending country value to the server and getting available cities for this country
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Android also reports the spinner's initial selection. Cities for the first country
            // therefore load as soon as the dialog is shown.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // An AsyncTask can execute only once, so each selection builds a new task and
                // replaces the field.
                searchTask = new SearchTask();
                searchTask.setCountry(spinnerCountry.getSelectedItem().toString());
                // The argument is ignored; the country reaches the task through setCountry.
                searchTask.execute("");     // Executing asynchronous task
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner for cities list, initializing only
        spinnerCities = (Spinner) main_view.findViewById(R.id.spinnerSearchCity);

        // Checkbox for searching only in my routes
        final CheckBox checkBoxMyRoutes = (CheckBox) main_view.findViewById(R.id.checkBoxMyRoutes);

        // DialogFragment has a view
        builder.setView(main_view);

        // OK button for applying search filters
        Button buttonOK = (Button) main_view.findViewById(R.id.buttonSearchOk);

        // Cancel button for close this dialog
        Button buttonCancel = (Button) main_view.findViewById(R.id.buttonSearchCancel);

        // Setting OK button
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selected country
                String country = spinnerCountry.getSelectedItem().toString();
                // selected city, "null" while the city list hasn't loaded
                String city = String.valueOf(spinnerCities.getSelectedItem());
                // Loaded routes
                List<RouteInfo> all = RouteAdapter.getInstance().getAll();

                // When checked, country and city are ignored and the toolbar title is left
                // unchanged.
                if (checkBoxMyRoutes.isChecked()){  // If checkbox was selected
                    RouteAdapter.getInstance().swap(RouteAdapter.getInstance().getMy());    // Show only logged user routes
                } else {    // Otherwise take only locations who match country/city string and add this to adapter
                    // A fresh list per click, so no earlier filter result is carried over.
                    List<RouteInfo> filtered = new LinkedList<>();
                    for (int i = 0; i < all.size(); i++){
                        // Matching is exact and case-sensitive against "country/city". For
                        // example, country "A" and city "B" match only the location "A/B".
                        if (all.get(i).getLocation().equals(country + "/" + city)){
                            filtered.add(all.get(i));
                        }
                    }
                    // May swap in an empty list when nothing matches.
                    RouteAdapter.getInstance().swap(filtered);
                    // The title is switched only in the filtered branch.
                    AllRoutesActivity.getToolbar().setTitle(getResources().getString(R.string.title_activity_filtered_routes));
                }

                // Close dialog
                getDialog().cancel();
            }
        });

        // Cancel button setting
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        return builder.create();
    }

    // Inner class for performing asynchronous task
    public class SearchTask extends AsyncTask<String, Void, String> {

        private String country;     // Country string to be sent

        // Constructor
        SearchTask(){}

        // Getter for country
        public String getCountry(){
            return this.country;
        }

        // Setter for country
        public void setCountry(String country){
            this.country = country;
        }

        // Thread for async task - performs sending of country value to server and gets response
        @Override
        protected String doInBackground(String... params) {

            String result;
            try {
                // Performing send
                result = Authentication.getInstance().performString(country, "search");

            } catch (Exception e){
                e.printStackTrace();
                // Null, so onPostExecute shows the server error.
                result = null;
            }

            return result;
        }

        // When thread finished, gets available cities and assigns them to the spinner
        @Override
        protected void onPostExecute(String result){
            // Cleared before handling the reply, so the field never points at a finished task.
            searchTask = null;
            // If sending was unsuccessful
            if (result == null) {
                // Create warning message by toast
                CharSequence text = MainActivity.context.getResources().getString(R.string.message_server_error);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(MainActivity.context, text, duration);
                toast.show();
            } else { // Everything passed successfully
                // Parsing result array
                JsonParser parser = new JsonParser();
                // The reply must be a JSON array; each element is read as a string.
                JsonArray resultArray = parser.parse(result).getAsJsonArray();

                // Creating new list for result array strings
                List<String> items = new LinkedList<>();
                for (int i = 0; i < resultArray.size(); i++)
                {
                    // The cities keep the order the server sent them in.
                    String city = resultArray.get(i).getAsString();
                    items.add(city);
                }

                // Sets data source for spinner
                ArrayAdapter<String> adapterCities = new ArrayAdapter<>(MainActivity.context, R.layout.simple_spinner_item, items);   // Create adapter for spinner
                adapterCities.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                // Replaces any earlier city list, so the choices always belong to the last
                // completed lookup.
                spinnerCities.setAdapter(adapterCities);    // Setting adapter for spinner
            }
        }

        // If thread cancelled
        @Override
        protected void onCancelled() {
            // Keeps the field consistent with onPostExecute when the task ends without a result.
            searchTask = null;
        }
    }
}
