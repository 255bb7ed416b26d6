/*
 * Holds one route as the routes call lists it, with every field kept as text. The tests read these
 * fields back by name, so a renamed field changes the reply the app receives.
 */
package rest;

// A route row of the routes list; the gpx and comments requests carry only its id
public class Route
{
	private String id;
	private String name;
	private String distance;
	private String duration;
	private String isPublic;
	private String createdBy;
	/**
	 * Country and city joined by a slash: for country "Czech Republic" and city "Brno" the tests
	 * expect "Czech Republic/Brno".
	 */
	private String location;
	/**
	 * The average of the route's reviews, as text: reviews of 4.0 and 3.0 give "3.5", and a route
	 * with no review gives "0.0".
	 */
	private String rating;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String isPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}
