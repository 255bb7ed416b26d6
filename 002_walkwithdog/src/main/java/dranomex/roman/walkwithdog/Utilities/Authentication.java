package dranomex.roman.walkwithdog.Utilities;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the server's JSON service and returns its replies. The service's address is
 * the "service.url" setting.
 */
public class Authentication {

    private static final String SERVICE_URL =
            System.getProperty("service.url", "http://localhost:8080/json/");

    public static Authentication getInstance() {
        return LazyHolder.INSTANCE;
    }

    private Authentication() {

    }

    /**
     * POSTs the JSON object to the given call, e.g. "login", and returns the reply body, or null
     * when the server can't be reached or answers with an error.
     */
    public String performJson(JsonObject json, String call) {
        return perform(json.toString(), call);
    }

    /**
     * POSTs the bare string to the given call, e.g. "search", and returns the reply body, or null
     * as performJson does.
     */
    public String performString(String string, String call) {
        return perform(string, call);
    }

    private String perform(String body, String call) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE_URL + call).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static class LazyHolder {
        private static final Authentication INSTANCE = new Authentication();
    }
}
