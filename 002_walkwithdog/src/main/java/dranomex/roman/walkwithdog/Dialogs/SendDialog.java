/*
 * A dialog for a finished walk route that lets the user upload it to the server, keep it in the
 * local "savedRoutes" file to upload later, or discard it. A new route uses the route, distance
 * and time passed in through the setters with fromMain set to true, and the user types a name and
 * picks a country and city. A stored route is passed in as the JSON object through setObj, and its
 * fields are shown locked. SearchTask fills the city spinner from the server for the chosen
 * country, and SendTask posts the route. The upload list in UploadAdapter and the "savedRoutes"
 * file, which holds one JSON object per line, are kept in step by the OK button and by restore().
 */
package dranomex.roman.walkwithdog.Dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.RecycleAdapters.UploadAdapter;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

public class SendDialog extends DialogFragment {

    /**
     * Set when OK starts an upload and reset to null when that task finishes or is cancelled.
     */
    private SendTask sendTask = null;
    private SearchTask searchTask = null;
    /**
     * The stored route being resent, in the same JSON shape SendTask builds; it stays null for a
     * new route, and then the route is built from the other fields.
     */
    private JsonObject obj;
    /**
     * Points of a new route, filled by copying in setRoute.
     */
    private List<LatLng> route = new LinkedList<>();
    private Spinner spinnerCities;
    private EditText editTextCity;
    private EditText editTextName;
    private String distance;
    /**
     * Sent as the string "duration"; it is not converted here.
     */
    private long time;
    /**
     * True for a freshly recorded route (editable fields, validation, the Later save and the
     * discard warning); false for a stored route being resent.
     */
    private boolean fromMain = false;

    /**
     * Posts a route to the server's "addRoute" action off the UI thread and reports the outcome
     * with a toast.
     */
    public class SendTask extends AsyncTask<String, Void, String> {

        private String country;
        private String city;
        private String name;

        /**
         * Used for a new route; the three values come from the dialog's fields after attemptSend
         * passed.
         */
        SendTask(String country, String city, String name) {
            this.country = country;
            this.city = city;
            this.name = name;
        }

        /**
         * Used for a stored route, where obj already carries country, city and name, so these
         * fields stay null.
         */
        public SendTask(){}

        /**
         * Returns the raw server reply, or null when building or sending throws.
         */
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                // Without a stored object, a JSON object is built from route; each point becomes
                // string values, so LatLng(50.1, 14.4) turns into {"lat":"50.1","lon":"14.4"}.
                if(obj == null) {
                    JsonArray array = new JsonArray();

                    for(int i = 0; i < route.size(); i++) {
                        JsonObject latlon = new JsonObject();
                        latlon.addProperty("lat", String.valueOf(route.get(i).latitude));
                        latlon.addProperty("lon", String.valueOf(route.get(i).longitude));
                        array.add(latlon);
                    }

                    // This local object hides the field, so the field obj stays null after a new
                    // route is sent.
                    JsonObject obj = new JsonObject();

                    obj.addProperty("name", name);
                    obj.addProperty("distance", distance);
                    obj.addProperty("duration", String.valueOf(time));
                    obj.addProperty("country", country);
                    obj.addProperty("city", city);
                    obj.addProperty("createdBy", String.valueOf(User.getInstance().getId()));
                    obj.addProperty("isPublic", "1");
                    obj.add("coordinates", array);

                    result = Authentication.getInstance().performJson(obj, "addRoute");
                }
                else{
                    // A stored route is sent exactly as it was saved.
                    result = Authentication.getInstance().performJson(obj, "addRoute");
                }
            } catch (Exception ex){
                result = null;
                ex.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the UI thread; a null reply or any "result" other than "success" shows an error
         * and calls restore(), which only acts for a stored route.
         */
        @Override
        protected void onPostExecute(String result) {
            sendTask = null;
            if(result == null){
                CharSequence text = MainActivity.context.getResources().getString(R.string.message_server_error);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
                restore();
            }
            else{
                JsonParser parser = new JsonParser();
                // The reply is expected to be a JSON object with a string "result" member.
                JsonObject obj = parser.parse(result).getAsJsonObject();

                if(obj.get("result").getAsString().equals("success")){
                    Toast toast = Toast.makeText(MainActivity.context, MainActivity.context.getResources().getString(R.string.send_dialog_added), Toast.LENGTH_LONG);
                    toast.show();
                }
                else{
                    Toast toast = Toast.makeText(MainActivity.context, MainActivity.context.getResources().getString(R.string.send_dialog_error), Toast.LENGTH_LONG);
                    toast.show();
                    restore();
                }
            }
        }

        /**
         * Clears the reference so a later upload can start.
         */
        @Override
        protected void onCancelled() {
            sendTask = null;
        }
    }

