/*
 * Carries one route point, with latitude and longitude kept as text, the way the addRoute
 * request's coordinates list sends them.
 */
package rest;

// One point of a route
public class Coordinates
{
	private String lat;
	private String lon;

	public Coordinates()
	{
	}

	public Coordinates(String lat, String lon)
	{
		this.lat = lat;
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
