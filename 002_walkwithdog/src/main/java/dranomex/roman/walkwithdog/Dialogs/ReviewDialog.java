package dranomex.roman.walkwithdog.Dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Entities.Comment;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.Utilities.Authentication;

// Dialog for adding review of chosen route
public class ReviewDialog extends DialogFragment {
    /**
     * Static, so every ReviewDialog shares one value: the last setId call wins, and it stays set
     * after the dialog closes. It must be set before OK is clicked.
     */
    private static String id;
    private ReviewTask reviewTask = null;   // Asynchronous task for sending review to server

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builder for DialogFragment
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflater for get view from layout resource
        final View main_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_review, null);

        // Sets message and title for this dialog from resources
        builder.setMessage(getResources().getString(R.string.review_message))
                .setTitle(getResources().getString(R.string.title_dialog_review));

        // DialogFragment has a view
        builder.setView(main_view);

        // OK button, passes data to sending method
        Button buttonOK = (Button) main_view.findViewById(R.id.buttonReviewOk);

        // Cancel button, close DialogFragment
        Button buttonCancel = (Button) main_view.findViewById(R.id.buttonReviewCancel);

        // Setting OK button listener
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User input of review comment
                final EditText comment = (EditText) main_view.findViewById(R.id.editTextComment);
                // User rating for route
                final RatingBar rating = (RatingBar) main_view.findViewById(R.id.ratingBarRouteReview);

                // Creating and setting object entity for json serialization
                Comment cm = new Comment();
                // The author is read from the User singleton at click time, not when the dialog
                // opens.
                cm.setAdded_by(User.getInstance().getUsername());
                cm.setComment(comment.getText().toString().trim());
                // The float rating is sent as text, e.g. 3.5 stars gives "3.5" and 4 stars gives
                // "4.0".
                cm.setRating(String.valueOf(rating.getRating()));
                // Takes whatever the static id holds at this moment.
                cm.setId(id);
                // Executing asynchronous task for data send
                reviewTask = new ReviewTask(cm);
                // The argument is ignored by doInBackground; the Comment passed to the constructor
                // is the only input.
                reviewTask.execute("");
                // Closing dialog
                getDialog().cancel();
            }
        });

        // Setting Cancel button
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        return builder.create();
    }

    // Method to set id variable used in sending method
    public void setId(String id){
        ReviewDialog.id = id;
    }

    // Inner AsyncTask class for sending data to server
    public class ReviewTask extends AsyncTask<String, Void, String>{
        private Comment comment;

        // Constructor
        ReviewTask(Comment comment){
            this.comment = comment;
        }

        // Thread for performing task
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                // Creating json object from Comment
                JsonObject jsonObject = new JsonObject();
                // All four fields go out as JSON string properties, including the rating.
                jsonObject.addProperty("comment", comment.getComment());
                jsonObject.addProperty("added_by", comment.getAdded_by());
                jsonObject.addProperty("id", comment.getId());
                jsonObject.addProperty("rating", comment.getRating());
                // Sending json object to server
                result = Authentication.getInstance().performJson(jsonObject, "review");

            } catch (Exception e){
                e.printStackTrace();
                // Null, so onPostExecute shows the server error.
                result = null;
            }
            return result;
        }

        // When thread finished
        @Override
        protected void onPostExecute(String result){
            // Cleared first so the finished task is no longer referenced, whichever branch
            // follows.
            reviewTask = null;
            // Reached when performJson returns null or throws.
            if (result == null) {
                // Displaying message if sending fails
                CharSequence text = MainActivity.context.getResources().getString(R.string.message_server_error);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(MainActivity.context, text, duration);
                toast.show();
            } else { // If sending was successful
                // Parsing result
                JsonParser parser = new JsonParser();
                // The reply is read as a JSON object with a string "result" key.
                JsonObject jsonResult = parser.parse(result).getAsJsonObject();
                String status = jsonResult.get("result").getAsString();

                // If status of result is success display toast message
                if (status.equals("success")) {
                    CharSequence text = MainActivity.context.getResources().getString(R.string.review_added);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(MainActivity.context, text, duration);
                    toast.show();
                } else { // Status error
                    CharSequence text = MainActivity.context.getResources().getString(R.string.review_error);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(MainActivity.context, text, duration);
                    toast.show();
                }
            }
        }

        // Set task to null if cancelled
        @Override
        protected void onCancelled() {
            // Keeps the field consistent with onPostExecute when the task ends without a result.
            reviewTask = null;
        }
    }
}
