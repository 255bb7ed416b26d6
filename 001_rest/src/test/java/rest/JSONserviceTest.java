/*
 * Exercises the running service end to end over HTTP. Helpers register a user under a unique name,
 * log it in to get its numeric id, add a two-point route for that id, and read routes back by the
 * user's name. Most tests chain these helpers in that order, because adding a route needs the id
 * from login, and the route's own id is available only from the routes list. A reply is either a
 * JSON object whose "result" word reports status and errors, or a JSON array for lists. One test
 * calls the service class inside this JVM instead of over HTTP, and another reads the users table
 * directly.
 */
package rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Scanner;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

/**
 * Real requests to the service that the build starts in Jetty from web.xml, over MariaDB.
 */
public class JSONserviceTest
{
	/**
	 * The "service.url" system property can point the tests at another host. Paths are resolved
	 * against this base, so it must end with a slash.
	 */
	private static final String BASE = System.getProperty("service.url", "http://localhost:8080/json/");

	/**
	 * Sends a GET when body is null and a POST with a JSON content type otherwise, because
	 * enabling output switches HttpURLConnection to POST. It returns the whole reply body, and an
	 * error status makes getInputStream throw.
	 */
	static String call(String path, String body) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(BASE), path).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getInputStream();
		// The "\A" delimiter matches only at the start of input, so a single next() returns the
		// entire stream.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		// An empty body has no token, so it maps to "" instead of failing.
		String reply = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return reply;
	}

	static String result(String path, String body) throws Exception
	{
		// Works only for replies that are JSON objects. Calls that return arrays, such as routes
		// with results, must go through call and be parsed as a JSONArray.
		return new JSONObject(call(path, body)).getString("result");
	}

	/** Registers a new user and returns its name; the e-mail is name@test and the password "pw". */
	static String newUser() throws Exception
	{
		// nanoTime makes the name unique on each run, so register answers "success" and not
		// "exist".
		String name = "u" + System.nanoTime();
		assertEquals("success", result("register", user(name, name + "@test", "pw")));
		return name;
	}

	static String user(String username, String email, String password) throws Exception
	{
		return new JSONObject().put("username", username).put("email", email).put("password", password).toString();
	}

	static int login(String name) throws Exception
	{
		// The e-mail is passed as null because login matches on name and password.
		JSONObject reply = new JSONObject(call("login", user(name, null, "pw")));
		assertEquals("success", reply.getString("result"));
		// The service sends the id as a string, so it is parsed here. registeredUserLogsIn expects
		// a value above 0.
		return Integer.parseInt(reply.getString("id"));
	}

	static String addRoute(String routeName, String city, int userId) throws Exception
	{
		// Two fixed points that addedRouteIsListedWithItsPoints reads back by position.
		JSONArray coordinates = new JSONArray()
				.put(new JSONObject().put("lat", "49.19").put("lon", "16.6"))
				.put(new JSONObject().put("lat", "49.2").put("lon", "16.61"));
		return result("addRoute", new JSONObject().put("name", routeName).put("distance", "1234.5")
				.put("duration", "600000").put("country", "Czech Republic").put("city", city)
				.put("createdBy", String.valueOf(userId)).put("isPublic", "1")
				.put("coordinates", coordinates).toString());
	}

	/** The routes of one user, as routes lists them. */
	static JSONArray routesOf(String name) throws Exception
	{
		// The request body is the bare user name, not JSON. Each test's user is new and adds one
		// route, so index 0 is that route.
		return new JSONArray(call("routes", name));
	}

	@Test
	public void helloEchoesEmailAndPassword() throws Exception
	{
		// The query's e-mail and password are echoed back in one line.
		assertEquals("email: a@b password: secret", call("../hello/login?email=a@b&password=secret", null));
		// the echo is plain text, whatever the client accepts, so no browser runs what it echoes
		URL hello = new URL(new URL(BASE), "../hello/login?email=a@b&password=secret");
		assertEquals("text/plain", hello.openConnection().getContentType());
	}

	@Test
	public void registeredUserLogsIn() throws Exception
	{
		String name = newUser();
		assertTrue(login(name) > 0);

		// the database keeps no password as it was sent
		try (Connection db = DriverManager.getConnection(System.getProperty("db.url"), "dbuser", "CHANGE_ME")) {
			// Reads the stored value for the new user, whose name is unique to this run.
			PreparedStatement query = db.prepareStatement("select password from users where username=?");
			query.setString(1, name);
			ResultSet rs = query.executeQuery();
			assertTrue(rs.next());
			// Checks only that the stored value is not the plain "pw" that register received.
			assertNotEquals("pw", rs.getString(1));
		}
	}

	@Test
	public void unreachableDatabaseFailsTheCallWithItsCause() throws Exception
	{
		// this JVM's service classes, not the running service, talk to a port where no database is
		System.setProperty("walkwithdog.db.url", "jdbc:mysql://localhost:1/walkwithdog");
		try {
			// A fresh User has id 0. The call reaches the database, and the failed connection must
			// surface as an IllegalStateException that keeps the SQLException as its cause. Every
			// other test here goes over HTTP, so the property set above does not affect them.
			new JSONservice().acc(new User());
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
	}

	@Test
	public void accReturnsTheUser() throws Exception
	{
		String name = newUser();
		// acc takes a JSON object holding only the id returned by login.
		JSONObject acc = new JSONObject(call("acc", "{\"id\":" + login(name) + "}"));
		assertEquals(name, acc.getString("username"));
		assertEquals(name + "@test", acc.getString("email"));
		// The registration time is expected to start with a date in year-month-day form followed
		// by a space.
		assertTrue(acc.getString("registered").matches("\\d{4}-\\d\\d-\\d\\d .*"));
	}

	@Test
	public void searchListsTheCitiesOfACountry() throws Exception
	{
		JSONArray cities = new JSONArray(call("search", "Czech Republic"));
		// The service's order is checked: Prague first, then Brno.
		assertEquals("Prague", cities.getString(0));
		assertEquals("Brno", cities.getString(1));
	}

	@Test
	public void addedRouteIsListedWithItsPoints() throws Exception
	{
		String name = newUser();
		assertEquals("success", addRoute("park", "Brno", login(name)));

		JSONObject route = routesOf(name).getJSONObject(0);
		assertEquals("park", route.getString("name"));
		assertEquals("1234.5", route.getString("distance"));
		assertEquals("600000", route.getString("duration"));
		// The routes call joins country and city with a slash.
		assertEquals("Czech Republic/Brno", route.getString("location"));
		assertEquals(name, route.getString("createdBy"));

		// "all" lists routes from every user, so the new route is searched for by id rather than
		// by position.
		JSONArray all = new JSONArray(call("routes", "all"));
		boolean listed = false;
		for (int i = 0; i < all.length(); i++) {
			// The loop uses |= so it keeps scanning, and listed becomes true if any id matches.
			listed |= all.getJSONObject(i).getString("id").equals(route.getString("id"));
		}
		assertTrue(listed);

		// gpx takes the route id as a JSON string.
		JSONArray points = new JSONArray(call("gpx", "{\"id\":\"" + route.getString("id") + "\"}"));
		assertEquals(2, points.length());
		assertEquals("49.19", points.getJSONObject(0).getString("lat"));
		assertEquals("16.61", points.getJSONObject(1).getString("lon"));
	}

	@Test
	public void reviewsShowAsCommentsAndRating() throws Exception
	{
		String name = newUser();
		addRoute("reviewed", "Prague", login(name));
		String id = routesOf(name).getJSONObject(0).getString("id");
		// A template with three slots for comment, rating and added_by. The route id is fixed into
		// the template.
		String review = "{\"comment\":\"%s\",\"rating\":\"%s\",\"id\":\"" + id + "\",\"added_by\":\"%s\"}";

		assertEquals("success", result("review", String.format(review, "nice", "4.0", "ann")));
		assertEquals("success", result("review", String.format(review, "ok", "3.0", "joe")));

		JSONArray comments = new JSONArray(call("comments", "{\"id\":\"" + id + "\"}"));
		assertEquals(2, comments.length());
		assertEquals("nice", comments.getJSONObject(0).getString("comment"));
		// Comments come back in the order they were added, so joe's review is second.
		assertEquals("joe", comments.getJSONObject(1).getString("added_by"));
		// The route's rating is the average of the reviews: (4.0 + 3.0) / 2 = 3.5, returned as
		// text.
		assertEquals("3.5", routesOf(name).getJSONObject(0).getString("rating"));
	}

	@Test
	public void errorsOfLoginRegisterAndAcc() throws Exception
	{
		String name = newUser();
		assertEquals("error", result("login", user(name, null, "wrong")));
		// A taken name with a new e-mail is refused as "exist", and the next line shows that a
		// taken e-mail with a new name is refused too.
		assertEquals("exist", result("register", user(name, "other" + name + "@test", "pw")));
		assertEquals("exist", result("register", user("other" + name, name + "@test", "pw")));
		// An id that matches no user gives "error", not an empty account.
		assertEquals("error", result("acc", "{\"id\":-1}"));
	}

	@Test
	public void errorsOfRoutesGpxAndComments() throws Exception
	{
		// A name with no routes gets an object whose result is "No routes", not an empty array.
		assertEquals("No routes", result("routes", "nobody" + System.nanoTime()));
		assertEquals("Wrong route id", result("gpx", "{\"id\":\"-1\"}"));

		String name = newUser();
		addRoute("quiet", "Ostrava", login(name));
		String id = routesOf(name).getJSONObject(0).getString("id");
		// A route with no reviews gets the object "empty" instead of an empty array, and its
		// rating reads "0.0".
		assertEquals("empty", result("comments", "{\"id\":\"" + id + "\"}"));
		assertEquals("0.0", routesOf(name).getJSONObject(0).getString("rating"));
	}

	@Test
	public void unknownCityIsAddedToTheCountry() throws Exception
	{
		String name = newUser();
		// A city name not yet in the list, made unique by nanoTime.
		String city = "Town" + System.nanoTime();
		assertEquals("success", addRoute("new town", city, login(name)));

		assertEquals("Czech Republic/" + city, routesOf(name).getJSONObject(0).getString("location"));
		JSONArray cities = new JSONArray(call("search", "Czech Republic"));
		// The new city is appended to the end of its country's list.
		assertEquals(city, cities.getString(cities.length() - 1));
	}
}