    /**
     * Fetches the city names known to the server for one country and loads them into the city
     * spinner.
     */
    public class SearchTask extends AsyncTask<String, Void, String> {

        private String country;

        SearchTask() {
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                // The country name itself is sent as the payload of the "search" action.
                result = Authentication.getInstance().performString(country,"search");
            } catch (Exception ex){
                result = null;
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            searchTask = null;
            // The dialog may be closed by now, so the app's resources are used, not the fragment's.
            if(result == null){
                CharSequence text = MainActivity.context.getResources().getString(R.string.message_server_error);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
            }
            else{
                JsonParser parser = new JsonParser();
                // The reply is read as a JSON array of plain strings.
                JsonArray array = parser.parse(result).getAsJsonArray();

                List<String> cities = new LinkedList<>();

                for (int i = 0; i < array.size(); i++) {
                    String city = array.get(i).getAsString();
                    cities.add(city);
                }
                // The "other city" entry is always added last, so even an empty reply gives one
                // choice, and choosing it shows the free-text city field.
                cities.add(MainActivity.context.getResources().getString(R.string.message_other_city));

                ArrayAdapter<String> adapterCities = new ArrayAdapter<>(MainActivity.context, R.layout.simple_spinner_item, cities);
                adapterCities.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                // Replacing the adapter again fires the city listener, which hides or shows the
                // text field for the new selection.
                spinnerCities.setAdapter(adapterCities);
            }
        }

        @Override
        protected void onCancelled() {
            searchTask = null;
        }
    }

