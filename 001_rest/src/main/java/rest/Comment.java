package rest;

// A review of a route: its comment, rating, the route id and who added it
public class Comment
{
	private String comment;
	private String rating;
	private String id;
	private String added_by;

	public Comment()
	{
	}

	public Comment(String comment, String added_by)
	{
		this.comment = comment;
		this.added_by = added_by;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public String getAdded_by() {
		return added_by;
	}

	public void setAdded_by(String added_by) {
		this.added_by = added_by;
	}
}
