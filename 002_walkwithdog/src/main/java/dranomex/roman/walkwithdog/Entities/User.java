package dranomex.roman.walkwithdog.Entities;

/**
 * The logged-in user: the id from the login, the rest loaded from the server's account.
 */
public class User {

    private int id;
    private String username;
    private String email;
    private String registered;

    private User() {
    }

    /**
     * Holder to make this class singleton.
     */
    private static class LazyHolder {
        private static final User INSTANCE = new User();
    }

    public static User getInstance() {
        return LazyHolder.INSTANCE;
    }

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

    public String getRegistered() {
        return registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }
}
