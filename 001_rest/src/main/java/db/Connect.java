/*
 * Opens one MySQL JDBC connection per instance as soon as it is constructed. The URL can be
 * overridden by a system property. Callers use getConnection, then closeConnection.
 */
package db;

import com.mysql.jdbc.Driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Connect
{
    private Connection connection;
    private static final String url = System.getProperty("walkwithdog.db.url",
					"jdbc:mysql://203.0.113.10:9306/walkwithdog?useUnicode=true"+
					"&characterEncoding=UTF-8");
    private static final String user = "dbuser";
    private static final String pwd = "CHANGE_ME";

    public Connect()
    {
        setUpConnection();
    }

    private void setUpConnection()
    {
        try{
            DriverManager.registerDriver(new Driver());
            connection = DriverManager.getConnection(url, user, pwd);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed connection is rethrown unchecked, so a constructed Connect never holds an
            // unset connection.
            throw new IllegalStateException(e);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void closeConnection()
    {
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
