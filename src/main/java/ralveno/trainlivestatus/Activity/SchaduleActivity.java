/*
 * Passes one string through the "mess" extra to TrainSchaduleActivity: either a typed train number
 * or a cached key picked from the list. Both paths meet in showSchadule. onCreate binds the field
 * that getSchadule reads. onResume rebuilds the list each time the screen returns, so it reflects
 * whatever the schedule screen has saved since.
 */
package ralveno.trainlivestatus.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import ralveno.trainlivestatus.R;

/**
 * Schedule entry: a train number opens TrainSchaduleActivity, and the routes cached by it in the
 * "TSA" preferences are listed newest first, a tap opening the cached one.
 */
public class SchaduleActivity extends AppCompatActivity {
    /**
     * Bound in onCreate and read by getSchadule, so the button handler must not run before
     * onCreate.
     */
    EditText tvTrno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schadule);
        tvTrno = (EditText) findViewById(R.id.tvTrno);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keys under "id" are joined by '^', newest first, as TrainSchaduleActivity.putInfo
        // stores them. Read on every resume, so a route cached meanwhile shows up.
        String ids = getSharedPreferences("TSA", 0).getString("id", null);
        // A missing "id" entry gives an empty list instead of calling split on null. The caret is
        // escaped because a bare ^ is a regex anchor. For example, "a^b" gives {"a", "b"}, and
        // trailing empty pieces are dropped.
        final String[] keys = ids == null ? new String[0] : ids.split("\\^");
        ListView list = (ListView) findViewById(R.id.lvRecent);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keys));
        // keys is final and is the same array the adapter shows, so the clicked position indexes
        // it directly.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSchadule(keys[position]);
            }
        });
    }

    public void getSchadule(View v) {
        // Only the length is checked: "1295" is refused, but any five characters, digits or not,
        // are passed on.
        if (tvTrno.getText().toString().length() != 5) {
            tvTrno.setError("Enter Valid 5 digit Train No");
        } else {
            showSchadule(tvTrno.getText().toString());
        }
    }

    /**
     * mess is either a bare number such as "12951" or a cached key such as "12951- MUMBAI
     * RAJDHANI"; TrainSchaduleActivity receives both the same way.
     */
    public void showSchadule(String mess) {
        Intent i = new Intent(this, TrainSchaduleActivity.class);
        i.putExtra("mess", mess);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
