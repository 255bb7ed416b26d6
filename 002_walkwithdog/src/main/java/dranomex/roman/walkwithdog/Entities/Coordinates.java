package dranomex.roman.walkwithdog.Entities;

/**
 * One point of a route as the server sends it: latitude and longitude as text.
 */
public class Coordinates {

    private String lat;
    private String lot;

    public Coordinates(String lat, String lot) {
        this.lat = lat;
        this.lot = lot;
    }

    public String getLat() {
        return lat;
    }

    public String getLot() {
        return lot;
    }
}
