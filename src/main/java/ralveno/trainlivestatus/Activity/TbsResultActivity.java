/*
 * Shows the trains found between two stations and lets the user open a train's schedule or live
 * status. onCreate splits the "mess" extra into records separated by '^' with fields separated by
 * '~'. It takes the title from record 0, builds one TBS per remaining record, sorts them and binds
 * them to the list through MyListAdapter. A tap on a row copies that train's number and station
 * codes into fields and works out a run date and a class from the row's flag strings. showPOP then
 * offers the two follow-up screens. getRunDays and getTrClass turn the flag strings into labels
 * for both the tap handler and the adapter.
 */
package ralveno.trainlivestatus.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ralveno.trainlivestatus.R;
import ralveno.trainlivestatus.TBS;

public class TbsResultActivity extends AppCompatActivity {
    /**
     * Both the adapter and the click handler read rows from this list by position, so its order is
     * the displayed order.
     */
    private List<TBS> myTBS = new ArrayList<>();
    /**
     * journeyDate comes from the "date" extra, and runDate is derived from it on each row tap.
     */
    Date journeyDate, runDate;
    /**
     * Overwritten from the tapped row before showPOP runs, so the dialog callbacks act on the most
     * recent tap.
     */
    String stCodeF = "", stCodeT = "", trainClass = "", trainNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_result);
        Intent i = getIntent();
        // The pattern takes an unpadded day and month, the form TrainBtwStationActivity writes
        // into its date field.
        SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
        String mess = i.getStringExtra("mess");
        try {
            // A parse failure is swallowed here, and journeyDate stays null.
            journeyDate = sdf.parse(i.getStringExtra("date").toString());
        } catch (Exception e) {
            e.toString();
        }

        // More than one record means a title record plus at least one train.
        String[] strMess = mess.split("\\^");
        if (strMess.length > 1) {
            for (int k = 0; k < strMess.length; k++) {
                String[] strMes = strMess[k].split("~");
                // Record 0 holds only the title fields, with 2 and 1 forming the from text and 4
                // and 3 forming the to text.
                if (k == 0) {
                    ((TextView) findViewById(R.id.header)).setText("Trains Between Station " + strMes[2] + "- " + strMes[1] + " to " + strMes[4] + "- " + strMes[3]);
                } else {
                    // Each train record needs at least 33 fields because index 32 is read; fields
                    // 2 to 5 are joined in pairs into the from and to station texts.
                    myTBS.add(new TBS(strMes[0], strMes[1], strMes[32], strMes[13], strMes[6], strMes[7], strMes[10], strMes[8], strMes[9], strMes[11], strMes[12], strMes[2] + "- " + strMes[3], strMes[4] + "- " + strMes[5], strMes[21]));
                }
            }
            // Rows are ordered by the getArr string, compared character by character, so
            // equal-width times such as "09:15" and "18:40" sort in clock order.
            Collections.sort(myTBS, new Comparator<TBS>() {
                @Override
                public int compare(TBS tbs, TBS t1) {
                    return tbs.getArr().compareTo(t1.getArr());
                }
            });
            // The list is bound only after sorting, so the adapter sees the final order.
            populateListView();
            registerClickCallback();
            Toast.makeText(this, "Click on Train to get more details", Toast.LENGTH_LONG).show();
        } else {
            // Reached when the message has no train records, and the screen closes at once.
            Toast.makeText(this, "Error- plz try after some time", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.TBS_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TBS tbs = myTBS.get(position);

                trainNo = tbs.getTrNo();
                stCodeF = tbs.getStCodeF();
                stCodeT = tbs.getStCodeT();

                // For example, flags "1010100" give "Mon Wed Fri ".
                String strRunOn = getRunDays(tbs.getRunon().toString());
                runDate = journeyDate;
                // Locale.ENGLISH keeps the weekday names as "Mon" to "Sun", so they match the
                // getRunDays labels in any device language.
                SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.ENGLISH);
                String formattedDate = df.format(runDate);

                // Starting at the journey date, the loop steps forward one day at a time until the
                // weekday name appears in the run days, taking at most six steps. A Thursday
                // journey with run days "Mon Wed Fri " fails on Thu, then matches Fri, so runDate
                // is one day later.
                int d = 0;
                while (d < 6) {
                    if (strRunOn.contains(formattedDate)) {
                        break;
                    } else {
                        runDate = new Date(runDate.getTime() + DateUtils.DAY_IN_MILLIS);
                        formattedDate = df.format(runDate);
                    }
                    d++;
                }
                // The class labels are reduced to one class, checked in the order SL, 3A, CC, 2S,
                // 3E. "2A 3A SL " becomes "SL" because SL is checked first, and a string with none
                // of these, such as "1A 2A ", is kept whole.
                trainClass = getTrClass(tbs.getTrClass());
                if (trainClass.contains("SL")) {
                    trainClass = "SL";
                } else if (trainClass.contains("3A")) {
                    trainClass = "3A";
                } else if (trainClass.contains("CC")) {
                    trainClass = "CC";
                } else if (trainClass.contains("2S")) {
                    trainClass = "2S";
                } else if (trainClass.contains("3E")) {
                    trainClass = "3E";
                }
                // showPOP reads the fields set above, so it has to come last.
                showPOP();
            }
        });
    }

    public void showPOP() {
        AlertDialog.Builder popDialog = new AlertDialog.Builder(TbsResultActivity.this);
        popDialog.setTitle("Search For");
        // Item 0 is preselected in the choice list.
        popDialog.setSingleChoiceItems(new ArrayAdapter(TbsResultActivity.this, android.R.layout.simple_list_item_1, getResources()
                .getStringArray(R.array.entries_list_preference_Search)), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index in entries_list_preference_Search: 0 opens the schedule, 1
                // opens live status, and any other index only closes the dialog.
                if (which == 0) {
                    showTrainDetail(trainNo);
                } else if (which == 1) {
                    showRun();
                }
                dialog.dismiss();
            }
        });
        popDialog.create().show();
    }

    public void showTrainDetail(String trNo) {
        Intent i = new Intent(TbsResultActivity.this, TrainSchaduleActivity.class);
        // A bare train number contains no "-", so TrainSchaduleActivity fetches the route instead
        // of reading its cache.
        i.putExtra("mess", trNo);
        startActivity(i);
    }

    public void showRun() {
        Intent i = new Intent(TbsResultActivity.this, LiveTrainMainActivity.class);
        // Uses the trainNo field set by the last row tap.
        i.putExtra("mess", trainNo);
        startActivity(i);
    }

    private void populateListView() {
        ListView l = (ListView) findViewById(R.id.TBS_list);
        l.setAdapter(new MyListAdapter());
    }

    /**
     * split("") gives one element a flag, the first at index 0. Indexes 0..6 map to Mon..Sun.
     * The labels match the "EEE" weekday names, and must stay in step with the "Run Daily" check
     * in the adapter.
     */
    private String getRunDays(String mon) {
        String[] runOn = mon.split("");
        String strDays = "";

        if (runOn[0].equals("1")) {
            strDays = strDays + "Mon ";
        }
        if (runOn[1].equals("1")) {
            strDays = strDays + "Tue ";
        }
        if (runOn[2].equals("1")) {
            strDays = strDays + "Wed ";
        }
        if (runOn[3].equals("1")) {
            strDays = strDays + "Thu ";
        }
        if (runOn[4].equals("1")) {
            strDays = strDays + "Fri ";
        }
        if (runOn[5].equals("1")) {
            strDays = strDays + "Sat ";
        }
        if (runOn[6].equals("1")) {
            strDays = strDays + "Sun";
        }
        return strDays;
    }


    /**
     * This uses the same 0-based flag layout as getRunDays: 1A 2A 3A CC FC SL 2S 3E. The flag at
     * index 4 is never read, and index 7 must exist.
     */
    private String getTrClass(String cl) {
        String[] runOn = cl.split("");
        String strDays = "";

        if (runOn[0].equals("1")) {
            strDays = strDays + "1A ";
        }
        if (runOn[1].equals("1")) {
            strDays = strDays + "2A ";
        }
        if (runOn[2].equals("1")) {
            strDays = strDays + "3A ";
        }
        if (runOn[3].equals("1")) {
            strDays = strDays + "CC ";
        }
        if (runOn[5].equals("1")) {
            strDays = strDays + "SL ";
        }
        if (runOn[6].equals("1")) {
            strDays = strDays + "2S ";
        }
        if (runOn[7].equals("1")) {
            strDays = strDays + "3E";
        }
        return strDays;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class MyListAdapter extends ArrayAdapter<TBS> {
        public MyListAdapter() {
            // Passing myTBS makes the adapter's row count follow that list.
            super(TbsResultActivity.this, R.layout.tbs_result, myTBS);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // A recycled view is reused as is, and only a null convertView is inflated.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.tbs_result,
                        parent, false);
            }
            // Odd rows get a tinted background for striping; even rows clear a recycled tint.
            if (position % 2 != 0) {
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            TBS tbs = myTBS.get(position);

            TextView tnum = (TextView) itemView.findViewById(R.id.tvtnum);
            tnum.setText(tbs.getTrNo().toString());

            TextView tname = (TextView) itemView.findViewById(R.id.tvtname);
            // The class labels are appended to the name, giving for example "Name- 1A 2A 3A ".
            tname.setText(tbs.getTrName().toString() + "- " + getTrClass(tbs.getTrClass()));

            TextView ttype = (TextView) itemView.findViewById(R.id.tvttype);
            ttype.setText(tbs.getTrType().toString());

            String strRunOn = getRunDays(tbs.getRunon().toString());
            // Only all seven flags produce this exact text, because getRunDays adds no trailing
            // space after "Sun".
            if (strRunOn.equals("Mon Tue Wed Thu Fri Sat Sun")) {
                strRunOn = "Run Daily";
            }
            TextView tdor = (TextView) itemView.findViewById(R.id.tvtdor);
            tdor.setText(strRunOn);

            TextView tfrm = (TextView) itemView.findViewById(R.id.tvtfrm);
            tfrm.setText(tbs.getStNameF().toString() + "- " + tbs.getStCodeF().toString());

            TextView tdep = (TextView) itemView.findViewById(R.id.tvtdepf);
            tdep.setText(tbs.getArr().toString());

            TextView tto = (TextView) itemView.findViewById(R.id.tvtto);
            tto.setText(tbs.getStNameT().toString() + "- " + tbs.getStCodeT().toString());

            TextView tarrt = (TextView) itemView.findViewById(R.id.tvtarrt);
            tarrt.setText(tbs.getDep().toString());

            TextView tjtime = (TextView) itemView.findViewById(R.id.tvtjtime);
            tjtime.setText(tbs.getTravalTime().toString());

            TextView tsrc = (TextView) itemView.findViewById(R.id.tvtsrc);
            tsrc.setText(tbs.getSource().toString());

            TextView tdstn = (TextView) itemView.findViewById(R.id.tvtdstn);
            tdstn.setText(tbs.getDes().toString());

            return itemView;
        }
    }
}
