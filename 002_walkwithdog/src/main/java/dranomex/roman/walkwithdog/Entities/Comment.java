/*
 * Carries one review as the comments call lists it, with every field kept as text. rating is one
 * reviewer's own score, such as "4.0", not the route's average.
 */
package dranomex.roman.walkwithdog.Entities;

/**
 * A review of a route: its text, author, rating and the route's id.
 */
public class Comment {

    private String comment;
    private String added_by;
    private String rating;
    /**
     * The id of the reviewed route, not an id of the review itself.
     */
    private String id;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
