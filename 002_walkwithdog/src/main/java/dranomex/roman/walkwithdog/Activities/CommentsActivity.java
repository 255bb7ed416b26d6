/*
 * Shows the comments for one route, which is passed as the serializable "ROUTE" extra. onCreate
 * immediately starts CommentTask, which posts the route id as JSON to the "comments" request off
 * the main thread. Its onPostExecute turns the response into Comment objects and shows them
 * through a new CommentAdapter, or shows a toast for no result, a server failure or a result
 * message. The review button opens ReviewDialog for the route, unless the current user created the
 * route or the device is offline.
 */
package dranomex.roman.walkwithdog.Activities;

import android.content.Intent;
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

import java.util.LinkedList;
import java.util.List;

import dranomex.roman.walkwithdog.Dialogs.ReviewDialog;
import dranomex.roman.walkwithdog.Entities.Comment;
import dranomex.roman.walkwithdog.Entities.RouteInfo;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.RecycleAdapters.CommentAdapter;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * Dynamic activity which shows user comments.
 *
 */
public class CommentsActivity extends AppCompatActivity {

    /**
     * Comment fetch in progress, or null once it has finished or been cancelled.
     */
    private CommentTask commentTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Both the task and the click listener dereference this route, so the extra must be
        // present.
        final RouteInfo route = (RouteInfo) intent.getSerializableExtra("ROUTE");

        commentTask = new CommentTask(route);
        commentTask.execute("");

        FloatingActionButton fabReview = (FloatingActionButton) findViewById(R.id.fabReview);
        fabReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The own-route check comes before the connectivity check, so a route's creator
                // gets the can't-comment message even when offline.
                if(route.getCreatedBy().equals(User.getInstance().getUsername())){
                    CharSequence text = CommentsActivity.this.getResources().getString(R.string.message_cant_comment);
                    Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                    toast.show();
                }else if(!Utility.getInstance().isOnline(MainActivity.getCm())){
                    CharSequence text = CommentsActivity.this.getResources().getString(R.string.message_no_internet);
                    Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    ReviewDialog reviewDialog = new ReviewDialog();
                    // Gives the dialog the route id, so the review is tied to this route.
                    reviewDialog.setId(route.getId());
                    reviewDialog.show(CommentsActivity.this.getFragmentManager(), "");
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The up arrow acts like back, returning to whichever activity opened this one.
        onBackPressed();
        return true;
    }

    /**
     * Fetches the comments for one route and builds the list; each instance serves one fetch.
     */
    public class CommentTask extends AsyncTask<String, Void, String> {
        private RouteInfo route;
        private List<Comment> commentList = new LinkedList<Comment>();
        CommentTask(RouteInfo route) {
            this.route=route;
        }

        @Override
        protected String doInBackground(String... params) {
            String result=null;
            try {
                JsonObject json= new JsonObject();
                // Request body is {"id": routeId}.
                json.addProperty("id",route.getId());
                result = Authentication.getInstance().performJson(json, "comments");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes null, which shows the server error.
                result= null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String success) {
            commentTask = null;
            if(success == null){
                CharSequence text = MainActivity.context.getResources().getString(R.string.message_server_error);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
            }else if(success.contains("\"result\":\"empty\"")){
                CharSequence text = MainActivity.context.getResources().getString(R.string.message_no_comments);
                Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                toast.show();
            }else{
                JsonParser parser = new JsonParser();
                try{
                    JsonArray jsonArray = parser.parse(success).getAsJsonArray();
                    if(jsonArray.isJsonArray()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject object = jsonArray.get(i).getAsJsonObject();
                            Comment comment = new Comment();
                            // Entries with empty comment text are skipped, so an array of three
                            // entries with one "" comment gives two rows.
                            if(!object.get("comment").getAsString().isEmpty()) {
                                comment.setComment(object.get("comment").getAsString());
                                comment.setAdded_by(object.get("added_by").getAsString());
                                commentList.add(comment);
                            }
                        }
                    }
                }catch (IllegalStateException e){
                    // Runs when the response is a JSON object rather than an array; its "result"
                    // text is shown as a toast, and the list below stays empty.
                    JsonObject object= parser.parse(success).getAsJsonObject();
                    CharSequence text = object.get("result").getAsString();
                    Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
                    toast.show();
                }

                RecyclerView recList = (RecyclerView) findViewById(R.id.commentsList);
                recList.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(CommentsActivity.this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                recList.setLayoutManager(llm);
                // A new adapter is built for each load instead of reusing a shared one.
                CommentAdapter ca = new CommentAdapter(commentList);
                recList.setAdapter(ca);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference when the task is cancelled.
            commentTask = null;
        }
    }
}
