/*
 * Drives the live-status flow under Robolectric against TrainServers, which is started once per
 * class. Typing a number into LiveTrainMainActivity fills the station spinner. Choosing a station
 * and day starts LiveTrainResultActivity with a query string in "mess", and the result screen
 * shows and colours the running status. Each helper builds a fresh activity and calls
 * Settle.tasks, so background lookups and their UI updates finish before anything is asserted.
 */
package ralveno.trainlivestatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralveno.trainlivestatus.R;
import standin.TrainServers;

@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {
    /**
     * 86,400,000 milliseconds, used to build yesterday and tomorrow from now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before every test in the class. The assertions rely on its fixed answers, such
        // as four stations for 12951.
        TrainServers.start();
    }

    /**
     * Setting the text is what starts the station lookup, so pending tasks are settled before the
     * activity is returned.
     */
    private LiveTrainMainActivity typed(String number) throws Exception {
        LiveTrainMainActivity activity = Robolectric.buildActivity(LiveTrainMainActivity.class).setup().get();
        activity.tvTrno.setText(number);
        Settle.tasks();
        return activity;
    }

    @Test
    public void trainNumberFillsStationsOrSaysInvalid() throws Exception {
        // Entries are "NAME -CODE" strings in route order, source first and destination last.
        Spinner stations = typed("12951").findViewById(R.id.ddlST);
        assertEquals(4, stations.getCount());
        assertEquals("MUMBAI CENTRAL -MMCT", stations.getItemAtPosition(0));
        assertEquals("NEW DELHI -NDLS", stations.getItemAtPosition(3));

        // An unknown number ends in a dialog rather than an empty spinner.
        typed("99999");
        assertEquals("Invalid Train No !!", Settle.message());
    }

    @Test
    public void wrongStoredPrefixIsReadAgainFromTheHomePage() throws Exception {
        // commit writes synchronously, so the stale prefix is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("liveURL", Context.MODE_PRIVATE)
                .edit().putString("url", "old?opt").commit();
        LiveTrainMainActivity activity = typed("12951");
        // A second settle lets the home page lookup triggered by the stale prefix finish.
        Settle.tasks();
        // The stored prefix is replaced by the one read from the home page.
        assertEquals("q?opt", activity.getSharedPreferences("liveURL", Context.MODE_PRIVATE).getString("url", null));

        ((AlertDialog) Settle.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog retries the station lookup, which now fills the four stations.
        Settle.tasks();
        assertEquals(4, ((Spinner) activity.findViewById(R.id.ddlST)).getCount());

        // Cancelling the home page lookup stops that lookup and leaves the screen.
        LiveTrainMainActivity cancelled = Robolectric.buildActivity(LiveTrainMainActivity.class).setup().get();
        // t2 and query are visible within the package, so the test starts the home page task
        // itself.
        cancelled.t2 = cancelled.new HomePageTask();
        cancelled.t2.execute(cancelled.query);
        // Cancelling its progress dialog must cancel the task and finish the activity. Idling the
        // main looper delivers the cancel before the checks.
        cancelled.t2.progressDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.t2.isCancelled());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void stationAndDayOpenTheResultOnlyWhenTheTrainTouchesTheStation() throws Exception {
        // 19037 runs Mon Wed Fri from its source, so it is at NEW DELHI (day 2) on Tue Thu Sat.
        Date now = new Date();
        // Position d of the date spinner is paired with days[d]: today, yesterday, tomorrow.
        Date[] days = {now, new Date(now.getTime() - DAY), new Date(now.getTime() + DAY)};
        // Both flags must end up true. Any three consecutive days contain at least one of Tue,
        // Thu, Sat and at least one other day, so both branches always run.
        boolean sawRun = false, sawOff = false;
        for (int d = 0; d < days.length; d++) {
            LiveTrainMainActivity activity = typed("19037");
            ((Spinner) activity.findViewById(R.id.ddlST)).setSelection(2);
            ((Spinner) activity.findViewById(R.id.ddlDate)).setSelection(d);
            activity.getLiveTR1(null);
            // Formatted in the default locale, which must give English abbreviations for the
            // contains check to match.
            String weekday = new SimpleDateFormat("EEE").format(days[d]);
            if ("Tue Thu Sat".contains(weekday)) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(LiveTrainResultActivity.class.getName(), next.getComponent().getClassName());
                // %23 is the URL-encoded '#' after the station code, and jDate must be the chosen
                // day in dd-MMM-yyyy form.
                assertTrue(next.getStringExtra("mess").startsWith("trainNo=19037&jStation=NDLS%23false&arrDepFlag=A&jDate="
                        + new SimpleDateFormat("dd-MMM-yyyy").format(days[d])));
                sawRun = true;
            } else {
                assertEquals("Train touches given station on : Tue Thu Sat", Settle.message());
                sawOff = true;
            }
        }
        assertTrue(sawRun && sawOff);

        // Four digits are refused at the field before any request is made.
        LiveTrainMainActivity activity = typed("1295");
        activity.getLiveTR1(null);
        assertEquals("Enter Valid 5 digit Train No", activity.tvTrno.getError().toString());
    }

    @Test
    public void queryDatesStayEnglishInAnyLocale() throws Exception {
        // The default locale is restored in finally, so later tests run with the original one.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            LiveTrainMainActivity activity = typed("12951");
            ((Spinner) activity.findViewById(R.id.ddlST)).setSelection(1);
            activity.getLiveTR1(null);
            Date now = new Date();
            // Under Locale.FRANCE, a default-locale formatter would give French month and weekday
            // names; the query must still carry English ones.
            String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(now);
            assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("mess").endsWith("&jDate=" + day
                    + "&jDateMap=" + day + "&jDateDay=" + new SimpleDateFormat("EEE", Locale.ENGLISH).format(now)));
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Builds the "mess" query that the main screen would send, with jDateDay fixed to Mon, and
     * waits for the result task.
     */
    private LiveTrainResultActivity result(String number, String code) throws Exception {
        String day = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        Intent intent = new Intent().putExtra("mess", "trainNo=" + number + "&jStation=" + code
                + "%23false&arrDepFlag=A&jDate=" + day + "&jDateMap=" + day + "&jDateDay=Mon");
        LiveTrainResultActivity activity = Robolectric.buildActivity(LiveTrainResultActivity.class, intent).setup().get();
        Settle.tasks();
        return activity;
    }

    /**
     * Throws ClassCastException unless the background is a plain ColorDrawable, so the colour
     * checks also check the kind of background.
     */
    private static int colour(TextView view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void resultShowsTheRunningStatusAndRefreshes() throws Exception {
        LiveTrainResultActivity late = result("12951", "BRC");
        assertEquals("12951 MUMBAI RAJDHANI", ((TextView) late.findViewById(R.id.tna)).getText().toString());
        assertEquals("Journey Station- VADODARA JN (BRC)", ((TextView) late.findViewById(R.id.tstn)).getText().toString());
        assertEquals("20:50", ((TextView) late.findViewById(R.id.tsarr)).getText().toString());
        assertEquals("21:15", ((TextView) late.findViewById(R.id.tearr)).getText().toString());
        assertEquals("21:25", ((TextView) late.findViewById(R.id.tedep)).getText().toString());
        assertEquals("PF. 2", ((TextView) late.findViewById(R.id.txttpf)).getText().toString());
        // A late train marks both the arrival and departure delay fields red.
        assertEquals(Color.RED, colour(late.findViewById(R.id.tadel)));
        assertEquals(Color.RED, colour(late.findViewById(R.id.tddel)));

        TextView before = late.findViewById(R.id.tna);
        // Refreshing rebuilds the views, so afterwards the name field is a new object holding the
        // same text.
        late.getRefresh(null);
        Settle.tasks();
        assertNotSame(before, late.findViewById(R.id.tna));
        assertEquals("12951 MUMBAI RAJDHANI", ((TextView) late.findViewById(R.id.tna)).getText().toString());

        LiveTrainResultActivity onTime = result("12009", "BRC");
        assertEquals("On Time", ((TextView) onTime.findViewById(R.id.tadel)).getText().toString());
        // An on-time train shows green 0x088A08 instead of red.
        assertEquals(Color.parseColor("#088a08"), colour(onTime.findViewById(R.id.tadel)));

        // A heading row puts "Last Location" at row 11, past the eleven label rows.
        StringBuilder table = new StringBuilder("<table id=\"ResTab\"><tr><th>Running Status</th></tr>");
        for (int i = 0; i < 10; i++) {
            table.append("<tr><td>Remark ").append(i).append("</td><td>-</td></tr>");
        }
        // parseResult is called directly on the task t1 with a hand-built table, with no network
        // involved.
        onTime.t1.parseResult(table.append("<tr><td>Last Location</td><td>KOTA JN (KOTA)</td></tr></table>").toString());
        assertEquals("KOTA JN (KOTA)", ((TextView) onTime.findViewById(R.id.tupdt)).getText().toString());
    }
}
