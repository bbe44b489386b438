// Stand-in for the three servers the app calls, which cannot be had here: the enquiry server
// (live status), the trains-between-stations server and the route server. One program on
// 127.0.0.1:80 and :443 tells them apart by the Host header and computes every answer from
// stubs/server/timetable.txt. The JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts
// and trusts its certificate through -Djavax.net.ssl.trustStore=stubs/server/trust.p12.
// Run alone from the project's root, as root: java stubs/server/standin/TrainServers.java
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrainServers {
    /**
     * Monday comes first in both arrays, the same order as the seven characters of a train's run
     * days. DAYS gives the labels stopDays joins. DAY_KEYS gives the JSON keys route writes, one
     * per character.
     */
    static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    static final String[] DAY_KEYS = {"mon", "tue", "wed", "thr", "fri", "sat", "sun"};

    /**
     * arr and dep hold either an "HH:mm" time or text with no colon, which later and runningStatus
     * test for. day is 1 on the train's first day and is used as a day-1 offset.
     */
    static class Stop {
        String code, name, arr, dep, platform;
        int day, distance;
    }

    /**
     * runDays is seven '0'/'1' characters, Monday first. delay is in minutes and is added to every
     * expected time. stops are kept in route order as read from the timetable.
     */
    static class Train {
        String number, name, type, runDays, classes;
        int delay;
        List<Stop> stops = new ArrayList<>();

        /**
         * A linear scan that returns the first match. Callers compare two indexes to tell the
         * direction of travel.
         */
        int indexOf(String code) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).code.equals(code)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Filled by load before the servers start. After that the handler threads only read it. File
     * order sets the order of every answer.
     */
    static final List<Train> trains = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        // The guard is a system property, so a second call in the same JVM returns before trying
        // to bind ports that are already taken. synchronized keeps two callers from both passing
        // the check. The property is set only at the end, so a start that fails partway leaves the
        // guard unset.
        if (System.getProperty("standin.started") != null) {
            return;
        }
        // Loaded first, so the timetable is complete before any request can arrive.
        load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        // One password opens both the PKCS12 store and its key, as kmf.init needs.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "standin".toCharArray();
        try (FileInputStream in = new FileInputStream("stubs/server/standin.p12")) {
            ks.load(in, pass);
        }
        // The JDK's own TLS, whatever provider the test host puts first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        // Null trust managers mean no client certificates are checked. Null randomness means the
        // default source is used.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Its first engine builds the JDK's table of curves, which fails while Robolectric's
        // Conscrypt is the first provider: that table is built with Conscrypt set aside.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        ssl.createSSLEngine();
        // Reinserted at position 1, which makes it the first provider again. When it was absent,
        // there is nothing to restore.
        if (conscrypt != null) {
            Security.insertProviderAt(conscrypt, 1);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Both servers share one handler, which dispatches on Host and path, so every route
        // answers over either scheme.
        http.createContext("/", TrainServers::handle);
        https.createContext("/", TrainServers::handle);
        http.start();
        https.start();
        // Set only after both servers are listening.
        System.setProperty("standin.started", "true");
    }

    /**
     * Each line splits on '|'. A "T" line starts a train: number, name, type, run days, classes,
     * delay. Each "S" line after it adds a stop to the latest train. Any other line is skipped. An
     * "S" line must therefore follow its "T" line.
     */
    static void load() throws Exception {
        Train train = null;
        for (String line : Files.readAllLines(Paths.get("stubs/server/timetable.txt"))) {
            // split drops trailing empty fields, so every field up to the last one read must be
            // non-empty.
            String[] f = line.split("\\|");
            if (f[0].equals("T")) {
                train = new Train();
                train.number = f[1];
                train.name = f[2];
                train.type = f[3];
                train.runDays = f[4];
                train.classes = f[5];
                train.delay = Integer.parseInt(f[6]);
                trains.add(train);
            } else if (f[0].equals("S")) {
                Stop s = new Stop();
                s.code = f[1];
                s.name = f[2];
                s.arr = f[3];
                s.dep = f[4];
                s.day = Integer.parseInt(f[5]);
                s.distance = Integer.parseInt(f[6]);
                s.platform = f[7];
                train.stops.add(s);
            }
        }
    }

    static void handle(HttpExchange ex) {
        try {
            // The port is cut off the Host header, e.g. "erail.in:443" becomes "erail.in".
            String host = ex.getRequestHeaders().getFirst("Host").split(":")[0];
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            // Only the value is URL-decoded, not the key. A pair with no '=' maps to "". A
            // repeated key keeps its last value.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String body = null;
            if (host.equals("enquiry.indianrail.gov.in") && path.equals("/mntes/")) {
                body = "<html><body><a href=\"q?opt=MainMenu&amp;subOpt=lang&amp;lang=hi\">Hindi</a></body></html>";
            } else if (host.equals("enquiry.indianrail.gov.in") && path.equals("/mntes/q")) {
                // Only subOpt=FindStationList gives the station list. Any other value, or none,
                // gives a running status.
                body = "FindStationList".equals(q.get("subOpt")) ? stationList(q) : runningStatus(q);
            } else if (host.equals("erail.in") && path.equals("/rail/getTrains.aspx")) {
                body = trainsBetween(q.get("Station_From"), q.get("Station_To"));
            } else if (host.equals("railenquiry.in") && path.equals("/enquiry/route.php")) {
                // An unknown train number reaches route as null and gets a JSON error.
                body = route(find(q.get("trainno")));
            }
            // Only an unmatched host and path gives 404. Every handler page, including its error
            // texts, goes out with 200. The length is counted in UTF-8 bytes, not characters.
            byte[] out = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /**
     * Returns the first train with that number. A null or unknown number gives null.
     */
    static Train find(String number) {
        for (Train t : trains) {
            if (t.number.equals(number)) {
                return t;
            }
        }
        return null;
    }

    /** The weekdays on which the train is at stop s: its run days moved by the stop's day. */
    static String stopDays(Train t, Stop s) {
        // A run-days string with no '0' runs all seven days.
        if (!t.runDays.contains("0")) {
            return "Daily";
        }
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Weekday i at this stop is weekday i-(day-1) at the start. For example, runDays
            // "1000000" with a stop on day 2: for i=1, the index is (1-1+7)%7=0, which is '1', so
            // the result is "Tue". The %7 and +7 keep the index in 0..6.
            if (t.runDays.charAt((i - (s.day - 1) % 7 + 7) % 7) == '1') {
                days.append(DAYS[i]).append(' ');
            }
        }
        return days.toString().trim();
    }

    static String stationList(Map<String, String> q) {
        Train t = find(q.get("trainNo"));
        if (t == null) {
            return "<html><body><p>Invalid Train No</p></body></html>";
        }
        // Each option value is the code plus "#false". runningStatus cuts this at '#'. The title
        // holds the stop's weekdays.
        StringBuilder html = new StringBuilder("<html><body><select id=\"jStation\"><option value=\"\" title=\"\">Select</option>");
        for (Stop s : t.stops) {
            html.append("<option value=\"").append(s.code).append("#false\" title=\"").append(stopDays(t, s))
                    .append("\">").append(s.name).append("</option>");
        }
        return html.append("</select></body></html>").toString();
    }

    static String later(String time, int minutes) {
        // LocalTime wraps past midnight: "23:50" plus 20 gives "00:10". Text without a colon comes
        // back unchanged.
        return time.contains(":") ? LocalTime.parse(time).plusMinutes(minutes).toString() : time;
    }

    static String runningStatus(Map<String, String> q) {
        Train t = find(q.get("trainNo"));
        // "CODE#false" becomes "CODE". A missing jStation gives "", which matches no stop.
        String code = q.getOrDefault("jStation", "").split("#")[0];
        int index = t == null ? -1 : t.indexOf(code);
        if (index < 0) {
            return "<html><body><p>No running status</p></body></html>";
        }
        Stop at = t.stops.get(index);
        // jDate is the day the train is at the journey station, written as two-digit day, English
        // month abbreviation and four-digit year. Subtracting day-1 gives the date it left its
        // first stop: for a station on day 2, that is the day before. A missing or malformed jDate
        // throws.
        LocalDate start = LocalDate.parse(q.get("jDate"), DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH))
                .minusDays(at.day - 1);
        String last = "Train has not started yet";
        // Stops run in route order, so the last stop whose expected time is before now wins. The
        // comparison uses the host's clock and zone. When no stop has passed, the not-started text
        // stays.
        for (Stop s : t.stops) {
            // The departure time is used when it is a time, otherwise the arrival. One of the two
            // must be "HH:mm", or parse throws.
            String time = s.dep.contains(":") ? s.dep : s.arr;
            LocalDateTime expected = start.plusDays(s.day - 1).atTime(LocalTime.parse(time)).plusMinutes(t.delay);
            if (expected.isBefore(LocalDateTime.now())) {
                last = s.name + " (" + s.code + ") at " + later(time, t.delay);
            }
        }
        // The delay is per train, so the arrival and departure rows share one text.
        String delay = t.delay > 0 ? "Delayed by " + t.delay + " min" : "On Time";
        String[][] rows = {
                {"Train Name", t.number + " " + t.name}, {"Journey Station", at.name + " (" + at.code + ")"},
                {"Journey Date", q.get("jDate")}, {"Scheduled Arrival", at.arr}, {"Expected Arrival", later(at.arr, t.delay)},
                {"Delay Arrival", delay}, {"Scheduled Departure", at.dep}, {"Expected Departure", later(at.dep, t.delay)},
                {"Delay Departure", delay}, {"Exp. Platform No.", at.platform}, {"Last Location", last}};
        // Rows are written in array order as label and value cells.
        StringBuilder html = new StringBuilder("<html><body><table id=\"ResTab\">");
        for (String[] row : rows) {
            html.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /**
     * Returns the first stop with that code across trains in file order. It is used for station
     * names only. An unknown code gives null.
     */
    static Stop stop(String code) {
        for (Train t : trains) {
            int index = t.indexOf(code);
            if (index >= 0) {
                return t.stops.get(index);
            }
        }
        return null;
    }

    static String trainsBetween(String from, String to) {
        Stop f = stop(from), d = stop(to);
        if (f == null || d == null) {
            // When both codes are unknown, only from is named.
            return "~~~~~~~~" + (f == null ? from : to) + " station not found~~~~~~~~";
        }
        // The header is "~fromCode~fromName~toCode~toName". Each train that calls at from and
        // later at to then appends "^" and its record.
        StringBuilder out = new StringBuilder("~" + f.code + "~" + f.name + "~" + d.code + "~" + d.name);
        for (Train t : trains) {
            int i = t.indexOf(from), j = t.indexOf(to);
            // j <= i skips trains running the other way and trains that miss either station.
            if (i < 0 || j <= i) {
                continue;
            }
            Stop a = t.stops.get(i), b = t.stops.get(j), first = t.stops.get(0), end = t.stops.get(t.stops.size() - 1);
            // Departure 22:30 on day 1 and arrival 05:15 on day 2 give 1440+315-1350=405 minutes,
            // shown as "06:45". a.dep and b.arr must be "HH:mm".
            long minutes = (b.day - a.day) * 1440L + LocalTime.parse(b.arr).toSecondOfDay() / 60
                    - LocalTime.parse(a.dep).toSecondOfDay() / 60;
            // All 33 fields are always present, and the unset ones stay empty, so each value keeps
            // its position after the '~' join.
            String[] r = new String[33];
            java.util.Arrays.fill(r, "");
            r[0] = t.number;
            r[1] = t.name;
            r[2] = first.name;
            r[3] = first.code;
            r[4] = end.name;
            r[5] = end.code;
            r[6] = a.name;
            r[7] = a.code;
            r[8] = b.name;
            r[9] = b.code;
            r[10] = a.dep;
            r[11] = b.arr;
            r[12] = String.format("%02d:%02d", minutes / 60, minutes % 60);
            r[13] = t.runDays;
            r[21] = t.classes;
            r[32] = t.type;
            out.append('^').append(String.join("~", r));
        }
        // No '^' means no train matched, and the header is dropped with it.
        return out.indexOf("^") < 0 ? "~~~~~~~~No direct trains found~~~~~~~~" : out.toString();
    }

    static String route(Train t) {
        if (t == null) {
            return "{\"error\":\"Train not found\"}";
        }
        Stop first = t.stops.get(0), end = t.stops.get(t.stops.size() - 1);
        // Values go in without escaping, so timetable text must not contain quotes or backslashes.
        StringBuilder json = new StringBuilder("{\"trainno\":\"" + t.number + "\",\"trainname\":\"" + t.name
                + "\",\"fromname\":\"" + first.name + "\",\"fromcode\":\"" + first.code + "\",\"toname\":\"" + end.name
                + "\",\"tocode\":\"" + end.code + "\",\"stations\":[");
        for (Stop s : t.stops) {
            // Every stop except the first, found by identity, is preceded by a comma. dayno and
            // distance are written as strings.
            json.append(s == first ? "" : ",").append("{\"stcode\":\"").append(s.code).append("\",\"stname\":\"").append(s.name)
                    .append("\",\"arrival\":\"").append(s.arr).append("\",\"departure\":\"").append(s.dep)
                    .append("\",\"dayno\":\"").append(s.day).append("\",\"distance\":\"").append(s.distance).append("\"}");
        }
        json.append("],\"traininfo\":{\"traintype\":\"").append(t.type).append('"');
        // One key per weekday, from "mon" to "sun" via DAY_KEYS. Each value is that day's '0' or
        // '1', so runDays needs at least seven characters.
        for (int i = 0; i < 7; i++) {
            json.append(",\"").append(DAY_KEYS[i]).append("\":\"").append(t.runDays.charAt(i)).append('"');
        }
        return json.append("}}").toString();
    }
}
