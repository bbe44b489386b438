/*
 * Shows the live running status of one train at one station. The query arrives as the "mess"
 * extra, and every request reuses it unchanged. PostTask fetches the status page using the path
 * prefix stored in the "liveURL" preferences, if any. parseResult then reads the two-cell
 * label/value rows of the ResTab table into the result layout's text views. A parse failure opens
 * a retry dialog, and the refresh handler runs the same request again.
 */
package ralveno.trainlivestatus.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ralveno.trainlivestatus.R;
import ralveno.trainlivestatus.cls_Main;

public class LiveTrainResultActivity extends AppCompatActivity {
    PostTask t1;
    cls_Main clsM = new cls_Main();
    String query = "";
    int counter = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query is reused by refresh and retry, so every request repeats the station and date chosen
        // earlier.
        query = getIntent().getStringExtra("mess");
        t1 = new PostTask();
        t1.execute(query);
    }
    /**
     * Cancel here also finishes the activity, while the station screen's Cancel leaves that screen
     * open.
     */
    public void reTry(){
        new AlertDialog.Builder(LiveTrainResultActivity.this).setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time").setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface dialog, int which) {
                    t1 = new PostTask();
                    t1.execute(query);
                }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(LiveTrainResultActivity.this, "Try again after some time :(", Toast.LENGTH_SHORT).show();
                finish();
            }
        }).show();
    }
    /**
     * Runs the saved query again with a new task, because an AsyncTask runs only once. The View
     * argument is not used.
     */
    public void getRefresh(View v){
        t1 = new PostTask();
        t1.execute(query);
    }
    public void shMess(String m){
        new AlertDialog.Builder(LiveTrainResultActivity.this).setTitle("Attention")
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
    public class PostTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            return fetchResult(strings);
        }
        @Override
        protected void onPostExecute(String result) {
            parseResult(result);
        }
        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainResultActivity.this);
        /**
         * The prefix falls back to "q?opt" as on the station screen. The third URL is fixed and
         * does not use the stored prefix.
         */
        protected String fetchResult(String... urls){
            String MAIN_URL = getSharedPreferences("liveURL", Context.MODE_PRIVATE)
                    .getString("url", null);
            if (MAIN_URL == null) {
                MAIN_URL = "q?opt";
            }

            return clsM.funSendGETHTTPS("https://enquiry.indianrail.gov.in/mntes/" + MAIN_URL + "=TrainRunning&subOpt=ShowRunC", urls[0], "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=TrainRunning&subOpt=FindStationList");
        }
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage("Loading Live Status...");
            // Cancelling the dialog stops the task, closes clsM's connection and leaves the
            // screen.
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
        protected void parseResult(String result){
            // Dismissed first so the retry dialog from the catch block is not hidden behind it.
            progressDialog.dismiss();

            try {

                Document doc = Jsoup.parse(result);
                // If there is no ResTab element, table is null and select throws. The catch then
                // offers a retry before the result layout is ever set.
                Element table = doc.getElementById("ResTab");
                Elements rows = table.select("tr");
                // Setting the layout on every parse gives fresh views, so a refresh does not keep
                // values from the previous response.
                setContentView(R.layout.activity_live_train_result);
                for (int i = 0; i < rows.size(); i++) {
                    // Only rows with exactly two cells are used, read as label and value. A label
                    // must match exactly, and any other label is skipped.
                    Elements td = rows.get(i).select("td");
                    if (td.size() == 2) {
                        if (td.get(0).text().equals("Delay Arrival")) {
                            TextView tadel = (TextView) findViewById(R.id.tadel);
                            tadel.setText(td.get(1).text());
                            // A value containing "Delayed" is shown on red. Any other value is
                            // shown on green #088a08.
                            if (td.get(1).text().contains("Delayed")) {
                                tadel.setBackgroundColor(Color.RED);
                            } else {
                                tadel.setBackgroundColor(Color.parseColor("#088a08"));
                            }
                        } else if (td.get(0).text().equals("Scheduled Departure")) {
                            TextView tsdep = (TextView) findViewById(R.id.tsdep);
                            tsdep.setText(td.get(1).text());
                        } else if (td.get(0).text().equals("Actual Departure")) {
                            TextView tedep = (TextView) findViewById(R.id.tedep);
                            tedep.setText(td.get(1).text());
                        } else if (td.get(0).text().equals("Delay Departure")) {
                            TextView tddel = (TextView) findViewById(R.id.tddel);
                            tddel.setText(td.get(1).text());
                            if (td.get(1).text().contains("Delayed")) {
                                tddel.setBackgroundColor(Color.RED);
                            } else {
                                tddel.setBackgroundColor(Color.parseColor("#088a08"));
                            }
                        } else if (td.get(0).text().equals("Exp. Platform No.")) {
                            TextView tpf = (TextView) findViewById(R.id.txttpf);
                            tpf.setText("PF. " + td.get(1).text());
                        } else if (td.get(0).text().equals("Last Location")) {
                            TextView tupdt = (TextView) findViewById(R.id.tupdt);
                            tupdt.setText(td.get(1).text());
                            // Rows after "Last Location" are never read.
                            break;
                        } else if (td.get(0).text().equals("Train Name")) {
                            TextView tna = (TextView) findViewById(R.id.tna);
                            tna.setText(td.get(1).text());
                        } else if (td.get(0).text().equals("Journey Station")) {
                            TextView tstn = (TextView) findViewById(R.id.tstn);
                            tstn.setText("Journey Station- " + td.get(1).text());
                        } else if (td.get(0).text().equals("Journey Date")) {
                            TextView tdt = (TextView) findViewById(R.id.tdt);
                            tdt.setText(td.get(1).text());
                        } else if (td.get(0).text().equals("Scheduled Arrival")) {
                            TextView tsarr = (TextView) findViewById(R.id.tsarr);
                            tsarr.setText(td.get(1).text());
                        } else if (td.get(0).text().equals("Expected Arrival")) {
                            TextView tearr = (TextView) findViewById(R.id.tearr);
                            tearr.setText(td.get(1).text());
                        } else if (td.get(0).text().equals("Expected Departure")) {
                            TextView tedep = (TextView) findViewById(R.id.tedep);
                            tedep.setText(td.get(1).text());
                        } else if (td.get(0).text().equals("Actual Arrival")) {
                            TextView tearr = (TextView) findViewById(R.id.tearr);
                            tearr.setText(td.get(1).text());
                        }
                    }
                }
            } catch (Exception ex) {
                reTry();
            }
        }
    }
}
