/*
 * Carries a user in a request. login reads the username and password, register adds the e-mail,
 * and acc needs only the id.
 */
package rest;

// A user as the login, register and acc requests carry it
public class User
{
	/**
	 * A plain int, so a User whose id is never set sends 0.
	 */
	private int id;
	private String username;
	private String email;
	private String password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
