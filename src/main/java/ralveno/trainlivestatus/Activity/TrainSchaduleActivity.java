/*
 * Shows one train's route as a list of stations with times, day numbers and distances, under a
 * header with the train's number, name, end stations, type and run days. onCreate either loads a
 * reply cached in the "TSA" preferences or fetches one through PostTask. Both paths end in
 * fillData, which parses the JSON, refills myTrain, sets the layout and fills the header. After a
 * full parse, putInfo caches the reply under a key built from the train number and name, the same
 * form onCreate treats as a cache key. Any parse failure opens reTry, which can fetch again or
 * close the screen.
 */
package ralveno.trainlivestatus.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ralveno.trainlivestatus.R;
import ralveno.trainlivestatus.cls_Main;
import ralveno.trainlivestatus.trainDetail;

public class TrainSchaduleActivity extends AppCompatActivity {

    /**
     * PostTask shares this object, so cancelling the progress dialog can close the request.
     */
    cls_Main connection = new cls_Main();
    PostTask task;
    private List<trainDetail> myTrain = new ArrayList<>();
    /**
     * Starts as the "mess" extra and is replaced by the cached reply on the cache path.
     */
    private String pID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        pID = i.getStringExtra("mess");
        // A value with '-' is a key in the "trainno- trainname" form that putInfo writes, so the
        // stored reply is shown without a network call. A bare number, such as the one
        // TbsResultActivity sends, is fetched instead. If nothing is stored under the key,
        // fillData is not called.
        if (pID.contains("-")) {
            SharedPreferences sp = getSharedPreferences("TSA", 0);
            pID = sp.getString(pID + "_data", null);
            if (pID != null) {
                fillData(pID);
            }
        } else {
            task = new PostTask();
            task.execute(pID);
        }
    }

    private void populateListView() {
        ListView l = (ListView) findViewById(R.id.stn_list);
        l.setAdapter(new MyListAdapter());
    }

    public void putInfo(String result, String key) {
        SharedPreferences sp = getSharedPreferences("TSA", 0);
        // "id" lists every cached key joined by '^', newest first, and a key already present is
        // not added again. For example, ids "12345- A" plus key "67890- B" gives "67890- B^12345-
        // A".
        String ids = sp.getString("id", null);

        if (ids != null) {
            if (!ids.contains(key)) {
                ids = key + "^" + ids;
            }
        } else {
            ids = key;

        }

        SharedPreferences.Editor edit = getSharedPreferences("TSA", 0).edit();
        edit.putString("id", ids);
        // The reply is stored under key + "_data", the name onCreate reads back.
        edit.putString(key + "_data", result);
        // commit writes synchronously, so the entry is saved before fillData returns.
        edit.commit();
    }

    /**
     * The layout is set only after every station parses, so a malformed response shows the retry
     * dialog instead of a partial screen. myTrain is cleared first, so a retry drops the stations
     * of a failed attempt.
     */
    public void fillData(String result) {
        try {
            // The outer catch handles a reply that is not JSON, and the inner one handles missing
            // fields and bad numbers; both open reTry.
            JSONObject jObj = new JSONObject(result);

            try {
                JSONArray jArr = jObj.getJSONArray("stations");
                myTrain.clear();

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jO = jArr.getJSONObject(i);
                    // dayno and distance must be integer text; a value like "12.5" throws
                    // NumberFormatException and leads to reTry.
                    myTrain.add(new trainDetail(jO.get("stcode").toString(), jO.get("stname").toString(),
                            jO.get("arrival").toString(), jO.get("departure").toString(), Integer.parseInt(jO.get("dayno").toString()),
                            Integer.parseInt(jO.get("distance").toString())));
                }

                setContentView(R.layout.activity_train_schadule);
                populateListView();

                ((TextView) findViewById(R.id.tvtnum)).setText(jObj.get("trainno")
                        .toString());
                ((TextView) findViewById(R.id.tvtname)).setText(jObj.get("trainname")
                        .toString());
                // This key, for example "12345- NAME", contains "- ", so passing it back as "mess"
                // takes the cache path in onCreate.
                String key = jObj.get("trainno").toString() + "- "
                        + jObj.get("trainname").toString();
                ((TextView) findViewById(R.id.tvtsrc)).setText(jObj.get("fromname")
                        .toString() + "- " + jObj.get("fromcode"));
                ((TextView) findViewById(R.id.tvtdstn)).setText(jObj.get("toname")
                        .toString() + "- " + jObj.get("tocode"));

                // From here jObj is the nested traininfo object, and the type and day flags are
                // read from it.
                jObj = jObj.getJSONObject("traininfo");

                ((TextView) findViewById(R.id.tvttype)).setText(jObj.get("traintype")
                        .toString().toUpperCase());
                // Each day flag equal to "1" adds its label, so a train running on Monday and
                // Friday shows "Mon Fri ".
                String runDays = "";
                if (jObj.get("mon").toString().equals("1")) {
                    runDays = runDays + "Mon ";
                }
                if (jObj.get("tue").toString().equals("1")) {
                    runDays = runDays + "Tu ";
                }
                if (jObj.get("wed").toString().equals("1")) {
                    runDays = runDays + "Wen ";
                }
                if (jObj.get("thr").toString().equals("1")) {
                    runDays = runDays + "Th ";
                }
                if (jObj.get("fri").toString().equals("1")) {
                    runDays = runDays + "Fri ";
                }
                if (jObj.get("sat").toString().equals("1")) {
                    runDays = runDays + "Sat ";
                }
                if (jObj.get("sun").toString().equals("1")) {
                    runDays = runDays + "Sun";
                }

                ((TextView) findViewById(R.id.tvtdor)).setText(runDays);
                // Called last, so only a reply that parsed fully is cached.
                putInfo(result, key);

            } catch (Exception e) {
                reTry();
                e.toString();
            }
        } catch (Exception e) {
            reTry();
            e.toString();
        }
    }

    public void reTry() {
        new AlertDialog.Builder(this).setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Fetches again with pID; a new PostTask is needed because an AsyncTask
                        // runs only once.
                        task = new PostTask();
                        task.execute(pID);
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(TrainSchaduleActivity.this, "Try again after some time :(", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public class PostTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog = new ProgressDialog(
                TrainSchaduleActivity.this);

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetch(String... n) {
            // n[0] is the value in pID, placed in the trainno query parameter.
            return connection.funSendGETHTTPS(
                    "https://railenquiry.in/enquiry/route.php?trainno=" + n[0],
                    "http://railenquiry.in");
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog stops the task, closes the connection and
                    // leaves the screen.
                    task.cancel(true);
                    connection.closeConnect();
                    finish();
                }
            });
            progressDialog.show();
        }

        protected void handleResult(String result) {
            progressDialog.dismiss();
            // fillData both renders and caches the reply, and on failure it opens reTry.
            fillData(result);
        }
    }

    class MyListAdapter extends ArrayAdapter<trainDetail> {
        public MyListAdapter() {
            super(TrainSchaduleActivity.this, R.layout.tsd, myTrain);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.tsd,
                        parent, false);
            }
            // Odd rows get a tint and even rows are cleared, so a recycled tinted view does not
            // keep its color.
            if (position % 2 != 0) {
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            trainDetail tDDetail = myTrain.get(position);

            TextView sr = (TextView) itemView.findViewById(R.id.tvSr);
            // The 1-based serial number is built as text because setText with an int would be read
            // as a resource id.
            sr.setText("" + (position + 1));

            TextView stName = (TextView) itemView.findViewById(R.id.tvStnName);
            stName.setText(tDDetail.getStName());

            TextView stCode = (TextView) itemView.findViewById(R.id.tvStnCode);
            stCode.setText(tDDetail.getStCode());

            TextView Arr = (TextView) itemView.findViewById(R.id.tvArr);
            Arr.setText(tDDetail.getArr());

            TextView Dep = (TextView) itemView.findViewById(R.id.tvDep);
            Dep.setText(tDDetail.getDep());

            TextView Day = (TextView) itemView.findViewById(R.id.tvDay);
            // The day number and distance also go through toString, so setText receives text
            // rather than a resource id.
            Day.setText(tDDetail.getDay().toString());

            TextView Distance = (TextView) itemView.findViewById(R.id.tvDistance);
            Distance.setText(tDDetail.getDis().toString());

            return itemView;
        }
    }
}
