/*
 * Every request goes through read, which records the connection, sets the Referer header and
 * collects the body. Failures come back as text, so a caller can tell an error from a body only by
 * its content. The connection field is overwritten by each request, so closeConnect reaches only
 * the most recent one.
 */
package ralveno.trainlivestatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app's HTTP helper: a GET with a Referer header that returns the body, or, on any failure,
 * the exception's text (a 404 gives "java.io.FileNotFoundException: ...").
 */
public class cls_Main {
    private HttpURLConnection connection;

    /**
     * Sends url with the query string params added after '&'.
     */
    public String funSendGETHTTPS(String url, String params, String referer) {
        // url must already contain '?'. For example, "a?x=1" and "y=2" give "a?x=1&y=2".
        return funSendGETHTTPS(url + "&" + params, referer);
    }

    public String funSendGETHTTPS(String url, String referer) {
        try {
            // For an http URL the cast throws ClassCastException, which is returned as text like
            // any other failure.
            return read((HttpsURLConnection) new URL(url).openConnection(), referer);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String funSendGET(String url, String referer) {
        try {
            return read((HttpURLConnection) new URL(url).openConnection(), referer);
        } catch (Exception e) {
            return e.toString();
        }
    }

    private String read(HttpURLConnection conn, String referer) throws Exception {
        connection = conn;
        conn.setRequestProperty("Referer", referer);
        StringBuilder body = new StringBuilder();
        // The body is decoded as UTF-8 whatever the server declares. readLine drops the original
        // line ends and one '\n' is added per line, so a non-empty body always ends with '\n'.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                body.append(line).append('\n');
            }
        }
        return body.toString();
    }

    /**
     * Drops the connection in progress, if any.
     */
    public void closeConnect() {
        // Copied into a local so that the null check and disconnect see the same object, even if
        // another request replaces the field meanwhile.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
