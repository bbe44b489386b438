/*
 * Looks up a train's stations from the enquiry site and builds the live-status query for one
 * station and day. Once the number field holds five characters, gotoRun saves the query and starts
 * PostTask, which fetches the station list. parseStations fills the station spinner and
 * stationRunDays from the page's jStation select. If the response holds a FileNotFoundException
 * text, HomePageTask reads the site's home page, stores a new path prefix in the "liveURL"
 * preferences and offers a retry that resends the saved query. getLiveTR1 then checks that the
 * train runs on the chosen day and passes the final query to LiveTrainResultActivity as the "mess"
 * extra.
 */
package ralveno.trainlivestatus.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ralveno.trainlivestatus.R;
import ralveno.trainlivestatus.cls_Main;

public class LiveTrainMainActivity extends AppCompatActivity {
    AutoCompleteTextView tvTrno;
    PostTask t1;
    HomePageTask t2;
    /**
     * Shared by both tasks. Their cancel listeners call closeConnect on it.
     */
    cls_Main clsM = new cls_Main();
    /**
     * The last query sent, kept so the retry dialog and HomePageTask can resend it unchanged.
     */
    String query = "";
    /**
     * The title attribute of every option in the station select, including the placeholder, in
     * page order. parseStations fills it, and getLiveTR1 reads it with a +1 offset against the
     * spinner.
     */
    ArrayList<String> stationRunDays = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_train_main);
        hideKey();
        // onBlur must run before the intent check because it assigns tvTrno, which setText below
        // dereferences.
        bind();
        onBlur();
       // A train number passed in by the calling screen starts the station lookup without any
       // typing.
       String trainNumber = getIntent().getStringExtra("mess");
        if(trainNumber!=null) {
            tvTrno.setText(trainNumber);
            gotoRun();
        }
    }
    public void hideKey() {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * Validates the input, then builds the status query for the chosen station and day. The number
     * must be exactly five characters. An empty station spinner, which means no list has loaded
     * yet, is reported as an invalid number.
     */
    public void getLiveTR1(View v){
        Spinner stationSpinner = (Spinner) findViewById(R.id.ddlST);
        Spinner daySpinner = (Spinner) findViewById(R.id.ddlDate);
        Date date = new Date();
        if (tvTrno.getText().toString().length()!=5) {
            tvTrno.setError("Enter Valid 5 digit Train No");
        }
        else if ((stationSpinner.getSelectedItem() == null)) {
           shMess("Invalid Train No");
        }
        else {
            // "Yesterday" and "Tomorrow" shift the date by DAY_IN_MILLIS (86,400,000 ms). Any
            // other entry keeps the current time.
            if (daySpinner.getSelectedItem().toString().equals("Yesterday")) {
                date = new Date(date.getTime() - DateUtils.DAY_IN_MILLIS);
            } else if (daySpinner.getSelectedItem().toString().equals("Tomorrow")) {
                date = new Date(date.getTime() + DateUtils.DAY_IN_MILLIS);
            }
            // "EEE" gives the short English weekday name (for example "Mon"), which is matched
            // against the run-days text.
            SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
            String weekDay=weekDayFormat.format(date);
            // The run-days text is read at the station spinner position plus one, as stationRunDays
            // keeps the "Select" placeholder at index 0. The train counts as running if that text
            // contains "Daily" or the weekday.
            if (!stationRunDays.get(stationSpinner.getSelectedItemPosition()+1).contains("Daily") && !stationRunDays.get(stationSpinner.getSelectedItemPosition()+1).contains(weekDay))
            {
                // shMess closes this screen when dismissed, so a run-day mismatch sends the user
                // back.
                shMess("Train touches given station on : " + stationRunDays.get(stationSpinner.getSelectedItemPosition()+1));
            }
            else
            {
                // Day, short English month name and four-digit year. The same string fills both
                // jDate and jDateMap.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                String day=dateFormat.format(date);
                // Station entries are built as "name -CODE" in parseStations, so the code follows
                // the last '-'. For example, "Abc-Def -XYZ" gives "XYZ".
                String stationCode = stationSpinner.getSelectedItem().toString().replaceAll(".*-", "");
                // %23 is the URL-encoded '#', so the server reads jStation as "XYZ#false". For
                // example, train 12345 at XYZ gives a query starting
                // "trainNo=12345&jStation=XYZ%23false&arrDepFlag=A".
                String params = "trainNo=" + tvTrno.getText().toString() + "&jStation=" + stationCode + "%23false&arrDepFlag=A&jDate=" +
                        day + "&jDateMap=" + day + "&jDateDay=" + weekDay;
                query = params;
                Intent intent = new Intent(this,LiveTrainResultActivity.class);
                intent.putExtra("mess", params);
                startActivity(intent);
            }
        }
    }
    /**
     * Requests the station list for the typed number, with an empty jStation and today's date and
     * weekday. query is saved before the task starts so that reTry and HomePageTask can resend the
     * same request.
     */
    public void gotoRun(){
        hideKey();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String day=dateFormat.format(date);

        SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
        String weekDay=weekDayFormat.format(date);

        String params = "trainNo=" + tvTrno.getText().toString() +
                "&jStation=&jDate=" +
                day + "&jDateMap=" + day + "&jDateDay=" + weekDay;
        query = params;
        t1 = new PostTask();
        t1.execute(params);
    }

    /**
     * Finds tvTrno and starts a station lookup each time the text reaches exactly five characters,
     * whether it was typed or set by code. Any other length does nothing.
     */
    public void onBlur() {

        tvTrno = (AutoCompleteTextView) findViewById(R.id.tvTrno);

        tvTrno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 5) {
                    gotoRun();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    public void bind(){
        // The day choices come from the entries_list_preference_Run array. getLiveTR1 compares
        // them with "Yesterday" and "Tomorrow".
        Spinner sno = (Spinner) findViewById(R.id.ddlDate);
        ArrayAdapter<CharSequence> adapter_routetype = ArrayAdapter.createFromResource(this,
                R.array.entries_list_preference_Run, R.layout.spinner);
        adapter_routetype.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sno.setAdapter(adapter_routetype);
    }
    /**
     * Replaces the station spinner's adapter with the parsed "name -CODE" entries. The placeholder
     * is not included, so spinner positions are one less than stationRunDays indexes.
     */
    public void bindST(ArrayList<String> arr){
        Spinner sno = (Spinner) findViewById(R.id.ddlST);
        ArrayAdapter<String> adapter_routetype = new ArrayAdapter<String>(this,
                R.layout.spinner, arr);
        adapter_routetype.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sno.setAdapter(adapter_routetype);
    }
     /**
      * Retry always resends the query with a new PostTask, because an AsyncTask instance can execute only
      * once. Cancel leaves this screen open.
      */
     public void reTry(){
        new AlertDialog.Builder(LiveTrainMainActivity.this).setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface dialog, int which) {
                    t1 = new PostTask();
                    t1.execute(query);
                }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(LiveTrainMainActivity.this, "Try again after some time :(", Toast.LENGTH_SHORT).show();

            }
        }).show();
    }
    /**
     * Its only button finishes the activity, so every message shown this way also ends the screen.
     */
    public void shMess(String m){
        new AlertDialog.Builder(LiveTrainMainActivity.this).setTitle("Attention")
                .setMessage(m).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
                }).show();
    }
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Fetches the station list for the query on a background thread and fills the station spinner on the
     * UI thread.
     */
    public class PostTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
                    return fetchStations(strings);
        }
        @Override
        protected void onPostExecute(String result) {
            parseStations(result);
        }
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainMainActivity.this);
        protected String fetchStations(String... urls){
            // A prefix saved by HomePageTask overrides the default "q?opt". The prefix is joined
            // directly to "=TrainRunning...", so it must end with the option key.
            String MAIN_URL = getSharedPreferences("liveURL", Context.MODE_PRIVATE)
                    .getString("url", null);
            if (MAIN_URL == null) {
                MAIN_URL = "q?opt";
            }
            // The saved query goes to funSendGETHTTPS as a separate argument, along with a second
            // URL built on the same prefix. Whatever text comes back is passed to onPostExecute.
            return clsM.funSendGETHTTPS("https://enquiry.indianrail.gov.in/mntes/" + MAIN_URL + "=TrainRunning&subOpt=FindStationList", urls[0], "http://enquiry.indianrail.gov.in/mntes/" + MAIN_URL + "=MainMenu&subOpt=spotTrain&excpType=");
        }

        /**
         * The cancel listener cancels the current t1, closes clsM's connection and finishes the
         * screen, so dismissing the dialog abandons the lookup.
         */
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage("Loading Station Detail...");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    t1.cancel(true);
                    clsM.closeConnect();
                    finish();
                }
            });
            progressDialog.show();

        }

        protected void parseStations(String result){
            // Dismissed before any branch runs, so neither the retry dialog nor a message overlaps
            // it.
            progressDialog.dismiss();

            // The order of checks matters. The invalid-number text wins first. A
            // FileNotFoundException text in the body then sends HomePageTask to look up the path
            // prefix again.
            if (result.contains("Invalid Train No")) {
                shMess("Invalid Train No !!");
            }
            else if (result.contains("java.io.FileNotFoundException:")) {
                t2 = new HomePageTask();
                t2.execute(query);
            }
            else {
                // Any exception while parsing goes to the retry dialog. For example, with no
                // element of id jStation, stElement is null and select throws.
                try {
                    ArrayList<String> stations = new ArrayList<>();
                    Document doc = Jsoup.parse(result);
                    Element stElement = doc.getElementById("jStation");
                    Elements options = stElement.select("select > option");
                    // Cleared before refilling so a new lookup does not append to an earlier
                    // train's run days.
                    stationRunDays.clear();
                    for (Element option : options) {
                        // The placeholder is left out of the spinner but its title is still added,
                        // so stationRunDays follows the raw option list.
                        if (!option.text().contains("Select")) {
                            // The value is cut at its first '#'. Option text "Abc" with value
                            // "XYZ#..." becomes "Abc -XYZ".
                            stations.add(option.text() + " -" + option.val().toString().split("#")[0]);
                        }
                        stationRunDays.add(option.attr("title"));
                    }
                    bindST(stations);
                } catch (Exception ex) {
                    reTry();
                }
            }
        }
    }
    /**
     * Fetches the site's home page to find the path prefix again after PostTask's response holds a
     * FileNotFoundException text. fetchHomePage ignores the argument passed to execute.
     */
    public class HomePageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
                    return fetchHomePage(strings);
        }
        @Override
        protected void onPostExecute(String result) {
                    parseHindiLink(result);
        }
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainMainActivity.this);
        protected String fetchHomePage(String... url) {
            // Returns the home page as text for parseHindiLink.
            return clsM.funSendGET("http://enquiry.indianrail.gov.in/mntes/", "http://www.indianrail.gov.in");
        }
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage("Loading Station Detail...");
            // Same cancel behaviour as PostTask, but it cancels t2.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    t2.cancel(true);
                    clsM.closeConnect();
                    finish();
                }
            });
            progressDialog.show();

        }
        // Stores the current enquiry path prefix taken from the "Hindi" link, then offers a retry.
        protected void parseHindiLink(String result){
            progressDialog.dismiss();
            String hlink = "";
            try {
                Document doc = Jsoup.parse(result);
                Elements atags = doc.getElementsByTag("A");
                // Only the first anchor whose text is exactly "Hindi" is used. If none matches,
                // nothing is stored and no dialog appears.
                for (int i = 0; i < atags.size(); i++) {
                    if (atags.get(i).text().equals("Hindi")) {
                        // Keeps the href up to its first '=', so "a?b=c" gives "a?b". This fits
                        // the way fetchStations appends "=TrainRunning".
                        hlink = atags.get(i).attr("href").split("=")[0];
                        SharedPreferences.Editor editor = getSharedPreferences("liveURL", MODE_PRIVATE).edit();
                        editor.putString("url", hlink);
                        // commit writes synchronously, so the PostTask started from the retry
                        // dialog reads the new prefix.
                        editor.commit();
                        reTry();
                        break;
                    }
                }
            } catch (Exception ex) {
                shMess("Error- Please try aftre some time !!");
            }
        }
    }

}
