/*
 * Covers the trains-between-stations search in TrainBtwStationActivity and its result screen
 * TbsResultActivity against TrainServers. A search from two station fields, or an intent with auto
 * "1" and F/T names, leads to TbsResultActivity with the server's answer in "mess" and the chosen
 * date. Short input and server refusals end in a field error or a dialog. The result screen lists
 * the trains, and tapping one offers either the schedule or the live status.
 */
package ralveno.trainlivestatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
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
public class TrainsBetweenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TrainServers.start();
    }

    /**
     * from and to index R.array.station_codes, so the expected answers depend on that array's
     * order: 0 gives MUMBAI CENTRAL, 1 gives VADODARA JN.
     */
    private TrainBtwStationActivity search(int from, int to) throws Exception {
        TrainBtwStationActivity activity = Robolectric.buildActivity(TrainBtwStationActivity.class).setup().get();
        String[] stations = activity.getResources().getStringArray(R.array.station_codes);
        ((TextView) activity.findViewById(R.id.stnCodeF)).setText(stations[from]);
        ((TextView) activity.findViewById(R.id.stnCodeT)).setText(stations[to]);
        activity.getTrainsBtwStn(null);
        Settle.tasks();
        return activity;
    }

    @Test
    public void searchOpensTheResultWithTheAnswerAndTheDate() throws Exception {
        TrainBtwStationActivity activity = search(0, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TbsResultActivity.class.getName(), next.getComponent().getClassName());
        // The answer starts with "~" followed by the from code, from name, to code and to name,
        // each separated by '~', then '^' before the train records.
        assertTrue(next.getStringExtra("mess").startsWith("~MMCT~MUMBAI CENTRAL~BRC~VADODARA JN^"));
        assertEquals(((TextView) activity.findViewById(R.id.tvDate)).getText().toString(),
                next.getCharSequenceExtra("date").toString());

        // Stations are given as "NAME - CODE" here, and the answer still starts with each code
        // before its name.
        Intent auto = new Intent().putExtra("auto", "1").putExtra("F", "KOTA JN - KOTA").putExtra("T", "NEW DELHI - NDLS");
        activity = Robolectric.buildActivity(TrainBtwStationActivity.class, auto).setup().get();
        // With auto "1" the search runs by itself at startup, with no button call.
        Settle.tasks();
        next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getStringExtra("mess").startsWith("~KOTA~KOTA JN~NDLS~NEW DELHI^"));
    }

    @Test
    public void shortFieldsAndServerRefusalsAreShown() throws Exception {
        TrainBtwStationActivity activity = Robolectric.buildActivity(TrainBtwStationActivity.class).setup().get();
        TextView from = activity.findViewById(R.id.stnCodeF);
        from.setText("M");
        activity.getTrainsBtwStn(null);
        // A one-letter station is refused at the field and no task starts, so currTask stays null.
        assertEquals("Enter valid Station", from.getError().toString());
        assertNull(activity.currTask);

        search(2, 0);
        // A valid pair with no trains between them ends in a dialog, not an empty list.
        assertEquals("No direct trains found", Settle.message());

        activity = Robolectric.buildActivity(TrainBtwStationActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.stnCodeF)).setText("XYZ");
        ((TextView) activity.findViewById(R.id.stnCodeT)).setText("MMCT");
        activity.getTrainsBtwStn(null);
        Settle.tasks();
        // The refusal names the unknown code, and the dialog must not show the raw '~'-separated
        // answer.
        assertTrue(Settle.message().startsWith("XYZ station not found"));
        assertFalse(Settle.message().contains("~"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void resultListsTrainsByDepartureAndOpensScheduleOrLiveStatus() throws Exception {
        Intent answer = shadowOf(search(0, 1)).getNextStartedActivity();
        TbsResultActivity activity = Robolectric.buildActivity(TbsResultActivity.class, answer).setup().get();
        // The header is built from the codes and names at the start of the answer.
        assertEquals("Trains Between Station MUMBAI CENTRAL- MMCT to VADODARA JN- BRC", ((TextView) activity.findViewById(R.id.header)).getText().toString());

        ListView list = activity.findViewById(R.id.TBS_list);
        // The two trains are listed by departure time, the 06:20 train first.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("12009", text(first, R.id.tvtnum));
        // Each class is followed by a space after "- ", so a trailing space remains.
        assertEquals("AHMEDABAD SHATABDI- CC 2S ", text(first, R.id.tvtname));
        // Running days are each followed by a space; a train that runs every day shows "Run Daily"
        // instead.
        assertEquals("Mon Tue Wed Thu Fri Sat ", text(first, R.id.tvtdor));
        assertEquals("06:20", text(first, R.id.tvtdepf));
        assertEquals("04:00", text(first, R.id.tvtjtime));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("MUMBAI RAJDHANI- 1A 2A 3A ", text(second, R.id.tvtname));
        assertEquals("Run Daily", text(second, R.id.tvtdor));

        Class<?>[] screens = {TrainSchaduleActivity.class, LiveTrainMainActivity.class};
        for (int choice = 0; choice < 2; choice++) {
            // A row click opens a chooser: item 0 opens the schedule and item 1 the live status,
            // both given the train number.
            list.performItemClick(first, 0, 0);
            ((AlertDialog) Settle.dialog()).getListView().performItemClick(null, choice, choice);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[choice].getName(), next.getComponent().getClassName());
            assertEquals("12009", next.getStringExtra("mess"));
        }
    }
}