    /**
     * Builds the form from dialog_send, locks it for a stored route, and wires the two spinners
     * and the three buttons.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View main_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_send, null);
        builder.setMessage(getResources().getString(R.string.send_dialog_message)).setTitle(getResources().getString(R.string.title_dialog_send));
        final Spinner country = (Spinner) main_view.findViewById(R.id.spinnerSendCountry);
        // The country list comes from the country_array resource, and the stored route's country
        // is matched against it by its text.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MainActivity.context, R.array.country_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        country.setAdapter(adapter);

        editTextCity = (EditText)main_view.findViewById(R.id.editTextCity);
        editTextName = (EditText)main_view.findViewById(R.id.editTextName);

        spinnerCities = (Spinner) main_view.findViewById(R.id.spinnerSendCity);

        // For a stored route, the city is shown as text instead of the spinner, and all three
        // inputs are disabled.
        if(obj != null){
            spinnerCities.setVisibility(View.GONE);
            editTextCity.setVisibility(View.VISIBLE);

            editTextCity.setText(obj.get("city").getAsString());
            editTextName.setText(obj.get("name").getAsString());

            // The first country whose text equals the stored one is selected; if none matches, the
            // spinner keeps its first item.
            for(int i = 0; i < adapter.getCount(); i++){
                if(adapter.getItem(i).toString().equals(obj.get("country").getAsString())){
                    country.setSelection(i);
                    break;
                }
            }

            editTextName.setEnabled(false);
            editTextCity.setEnabled(false);
            country.setEnabled(false);
        }

        builder.setView(main_view);

        // Each country selection starts a new SearchTask, so the city spinner always reflects the
        // country last chosen.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                searchTask = new SearchTask();
                searchTask.setCountry(country.getSelectedItem().toString());
                searchTask.execute("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The typed city is needed only when the "other city" entry is chosen; otherwise
                // the spinner's value is used.
                if (spinnerCities.getSelectedItem().toString().equals(getResources().getString(R.string.message_other_city))){
                    editTextCity.setVisibility(View.VISIBLE);
                }
                else {
                    editTextCity.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button buttonOK = (Button)main_view.findViewById(R.id.buttonSendOk);
        Button buttonLater = (Button)main_view.findViewById(R.id.buttonLater);
        Button buttonCancel = (Button)main_view.findViewById(R.id.buttonSendCancel);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing changes: the dialog stays open and the stored list
                // is untouched.
                if(!Utility.getInstance().isOnline(MainActivity.getCm())) {
                    CharSequence text = getResources().getString(R.string.message_no_internet);
                    Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    // Resending a stored route: it is removed from the upload list, the file is
                    // rewritten from what remains, and then it is sent. If sending fails,
                    // restore() puts it back.
                    if(!fromMain){
                        // Removes the first upload-list entry equal to obj and tells the adapter
                        // which position went away.
                        for(int i = 0; i < UploadAdapter.getInstance().getAll().size(); i++){
                            if(UploadAdapter.getInstance().getAll().get(i).equals(obj)){
                                UploadAdapter.getInstance().getAll().remove(i);
                                UploadAdapter.getInstance().updateList(i);
                                break;
                            }
                        }

                        try {
                            String fileName = "savedRoutes";

                            // Opening in MODE_PRIVATE empties the file, and each later entry is
                            // appended; with three entries left, entry 0 rewrites the file and
                            // entries 1 and 2 follow, giving three lines.
                            FileOutputStream outputStream = MainActivity.context.openFileOutput(fileName, Context.MODE_PRIVATE);

                            for (int i = 0; i < UploadAdapter.getInstance().getAll().size(); i++) {
                                if (i != 0) {
                                    outputStream = MainActivity.context.openFileOutput(fileName, Context.MODE_APPEND);
                                }

                                outputStream.write(UploadAdapter.getInstance().getAll().get(i).toString().getBytes());
                                outputStream.write("\n".getBytes());
                                outputStream.close();
                            }
                            // With no entries left, the loop never runs, so the stream that
                            // emptied the file is closed here and the file ends up empty.
                            if (UploadAdapter.getInstance().getAll().isEmpty()) {
                                outputStream.close();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The no-argument task sends obj as stored.
                        sendTask = new SendTask();
                    }
                    else {

                        // A new route is only sent once the name and, when shown, the typed city
                        // are filled in.
                        if (!attemptSend()) {
                            return;
                        }

                        String co = country.getSelectedItem().toString();
                        String ci;
                        // A visible text field means "other city" was chosen, so its text is used;
                        // otherwise the city comes from the spinner.
                        if (editTextCity.getVisibility() == View.VISIBLE) {
                            ci = editTextCity.getText().toString().trim();
                        } else {
                            ci = spinnerCities.getSelectedItem().toString();
                        }
                        String na = editTextName.getText().toString().trim();

                        sendTask = new SendTask(co, ci, na);
                    }

                    // The dialog closes at once, so the task's result handling uses the app
                    // context rather than this fragment.
                    sendTask.execute("");
                    getDialog().cancel();
                }
            }
        });

        // Later saves only a new route; for a stored route it just closes the dialog, and the
        // route stays in the list and the file.
        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromMain){
                    String fileName = "savedRoutes";

                    // An invalid form keeps the dialog open with errors shown.
                    if(!attemptSend()){
                        return;
                    }

                    try {
                        // Builds the same JSON shape as SendTask, so the saved line can later be
                        // resent unchanged through obj.
                        JsonArray array = new JsonArray();

                        for (int i = 0; i < route.size(); i++) {
                            JsonObject latlon = new JsonObject();
                            latlon.addProperty("lat", String.valueOf(route.get(i).latitude));
                            latlon.addProperty("lon", String.valueOf(route.get(i).longitude));
                            array.add(latlon);
                        }

                        JsonObject obj = new JsonObject();

                        obj.addProperty("name", editTextName.getText().toString().trim());
                        obj.addProperty("distance", distance);
                        obj.addProperty("duration", String.valueOf(time));
                        obj.addProperty("country", country.getSelectedItem().toString());

                        if (editTextCity.getVisibility() == View.VISIBLE){
                            obj.addProperty("city", editTextCity.getText().toString().trim());
                        }
                        else {
                            obj.addProperty("city", spinnerCities.getSelectedItem().toString());
                        }

                        obj.addProperty("createdBy", String.valueOf(User.getInstance().getId()));
                        obj.addProperty("isPublic", "1");
                        obj.add("coordinates", array);

                        // Appending adds the route as one new line after any routes already
                        // stored.
                        FileOutputStream outputStream = MainActivity.context.openFileOutput(fileName, Context.MODE_APPEND);

                        outputStream.write(obj.toString().getBytes());
                        outputStream.write("\n".getBytes());
                        outputStream.close();

                        CharSequence text = getResources().getString(R.string.send_dialog_route_saved);
                        Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                // Also reached after a failed write; the failure is only logged and no toast is
                // shown.
                getDialog().cancel();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding a new route asks for confirmation first, because it is not stored
                // anywhere else; a stored route closes directly.
                if(fromMain){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final AlertDialog dialog = builder.setTitle(getResources().getString(R.string.title_dialog_warning)).setMessage(getResources().getString(R.string.message_route_lost))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes closes the send dialog, and No closes only the warning.
                                    getDialog().cancel();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .create();

                    // The buttons exist only once the dialog is shown, so their colour is set in
                    // the show listener.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setTextColor(getResources().getColor(R.color.colorAccent));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    });

                    dialog.show();
                }
                else{
                    getDialog().cancel();
                }
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Marks each empty required field and returns false, or returns true when the form is
     * complete; the city is required only while its text field is visible.
     */
    private boolean attemptSend() {
        // Reset errors.
        editTextCity.setError(null);
        editTextName.setError(null);

        // Store the entered values.
        String name = editTextName.getText().toString().trim();
        String city = editTextCity.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check if the user entered name.
        if (TextUtils.isEmpty(name)) {
            editTextName.setError(getString(R.string.error_field_required));
            focusView = editTextName;
            cancel = true;
        }

        // Check if the user entered city.
        if (editTextCity.getVisibility() == View.VISIBLE) {
            // A hidden city field is not checked, since the spinner then supplies the city.
            if (TextUtils.isEmpty(city)) {
                editTextCity.setError(getString(R.string.error_field_required));
                focusView = editTextCity;
                cancel = true;
            }
        }

        // If both fields are empty, focus goes to the city field, because it is checked last.
        if (cancel) {
            // There was an error; focus the last form field with an error.
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Puts a stored route whose upload failed back at the end of the upload list and the file,
     * which OK removed it from before sending.
     */
    private void restore() {
        // A new route has obj null, so a failed upload of a new route leaves nothing stored.
        if (obj != null) {
            RouteInfo ri = new RouteInfo();
            ri.setName(obj.get("name").getAsString());
            ri.setDistance(obj.get("distance").getAsString());
            // The location is shown as "country/city", for example "Austria/Vienna".
            ri.setLocation(obj.get("country").getAsString() + "/" + obj.get("city").getAsString());
            // The entry goes to the end of the list, and its line is appended to the end of the
            // file, so both keep the same order.
            UploadAdapter.getInstance().add(ri, obj);
            try {
                FileOutputStream outputStream = MainActivity.context.openFileOutput("savedRoutes", Context.MODE_APPEND);
                outputStream.write(obj.toString().getBytes());
                outputStream.write("\n".getBytes());
                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public JsonObject getObj() {
        return obj;
    }

    /**
     * Setting an object switches onCreateDialog and SendTask to the stored-route path, so it must
     * be called before the dialog is created.
     */
    public void setObj(JsonObject obj) {
        this.obj = obj;
    }

    public List<LatLng> getRoute() {
        return route;
    }

    /**
     * Copies the points into this dialog's own list instead of keeping the caller's list.
     */
    public void setRoute(List<LatLng> route) {
        this.route.clear();
        this.route.addAll(route);
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isFromMain() {
        return fromMain;
    }

    /**
     * Must be set before the buttons are pressed; the default false treats the dialog as resending
     * a stored route.
     */
    public void setFromMain(boolean fromMain) {
        this.fromMain = fromMain;
    }
}
