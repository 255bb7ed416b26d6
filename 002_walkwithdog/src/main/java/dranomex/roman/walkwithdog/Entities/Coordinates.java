package dranomex.roman.walkwithdog.Entities;

/**
 * One point of a route as the server sends it: latitude and longitude as text.
 */
public class Coordinates {

    private String lat;
    private String lon;

    public Coordinates(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
