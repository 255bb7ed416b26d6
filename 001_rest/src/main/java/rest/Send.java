/*
 * Carries a route being saved: its name, measures, country, city, author id, public flag and its
 * points in order. The tests post distance "1234.5", duration "600000", isPublic "1" and two
 * points, and then find the route under the author's name.
 */
package rest;

import java.util.List;

// A walked route sent by the app to addRoute; createdBy is the user's id
public class Send
{
	private String name;
	private String distance;
	private String duration;
	private String country;
	private String city;
	/**
	 * The author's numeric id as text, such as "7". This differs from the createdBy that routes
	 * returns, which is the user's name.
	 */
	private String createdBy;
	private String isPublic;
	/**
	 * The points in the order they were sent. gpx returns them in that same order, so the first
	 * point sent is point 0 of the reply.
	 */
	private List<Coordinates> coordinates;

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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public List<Coordinates> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<Coordinates> coordinates) {
		this.coordinates = coordinates;
	}
}
