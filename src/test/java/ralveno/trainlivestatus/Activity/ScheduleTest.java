/*
 * Exercises TrainSchaduleActivity and its entry screen SchaduleActivity against TrainServers. A
 * train number fetches a route, which is shown and stored in the "TSA" preferences under a key.
 * That key later shows the same route from the cache without starting a task. An unknown number
 * ends in a server-busy dialog. The entry screen refuses short numbers and lists the cached keys.
 */
package ralveno.trainlivestatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralveno.trainlivestatus.R;
import standin.TrainServers;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * The key stored for 12951: the number, "- ", then the name. The route data sits under KEY +
     * "_data".
     */
    private static final String KEY = "12951- MUMBAI RAJDHANI";

    @BeforeClass
    public static void startServer() throws Exception {
        TrainServers.start();
    }

    /**
     * Builds the activity with "mess" as its extra and waits for any fetch to finish.
     */
    private TrainSchaduleActivity schedule(String mess) throws Exception {
        TrainSchaduleActivity activity = Robolectric.buildActivity(TrainSchaduleActivity.class,
                new Intent().putExtra("mess", mess)).setup().get();
        Settle.tasks();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Shared by the fetched and the cached runs, so both paths must render the same header and
     * rows.
     */
    private static void assertRoute(TrainSchaduleActivity activity) {
        // Header fields are looked up through the decor view, which holds the whole screen.
        View screen = activity.getWindow().getDecorView();
        assertEquals("12951", text(screen, R.id.tvtnum));
        assertEquals("MUMBAI RAJDHANI", text(screen, R.id.tvtname));
        assertEquals("MUMBAI CENTRAL- MMCT", text(screen, R.id.tvtsrc));
        assertEquals("NEW DELHI- NDLS", text(screen, R.id.tvtdstn));
        assertEquals("RAJ", text(screen, R.id.tvttype));
        // The day labels are exactly as the screen shows them, including "Tu", "Wen" and "Th".
        assertEquals("Mon Tu Wen Th Fri Sat Sun", text(screen, R.id.tvtdor));
        ListView list = activity.findViewById(R.id.stn_list);
        assertEquals(4, list.getAdapter().getCount());
        // Position 2 is the third stop, so its serial is "3": position plus one.
        View row = list.getAdapter().getView(2, null, list);
        String[] expected = {"3", "KOTA JN", "KOTA", "03:15", "03:20", "2", "920"};
        int[] ids = {R.id.tvSr, R.id.tvStnName, R.id.tvStnCode, R.id.tvArr, R.id.tvDep, R.id.tvDay, R.id.tvDistance};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(row, ids[i]));
        }
    }

    @Test
    public void routeIsShownCachedAndShownAgainFromTheCache() throws Exception {
        TrainSchaduleActivity fetched = schedule("12951");
        assertRoute(fetched);
        SharedPreferences tsa = fetched.getSharedPreferences("TSA", 0);
        // After a single fetch the id list holds only this key, with no '^' separator.
        assertEquals(KEY, tsa.getString("id", null));
        assertTrue(tsa.getString(KEY + "_data", "").contains("\"stations\""));

        TrainSchaduleActivity cached = schedule(KEY);
        assertRoute(cached);
        // task stays null when the route comes from the cache, which shows that no request was
        // made.
        assertNull(cached.task);

        schedule("99999");
        // An unknown number gives this dialog rather than an empty route.
        assertEquals("Server Busy. Please retry after some time", Settle.message());
    }

    @Test
    public void entryOpensTheScheduleByNumberOrByRecentKey() throws Exception {
        // Fetching first caches one route; preferences outlive the activity, so the entry screen
        // then lists exactly one key.
        schedule("12951");
        SchaduleActivity entry = Robolectric.buildActivity(SchaduleActivity.class).setup().get();
        EditText number = entry.findViewById(R.id.tvTrno);
        number.setText("1295");
        entry.getSchadule(null);
        assertEquals("Enter Valid 5 digit Train No", number.getError().toString());

        number.setText("12009");
        entry.getSchadule(null);
        // A valid typed number is passed on exactly as typed.
        assertEquals("12009", shadowOf(entry).getNextStartedActivity().getStringExtra("mess"));

        ListView recent = entry.findViewById(R.id.lvRecent);
        assertEquals(1, recent.getAdapter().getCount());
        // Clicking row 0 passes the cached key, not the bare number.
        recent.performItemClick(null, 0, 0);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(TrainSchaduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(KEY, next.getStringExtra("mess"));
    }
}
