/*
 * Collects a from station, a to station and a journey date, queries a train search service over
 * HTTP and passes a successful reply to TbsResultActivity. fireButton checks the two station
 * fields, extracts the station codes and starts PostTask. PostTask shows a progress dialog,
 * fetches on a background thread through connection and sends the reply in handleResult to a
 * message, the results screen or a retry dialog. requestUrl is kept so a retry repeats the same
 * query, and an "auto" extra lets another screen start a search at once.
 */
package ralveno.trainlivestatus.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import ralveno.trainlivestatus.ClearableEditText;
import ralveno.trainlivestatus.R;
import ralveno.trainlivestatus.cls_Main;

public class TrainBtwStationActivity extends AppCompatActivity {
    /**
     * Every PostTask fetches through this one object, so cancelling the progress dialog can close
     * the request in flight.
     */
    cls_Main connection = new cls_Main();
    TextView dateView;
    DatePickerDialog datePicker;
    String requestUrl = "";
    /**
     * Holds the latest task, which is the one the dialog's cancel listener cancels.
     */
    PostTask currTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_btw_station);
        bindAutofill();
        funSetDate();
        Intent i = getIntent();
        try {
            // When auto is "1", the F and T extras fill the station fields and the search starts
            // without a tap; any other value leaves the form for the user.
            if (i.getStringExtra("auto") != null && i.getStringExtra("auto").equals("1")) {
                ((ClearableEditText) findViewById(R.id.stnCodeF)).setText(i.getStringExtra("F"));
                ((ClearableEditText) findViewById(R.id.stnCodeT)).setText(i.getStringExtra("T"));
                fireButton();
            }
        } catch (Exception e) {
        }
    }

    public void funSetDate() {
        Calendar cal = Calendar.getInstance();
        dateView = (TextView) findViewById(R.id.tvDate);
        // Writes today's date in unpadded day/month/year form, the pattern TbsResultActivity
        // parses; Calendar months are 0-based, hence the +1.
        dateView.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cal is never updated, so the picker opens on today's date rather than on a date
                // picked earlier.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                datePicker = new DatePickerDialog(TrainBtwStationActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is 0-based, and the text keeps the same unpadded
                                // form.
                                dateView.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                datePicker.show();
            }
        });
    }

    public void populateListView(String mess) {
        Intent i = new Intent(this, TbsResultActivity.class);
        i.putExtra("mess", mess);
        dateView = (TextView) findViewById(R.id.tvDate);
        // The date travels as displayed text and is parsed on the results screen.
        i.putExtra("date", dateView.getText());
        startActivity(i);
    }

    public void bindAutofill() {
        ClearableEditText t1 = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText t2 = (ClearableEditText) findViewById(R.id.stnCodeT);

        String[] array = getResources().getStringArray(R.array.station_codes);
        // Both fields share one adapter, so they offer the same station list.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, array);
        t1.setAdapter(adapter);
        t2.setAdapter(adapter);

    }

    public void getTrainsBtwStn(View v) {
        fireButton();
    }

    public void fireButton() {
        ClearableEditText stnCodeF = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText stnCodeT = (ClearableEditText) findViewById(R.id.stnCodeT);

        // Entries shorter than two characters are rejected, and only the first failing field shows
        // an error.
        if (stnCodeF.getText().toString().length() < 2) {
            stnCodeF.setError("Enter valid Station");
        } else if (stnCodeT.getText().toString().length() < 2) {
            stnCodeT.setError("Enter valid Station");
        } else {
            // Text like "NEW DELHI - NDLS" splits into two parts, and the trimmed second part
            // "NDLS" is used; text with no '-' or with more than one '-' uses its trimmed first
            // part.
            String strF = stnCodeF.getText().toString().split("-").length == 2 ? stnCodeF.getText().toString().split("-")[1]
                    .trim() : stnCodeF.getText().toString().split("-")[0].trim();
            String strT = stnCodeT.getText().toString().split("-").length == 2 ? stnCodeT.getText().toString().split("-")[1]
                    .trim() : stnCodeT.getText().toString().split("-")[0].trim();
            // Kept in a field so reTry can resend the same request.
            requestUrl = "http://erail.in/rail/getTrains.aspx?Station_From=" + strF + "&Station_To=" + strT + "&DataSource=0&Language=0&Cache=true";
            currTask = new PostTask();
            currTask.execute(requestUrl);
        }
    }

    public void reTry() {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A new PostTask is built because an AsyncTask instance can execute only
                        // once.
                        currTask = new PostTask();
                        currTask.execute(requestUrl);
                    }

                }).show();
    }

    public void shMess(String strMess) {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(strMess)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }

                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * fetch runs on a worker thread and handleResult runs on the UI thread; each task creates its
     * own progress dialog, so every retry shows a fresh one.
     */
    public class PostTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog = new ProgressDialog(
                TrainBtwStationActivity.this);

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetch(String... n) {
            return connection.funSendGET(n[0], "http://erail.in");
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Closes the shared connection and cancels currTask, so handleResult skips a
                    // reply that arrives late.
                    connection.closeConnect();
                    currTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        protected void handleResult(String result) {
            if (!isCancelled()) {
                progressDialog.dismiss();
                // The checks run in this order: the no-trains text, then a station-not-found
                // message shown with its tildes removed, then a reply with more than one '^'
                // record, and anything else is treated as a busy server.
                if (result.contains("No direct trains found")) {
                    shMess("No direct trains found");
                } else if (result.contains("station not found")) {
                    shMess(result.replace("~", ""));
                } else if (result.split("\\^").length > 1) {
                    populateListView(result);
                } else {
                    reTry();
                }
            }

        }
    }
}
