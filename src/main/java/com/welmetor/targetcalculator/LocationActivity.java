package com.welmetor.targetcalculator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the value of one setting. MainActivity hands over the preferences keys of the value
 * (PARAM) and of its list (PARAMLIST), the list itself (DATALIST) and the current value
 * (DATASELECTED). Choosing a value, or adding a new one, stores both in MainActivity's
 * preferences and returns to the main screen.
 */
public class LocationActivity extends Activity {

    // The values of a stored list are joined with this separator.
    static final String SEPARATOR = ";";

    String param = null;
    String paramList = null;
    List<String> values = new ArrayList<String>();
    EditText newValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);

        Bundle extras = getIntent().getExtras();
        param = extras.getString("PARAM");
        paramList = extras.getString("PARAMLIST");
        // An empty list, such as the gun's first "", holds no values.
        for (String value : extras.getString("DATALIST").split(SEPARATOR)) {
            if (value.length() > 0) {
                values.add(value);
            }
        }

        newValue = (EditText) findViewById(R.id.newvalue);
        ListView listView = (ListView) findViewById(R.id.values);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, values));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(values.indexOf(extras.getString("DATASELECTED")), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(values.get(position));
            }
        });
    }

    /**
     * Adds the typed value to the list and chooses it. A blank value adds nothing.
     */
    public void add(View view) {
        String value = newValue.getText().toString().trim();
        if (value.length() == 0) {
            return;
        }
        if (!values.contains(value)) {
            values.add(value);
        }
        choose(value);
    }

    void choose(String value) {
        SharedPreferences.Editor e = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE).edit();
        e.putString(param, value);
        e.putString(paramList, TextUtils.join(SEPARATOR, values));
        e.commit();
        finish();
    }
}
