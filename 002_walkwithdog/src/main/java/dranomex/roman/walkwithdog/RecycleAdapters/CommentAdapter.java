/*
 * Fills a RecyclerView with comment cards. onCreateViewHolder inflates comment_card, and
 * CommentViewHolder finds its two TextViews once per card; onBindViewHolder then copies the author
 * and text of the comment at the row's position into them.
 */
package dranomex.roman.walkwithdog.RecycleAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import dranomex.roman.walkwithdog.Entities.Comment;
import dranomex.roman.walkwithdog.R;

/**
 * Class representing adapter for recycler views that are displaying comments details in
 * RouteDetails activity.
 */

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * This is static, so every CommentAdapter shares the list passed to the latest constructor
     * call; the list is kept by reference, not copied, so later changes to it appear on the next
     * rebind.
     */
    private static List<Comment> commentList;

    public CommentAdapter(List<Comment> commentList) {
        this.commentList = commentList;
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, int i) {

        // The RecyclerView passes a position below getItemCount, so i is always a valid index into
        // commentList.
        final Comment comment = commentList.get(i);
        commentViewHolder.addedBy.setText(comment.getAdded_by());
        commentViewHolder.comment.setText(comment.getComment());
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.comment_card, viewGroup, false);

        return new CommentViewHolder(itemView);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        protected TextView addedBy;
        protected TextView comment;

        public CommentViewHolder(View v) {
            super(v);

            addedBy = (TextView)  v.findViewById(R.id.textViewAddedBy);
            comment =  (TextView) v.findViewById(R.id.textViewComment);
        }
    }
}
