/*
 * Serves POST endpoints under /json for user accounts, walking routes, reviews and city lists;
 * each handler opens its own Connect and runs prepared statements on it. Passwords are stored as
 * salt, colon and PBKDF2 hash, so login reads the stored salt through saltOf and rehashes the
 * supplied password before comparing in SQL. Route points live in text files whose paths sit in
 * the routes table: addRoute writes a file and its row, and gpx reads it back by route id. Every
 * response built here has status 201, reporting outcomes and caught exceptions in a result field
 * or as JSON arrays.
 */
package rest;

import db.Connect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@Path("/json")
public class JSONservice 
{

	/**
	 * Finds the user whose username and stored "salt:hash" both match, rehashing the supplied
	 * password with that user's own salt so the two strings can be compared exactly in SQL.
	 * Answers result success plus the id as a string, or result error when no row yields an id
	 * above zero; SQL and JSON failures come back as their toString in result.
	 */
	@POST
	@Path("/login")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response verifyLogin(User user) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        String username = user.getUsername();
        String password = user.getPassword();
        JSONObject result = new JSONObject();
        
		try{
				String sql = "select user_id from users where username=? AND password=?";
				PreparedStatement preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setString(1, username);
				// For an unknown username saltOf hands back a fresh random salt, so the hash still
				// runs and the query simply finds no row.
				preparedStatement.setString(2, hash(password, saltOf(username, connection)));
				ResultSet rs = preparedStatement.executeQuery();
				// Stays 0 when nothing matches, which the id>0 test below reads as a failed login;
				// with several matching rows the last one's id wins.
				int id = 0;
				while(rs.next())
				{
					id = rs.getInt(1);
				}
				
				connect.closeConnection();
				
				if(id>0)
				{
					return Response.status(201).entity(result.put("result", "success").put("id", String.valueOf(id))).build();				
				}
				else
				{
					return Response.status(201).entity(result.put("result", "error")).build();			
				}
				
			}catch(SQLException e)
			{
				return Response.status(201).entity(result.put("result", e.toString())).build();			
			}catch(JSONException e)
			{
				e.printStackTrace();
				return Response.status(201).entity(result.put("result", e.toString())).build();			
			}
	}
	
	/**
	 * Returns the user_id of the last row with this username, or 0 when there is none; register
	 * calls it to read back the id its insert just created.
	 */
	private int getId(String username, Connection connection) throws SQLException
	{
		int id=0;
		String sql = "select user_id from users where username=?";
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setString(1, username);
		ResultSet rs = preparedStatement.executeQuery();
		
		while(rs.next())
		{
			id=rs.getInt(1);
		}
		
		return id;
	}
	
	// the salt of the user's stored password, or a new one for an unknown user
	private String saltOf(String username, Connection connection) throws SQLException
	{
		// The fresh salt is only the default: each stored password replaces it with the text
		// before its first colon, so a stored "s1:h1" yields "s1".
		String salt=newSalt();
		String sql = "select password from users where username=?";
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setString(1, username);
		ResultSet rs = preparedStatement.executeQuery();
		
		while(rs.next())
		{
			salt=rs.getString(1).split(":")[0];
		}
		
		return salt;
	}
	
	/**
	 * Draws 16 random bytes and renders them as exactly 32 lowercase hex digits: BigInteger(1, …)
	 * reads them as a non-negative number and %032x restores leading zeros, so bytes beginning 00
	 * 0f still give text beginning "000f".
	 */
	private static String newSalt()
	{
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return String.format("%032x", new BigInteger(1, salt));
	}
	
	// passwords are stored as "salt:hash", the hash a salted PBKDF2 of the password the client sends
	private static String hash(String password, String salt)
	{
		try{
			// PBKDF2 with HMAC-SHA256, 600000 iterations and a 256-bit key; the salt enters as the
			// bytes of its hex text, not the decoded random bytes, so login must pass back the
			// identical salt string.
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
					new PBEKeySpec(password.toCharArray(), salt.getBytes(), 600000, 256)).getEncoded();
			// The 32-byte key becomes 64 hex digits, so with a salt from newSalt the stored value
			// is 32 digits, a colon and 64 digits, 97 characters in all.
			return salt + ":" + String.format("%064x", new BigInteger(1, key));
		}catch(GeneralSecurityException e)
		{
			// Rethrown unchecked; the handlers catch only SQLException and JSONException, so this
			// leaves the handler instead of becoming a result field.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Answers result exist when any row shares the username or the email; otherwise it inserts the
	 * user with a freshly salted hash, reads back the new id and gives the user a stats row.
	 */
	@POST
	@Path("/register")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response register(User user) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        String username = user.getUsername();
        String email = user.getEmail();
        String password = user.getPassword();      
        JSONObject result = new JSONObject();
        
        try{				
        		String sql = "select * from users where username=? or email=?";
        		PreparedStatement preparedStatement = connection.prepareStatement(sql);
        		preparedStatement.setString(1, username);
        		preparedStatement.setString(2, email);
        		ResultSet rs = preparedStatement.executeQuery();
        		int rows = 0;
        		
        		while(rs.next()) rows++;
        		
        		if(rows>0)
        		{
        			connect.closeConnection();
        			return Response.status(201).entity(result.put("result", "exist")).build();
        		}
        		
        		sql = "insert into users(email,username,password) values(?,?,?)";
        		preparedStatement = connection.prepareStatement(sql);
        		preparedStatement.setString(1, email);
        		preparedStatement.setString(2, username);
        		// Each registration draws its own salt, so two users with the same password store
        		// different values.
        		preparedStatement.setString(3, hash(password, newSalt()));
        		preparedStatement.executeUpdate();
        		// The id is read back by username because the insert here does not request
        		// generated keys; the stats row below needs it as its foreign key.
        		user.setId(getId(username,connection));
        		
        		// every new user starts with an empty stats row
        		sql = "insert into stats(total_time,total_distance,avg_time,avg_distance,users_user_id) values('0','0','0','0',?)";
        		preparedStatement = connection.prepareStatement(sql);
        		preparedStatement.setInt(1, user.getId());
        		preparedStatement.executeUpdate();
        		connect.closeConnection();
        		
        		return Response.status(201).entity(result.put("result", "success")).build();
        		
        		
			}catch(SQLException e)
			{
				return Response.status(201).entity(result.put("result", e.toString())).build();			
			}catch(JSONException e)
			{
				e.printStackTrace();
				return Response.status(201).entity(result.put("result", e.toString())).build();			
			}
	}
	
	/**
	 * Returns username, email and registered for the user id carried in the body, or result error
	 * when no row has that id.
	 */
	@POST
	@Path("/acc")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response acc(User user) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();

        JSONObject result = new JSONObject();
        int id = user.getId(),rows=0;
        
        try{
			String sql = "select * from users where user_id=?";
	        PreparedStatement preparedStatement = connection.prepareStatement(sql);
	        preparedStatement.setInt(1, id);
	        ResultSet rs = preparedStatement.executeQuery();
	        String username="",email="",registered="";
	        
	        while(rs.next())
	        {
	        	rows++;
	        	// Columns are read by position from select *, 2, 3 and 5, so this depends on the
	        	// users table's column order.
	        	username=rs.getString(2);
	        	email=rs.getString(3);
	        	registered=rs.getString(5);
	        }
	        
	        connect.closeConnection();
	        
	        if(rows>0)
	        {
	        	JSONObject obj = new JSONObject();
	        	obj.put("username", username);
	        	obj.put("email", email);
	        	obj.put("registered", registered);
	        	return Response.status(201).entity(obj).build();
	        }
	        else
	        {
	        	return Response.status(201).entity(result.put("result", "error")).build();
	        }
			}catch(SQLException e){
				return Response.status(201).entity(result.put("result", e.toString())).build();
			}
			catch(JSONException e){
				e.printStackTrace();
				return Response.status(201).entity(result.put("result", e.toString())).build();
			}
	}
	
	/**
	 * Reads the route's coordinates column, which holds a file path, loads that file and answers a
	 * JSON array string of lat/lon objects; an id with no row gives result Wrong route id.
	 */
	@POST
	@Path("/gpx")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response gpx(Route route) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        JSONObject result = new JSONObject();
        
        try{
        	String sql = "select coordinates from routes where route_id=?";
        	PreparedStatement preparedStatement = connection.prepareStatement(sql);
        	preparedStatement.setString(1, route.getId());
        	ResultSet rs = preparedStatement.executeQuery();
        	int rows = 0;
        	String path = "";
        	
        	while(rs.next()) 
        	{
        		rows++;
        		path=rs.getString(1);
        	}
        	
        	connect.closeConnection();
            
            if(rows>0)
            {	
            	// the route file holds one "lat,lon" pair per line
            	List<Coordinates> list = new LinkedList<>();
            	// The path is opened exactly as stored, the same string addRoute wrote into the
            	// coordinates column.
            	BufferedReader in = new BufferedReader(new FileReader(path));
            	String line;
            	
            	while((line=in.readLine())!=null)
            	{
            		// A line "52.1,21.0" gives lat "52.1" and lon "21.0"; a line with no comma,
            		// including an empty one, has no parts[1] and throws an
            		// ArrayIndexOutOfBoundsException that none of the catches below handle.
            		String[] parts = line.split(",");
            		list.add(new Coordinates(parts[0],parts[1]));
            	}
            	
            	in.close();
            	JSONArray array = new JSONArray();
            	
            	for(int i=0; i<list.size(); i++)
            	{
            		JSONObject obj = new JSONObject()
            				.put("lat", list.get(i).getLat())
            				.put("lon", list.get(i).getLon());
            		array.put(obj);
            	}
            	
            	// Serialised to a string here, whereas the search handler hands the JSONArray
            	// object itself to the response.
            	return Response.status(201).entity(array.toString()).build();
                
            }
            else
            {
            	return Response.status(201).entity(result.put("result", "Wrong route id")).build();

            }           
        }
        catch(SQLException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(FileNotFoundException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(IOException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(JSONException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
	}
	
	/**
	 * The raw body is the filter: exactly "all" lists every public route, and any other value is
	 * treated as a username, listing that user's routes whether public or not. Each route carries
	 * a country/city location from CONCAT and its average review rating.
	 */
	@POST
	@Path("/routes")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response routes(String type) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        JSONObject result = new JSONObject();
        
        try{
        	String sql = "";
            
         	if(type.equals("all"))
         	{
         		sql = "SELECT r.route_id, r.name, r.distance, r.duration, r.public, u.username, CONCAT(co.name,'/',c.name) FROM routes r JOIN users u ON r.users_user_id = u.user_id JOIN cities c ON r.cities_city_id = c.city_id JOIN countries co ON c.countries_country_id = co.country_id WHERE r.public = 1";
         	}
        	else
        	{
        		sql = "SELECT r.route_id, r.name, r.distance, r.duration, r.public, u.username, CONCAT(co.name,'/',c.name) FROM routes r JOIN users u ON r.users_user_id = u.user_id JOIN cities c ON r.cities_city_id = c.city_id JOIN countries co ON c.countries_country_id = co.country_id where u.`username` =?";
        	}
         	
         	PreparedStatement preparedStatement = connection.prepareStatement(sql);
         	// Only the per-user query has a placeholder, so binding must follow the same test that
         	// chose the SQL.
         	if(!type.equals("all"))
         	{
         		preparedStatement.setString(1, type);
         	}
        	ResultSet rs = preparedStatement.executeQuery();
        	List<Route> routes = new LinkedList<>();
        	
        	while(rs.next())
        	{
        		Route route = new Route();
        		route.setId(rs.getString(1));
        		route.setName(rs.getString(2));
        		route.setDistance(rs.getString(3));
        		route.setDuration(rs.getString(4));
        		route.setIsPublic(rs.getString(5));
        		route.setCreatedBy(rs.getString(6));
        		route.setLocation(rs.getString(7));
        		routes.add(route);
        	}
        	
        	// average rating of each route from its reviews
        	for(int i=0; i<routes.size(); i++)
        	{
        		// One extra query per route runs on the same open connection, which is closed only
        		// after every rating is computed.
        		sql = "SELECT rating FROM reviews WHERE routes_route_id =?";
        		preparedStatement = connection.prepareStatement(sql);
        		preparedStatement.setString(1, routes.get(i).getId());
        		rs = preparedStatement.executeQuery();
        		// Ratings 4 and 5 give 9/2 = 4.5; a route without reviews keeps 0, because the
        		// rows guard skips 0.0/0, which would be NaN.
        		double score = 0;
        		int rows = 0;
        		
        		while(rs.next())
        		{
        			rows++;
        			score += rs.getDouble(1);
        		}
                        if(rows>0) score /= rows;
                        // Stored as text, so clients receive "4.5" or "0.0" rather than a number.
                        routes.get(i).setRating(String.valueOf(score));                        
        	}
			
			connect.closeConnection();
			
			// An empty list is answered with result No routes, not with an empty array.
			if(!routes.isEmpty())
			{
				JSONArray array = new JSONArray();
				
				for(int i=0; i<routes.size(); i++)
				{
					JSONObject obj = new JSONObject()
							.put("id", routes.get(i).getId())
							.put("name", routes.get(i).getName())
							.put("distance", routes.get(i).getDistance())
							.put("location", routes.get(i).getLocation())
							.put("duration", routes.get(i).getDuration())
							.put("isPublic", routes.get(i).isPublic())
							.put("createdBy", routes.get(i).getCreatedBy())
                                                        .put("rating", routes.get(i).getRating());
					array.put(obj);
				}
				
				return Response.status(201).entity(array.toString()).build();	
			}
			
			else
			{
				return Response.status(201).entity(result.put("result", "No routes")).build();
			}
        }
        catch(SQLException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(JSONException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
	}
	
	/**
	 * Lists the comment and author of every review of the route as a JSON array string, or result
	 * empty when the route has none.
	 */
	@POST
	@Path("/comments")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response comments(Route route) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        JSONObject result = new JSONObject();
        
        try{
        	String sql = "select comment, added_by from reviews where routes_route_id=?";
        	PreparedStatement preparedStatement = connection.prepareStatement(sql);
        	preparedStatement.setString(1, route.getId());
        	ResultSet rs = preparedStatement.executeQuery();
        	int rows = 0;
    		String comment = "", added_by = "";
    		List<Comment> list = new LinkedList<>();
    		
    		while(rs.next())
    		{		
    			rows++;
    			comment=rs.getString(1);
    			added_by =rs.getString(2);
    			list.add(new Comment(comment, added_by));
    		}
    	
    		connect.closeConnection();
    		
    		if(rows>0)
    		{
            	JSONArray array = new JSONArray();
            	
            	for(int i=0; i<list.size(); i++)
            	{
            		JSONObject obj = new JSONObject()
            				.put("comment", list.get(i).getComment())
            				.put("added_by", list.get(i).getAdded_by());
            		array.put(obj);
            	}
            	
            	return Response.status(201).entity(array.toString()).build();
            	
    		}
    		else
            {
            	return Response.status(201).entity(result.put("result", "empty")).build();
            }           
        }
        catch(SQLException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(JSONException e)
        {
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
	}
	
	/**
	 * Inserts a single review and answers result success. The rating stored here is the value the
	 * routes handler averages, and getId carries the route id, not a review id.
	 */
	@POST
	@Path("/review")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response review(Comment comment) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        JSONObject result = new JSONObject();
        
        try{
        	String sql = "INSERT INTO reviews(comment,rating,routes_route_id,added_by) VALUES(?,?,?,?)";
        	PreparedStatement preparedStatement = connection.prepareStatement(sql);
    		preparedStatement.setString(1,comment.getComment());
    		// Rating and route id are bound as strings, leaving their conversion to the database.
    		preparedStatement.setString(2,comment.getRating());
    		preparedStatement.setString(3,comment.getId());
    		preparedStatement.setString(4,comment.getAdded_by());
    		preparedStatement.executeUpdate();
        	connect.closeConnection();
        	return Response.status(201).entity(result.put("result", "success")).build();
        }
        catch(SQLException e)
        {
        	e.printStackTrace();
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
	}
	
	
	/**
	 * Answers the names of every city in the country named by the raw body, as a JSONArray entity;
	 * an unknown country gives an empty array, not an error result.
	 */
	@POST
	@Path("/search")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response countries(String country) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        JSONObject result = new JSONObject();
        
        try{
        	String sql = "SELECT ci.name from cities ci join countries co on co.country_id=ci.countries_country_id WHERE co.name=?";
        	PreparedStatement preparedStatement = connection.prepareStatement(sql);
        	preparedStatement.setString(1,country);
        	ResultSet rs = preparedStatement.executeQuery();
        	JSONArray array = new JSONArray();
    		
    		while(rs.next())
    		{
    			array.put(rs.getString(1));
    		}
    		
    		connect.closeConnection();
    		return Response.status(201).entity(array).build();
        }
        catch(SQLException e)
        {
        	e.printStackTrace();
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
	}
	
	/**
	 * Stores a new route: finds or creates its city, writes its points to a timestamped file under
	 * /home/pi/routes, then inserts a routes row pointing at that file.
	 */
	@POST
	@Path("/addRoute")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response send(Send send) throws JSONException
	{
		Connect connect = new Connect();
        Connection connection = connect.getConnection();
        JSONObject result = new JSONObject();
        
        try{
        	// Country must match exactly and city ignores case, so "Paris" and "paris" resolve to
        	// the same row.
        	String sql = "SELECT ci.city_id, co.country_id FROM cities ci JOIN countries co ON co.country_id=ci.countries_country_id WHERE co.name=? AND lower(ci.name)=lower(?)";
        	PreparedStatement preparedStatement = connection.prepareStatement(sql);
        	preparedStatement.setString(1,send.getCountry());
        	preparedStatement.setString(2, send.getCity());
        	ResultSet rs = preparedStatement.executeQuery();
        	String cityID = "", countryID = "";
        	int rows = 0;
        	
        	while(rs.next())
        	{
        		rows++;
        		cityID = rs.getString(1);
        		countryID = rs.getString(2);
        	}
        	
        	// unknown city: add it to the country first
        	if(rows!=1)
        	{
        		sql = "SELECT country_id FROM countries WHERE name=?";
        		preparedStatement = connection.prepareStatement(sql);
            	preparedStatement.setString(1,send.getCountry());
            	rs = preparedStatement.executeQuery();
            	
            	while(rs.next())
            	{
            		// With several countries of that name the last id wins.
            		countryID = rs.getString(1);
            	}
            	
            	sql = "INSERT INTO cities(name,countries_country_id) VALUES(?,?)";
        		preparedStatement = connection.prepareStatement(sql);
            	preparedStatement.setString(1,send.getCity());
            	preparedStatement.setString(2,countryID);
            	preparedStatement.executeUpdate();
            	
            	// The new city's id is read back by exact name and country id, taking the last
            	// matching row.
            	sql = "SELECT city_id FROM cities WHERE name=? AND countries_country_id=?";
            	preparedStatement = connection.prepareStatement(sql);
            	preparedStatement.setString(1,send.getCity());
            	preparedStatement.setString(2,countryID);
            	rs = preparedStatement.executeQuery();
            	
            	while(rs.next())
            	{
            		cityID = rs.getString(1);
            	}
        	}
        	            
        	// Day, month, year, then hours, minutes and seconds, joined with createdBy to form the
        	// file name.
        	DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
        	Calendar cal = Calendar.getInstance();
        	String date = dateFormat.format(cal.getTime());
                String path = "/home/pi/routes/"+date+"_"+send.getCreatedBy()+".txt";
        	File file = new File(path);
        	// Canonical paths resolve .. and symbolic links, so a createdBy value that would place
        	// the file outside the routes directory ends in IOException and its result text before
        	// anything is written.
        	String routesDir = new File("/home/pi/routes").getCanonicalPath() + File.separator;
        	if (!file.getCanonicalPath().startsWith(routesDir)) {
        		throw new IOException("Invalid route file name");
        	}
			 
		if (!file.exists()) {
			file.createNewFile();
		}
 
		// FileWriter without append mode empties any existing file of that name before writing.
		FileWriter fw = new FileWriter(file.getAbsoluteFile());
		BufferedWriter bw = new BufferedWriter(fw);		
		
		// Each point is written as "lat,lon" with a line break only between points, which is the
		// layout gpx splits on: two points give "a,b", a break, then "c,d", with no trailing
		// break.
		for(int i=0; i<send.getCoordinates().size();i++)
		{
			bw.append(send.getCoordinates().get(i).getLat());
			bw.append(",");
			bw.append(send.getCoordinates().get(i).getLon());
			
			if(i!=send.getCoordinates().size()-1)
				bw.newLine();
		}
		
		bw.close();
        	
                // The coordinates column receives the file path, not the points, and createdBy is
                // stored as the owning user's id.
                sql = "INSERT INTO routes(name,distance,duration,coordinates,public,users_user_id,cities_city_id) VALUES(?,?,?,?,?,?,?)";
        	preparedStatement = connection.prepareStatement(sql);
        	preparedStatement.setString(1,send.getName());
        	preparedStatement.setString(2,send.getDistance());
        	preparedStatement.setString(3,send.getDuration());
        	preparedStatement.setString(4,path);
        	preparedStatement.setString(5,send.getIsPublic());
        	preparedStatement.setString(6,send.getCreatedBy());
        	preparedStatement.setString(7,cityID);
        	preparedStatement.executeUpdate();
        	// The connection is closed only after the file is written and the route row inserted.
        	connect.closeConnection();        	

    		return Response.status(201).entity(result.put("result", "success")).build();

        }
        catch(SQLException e)
        {
        	e.printStackTrace();
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return Response.status(201).entity(result.put("result", e.toString())).build();
        }
	}
}
