/*
 * Counts hits per scoring ring of a shooting target and keeps a running score and shot total on
 * screen. The twelve ring boxes in tv are indexed by ring value, 0 to 10 plus the X ring at 11.
 * The shared field ring picks which box the digit buttons type into, and every digit goes through
 * setScore, which recomputes both totals with calculateScore. Six setting strings and their lists
 * are kept in SharedPreferences, read by restorePrefs in onCreate and onResume, and handed to
 * LocationActivity from the menu. Saving appends one key|value line to a history file, and
 * parseData reads that line format back into the boxes when the activity starts with a DATA extra.
 */
package com.welmetor.targetcalculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Name of the SharedPreferences store that savePrefs writes and restorePrefs reads.
     */
    static final String PREFS_NAME = "TargetScorePrefs";

    //historyfile
    public static String history_file_name = "ScoreHistory.txt";

    /**
     * Displays for the totals; calculateScore and clearData write them, and parseData sets them
     * straight from a loaded line.
     */
    TextView tvShots, tvScore;
    /**
     * One hit-count box per ring, indexed by the ring's value, so ring can be used directly as the
     * index; slot 11 is the X ring. The text is the typed count, and empty means no hits.
     */
    TextView[] tv = new TextView[12];
    /**
     * Label views beside each box; they are only sized in onCreate.
     */
    TextView[] tvl = new TextView[12];
    Button btnZero, btnThree, btnTwo, btnOne, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnClear, btnDown;

    /**
     * The box at index ring gets activeBoxColor and every other box keeps defaultBoxColor, so the
     * user can see where digits will go.
     */
    int activeBoxColor = Color.LTGRAY;
    int defaultBoxColor = Color.WHITE;

    int totalScore = 0;
    int totalShots = 0;
    /**
     * Index of the active box, always 0 to 11; starts at 10 and returns to 10 after clearData.
     */
    int ring = 10;

    /**
     * Current settings shown in the menu titles and written into each saved line. restorePrefs
     * overwrites these start values in onCreate, and its defaults differ for sights ("Open") and
     * position ("One hand").
     */
    public String m_target_distance = "5m";
    public String m_gun_used = "";
    public String m_caliber = ".177";
    public String m_sights = "Iron";
    public String m_position = "One Handed";
    public String m_course_of_fire = "Slow";

    //lists
    public String m_target_distance_list = "5m";
    /**
     * Stored list strings passed to LocationActivity as DATALIST; their content is kept and passed
     * on as is.
     */
    public String m_gun_used_list = "";
    public String m_caliber_list = ".177";
    public String m_sights_list = "Iron";
    public String m_position_list = "One Handed";
    public String m_course_of_fire_list = "Slow";

    /**
     * DATA extra from the launching intent, or null when there is none.
     */
    public String data = null;

    /**
     * Preference keys for the list strings; they are also sent to LocationActivity as PARAMLIST.
     */
    private String TARGETDISTANCELIST = "targetDistanceList";
    private String GUNUSEDLIST = "gunUsedList";
    private String CALIBERUSEDLIST = "caliberUsedList";
    private String SIGHTSUSEDLIST = "sightUsedList";
    private String POSITIONLIST = "positionUsedList";
    private String COURSEOFFIRELIST = "courseOfFireList";

    /**
     * Preference keys for the selected values; they are also sent to LocationActivity as PARAM.
     */
    private String TARGETDISTANCE = "targetDistance";
    private String GUNUSED = "gunUsed";
    private String CALIBERUSED = "caliberUsed";
    private String SIGHTSUSED = "sightUsed";
    private String POSITIONUSED = "positionUsed";
    private String COURSEOFFIRE = "courseOfFire";


    /**
     * Sizes the keypad and boxes from the screen, wires every button and box to onClick, then
     * loads the settings and, when given, a DATA line.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The usable height leaves out three status-bar heights. Buttons get a quarter of the
        // width and an eighth of that height, four rows in the lower half. Boxes get a seventh of
        // the half. With 1080x1920 and a 63 px bar: height 1731, buttonHeight 1731/2/4 = 216,
        // tvHeight 865/7 = 123, widths 270.
        int statusBarHeight = getStatusBarHeight();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y - (statusBarHeight * 3);

        int buttonWidth = width / 4;
        int buttonHeight = height / 2 / 4;

        int tvWidth = width / 4;
        int tvHeight = height / 2 / 7;


        btnZero = (Button) findViewById(R.id.btnZero);
        btnOne = (Button) findViewById(R.id.btnOne);
        btnTwo = (Button) findViewById(R.id.btnTwo);
        btnThree = (Button) findViewById(R.id.btnThree);
        btnFour = (Button) findViewById(R.id.btnFour);
        btnFive = (Button) findViewById(R.id.btnFive);
        btnSix = (Button) findViewById(R.id.btnSix);
        btnSeven = (Button) findViewById(R.id.btnSeven);
        btnEight = (Button) findViewById(R.id.btnEight);
        btnNine = (Button) findViewById(R.id.btnNine);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setTextColor(Color.RED);

        btnDown = (Button) findViewById(R.id.btnDown);
        btnDown.setTextColor(Color.BLUE);


        btnDown.setWidth(buttonWidth);
        btnDown.setHeight(buttonHeight);

        btnNine.setWidth(buttonWidth);
        btnNine.setHeight(buttonHeight);

        btnEight.setWidth(buttonWidth);
        btnEight.setHeight(buttonHeight);

        btnSeven.setWidth(buttonWidth);
        btnSeven.setHeight(buttonHeight);

        btnThree.setWidth(buttonWidth);
        btnThree.setHeight(buttonHeight);

        btnTwo.setWidth(buttonWidth);
        btnTwo.setHeight(buttonHeight);

        btnOne.setWidth(buttonWidth);
        btnOne.setHeight(buttonHeight);

        btnZero.setWidth(buttonWidth);
        btnZero.setHeight(buttonHeight);

        btnFour.setWidth(buttonWidth);
        btnFour.setHeight(buttonHeight);

        btnFive.setWidth(buttonWidth);
        btnFive.setHeight(buttonHeight);

        btnSix.setWidth(buttonWidth);
        btnSix.setHeight(buttonHeight);

        btnClear.setWidth(buttonWidth);
        btnClear.setHeight(buttonHeight);


        tvShots = (TextView) findViewById(R.id.tvShots);
        tvScore = (TextView) findViewById(R.id.tvScore);

        tvShots.setWidth(tvWidth);
        tvShots.setHeight(tvHeight);

        tvScore.setWidth(tvWidth);
        tvScore.setHeight(tvHeight);


        // Each box goes to the slot of its ring value; the X box takes the extra slot 11.
        tv[11] = (TextView) findViewById(R.id.tvX);
        tv[10] = (TextView) findViewById(R.id.tvTen);
        tv[9] = (TextView) findViewById(R.id.tvNine);
        tv[8] = (TextView) findViewById(R.id.tvEight);
        tv[7] = (TextView) findViewById(R.id.tvSeven);
        tv[6] = (TextView) findViewById(R.id.tvSix);
        tv[5] = (TextView) findViewById(R.id.tvFive);
        tv[4] = (TextView) findViewById(R.id.tvFour);
        tv[3] = (TextView) findViewById(R.id.tvThree);
        tv[2] = (TextView) findViewById(R.id.tvTwo);
        tv[1] = (TextView) findViewById(R.id.tvOne);
        tv[0] = (TextView) findViewById(R.id.tvZero);

        tvl[11] = (TextView) findViewById(R.id.tvXL);
        tvl[10] = (TextView) findViewById(R.id.tvTenL);
        tvl[9] = (TextView) findViewById(R.id.tvNineL);
        tvl[8] = (TextView) findViewById(R.id.tvEightL);
        tvl[7] = (TextView) findViewById(R.id.tvSevenL);
        tvl[6] = (TextView) findViewById(R.id.tvSixL);
        tvl[5] = (TextView) findViewById(R.id.tvFiveL);
        tvl[4] = (TextView) findViewById(R.id.tvFourL);
        tvl[3] = (TextView) findViewById(R.id.tvThreeL);
        tvl[2] = (TextView) findViewById(R.id.tvTwoL);
        tvl[1] = (TextView) findViewById(R.id.tvOneL);
        tvl[0] = (TextView) findViewById(R.id.tvZeroL);

        btnZero.setOnClickListener(this);
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnDown.setOnClickListener(this);

        // Both arrays must be fully filled by now, since each slot is used without a null check.
        // The boxes are click targets too, so tapping a box makes it the active ring.
        for (int i = 0; i < tv.length; i++) {
            tv[i].setOnClickListener(this);
            tv[i].setText("");
            tv[i].setBackgroundColor(defaultBoxColor);

            tv[i].setWidth(tvWidth);
            tv[i].setHeight(tvHeight);

            tvl[i].setWidth(tvWidth);
            tvl[i].setHeight(tvHeight);
        }

        // Ring 10 is highlighted at start, the same state clearData leaves.
        ring = 10;
        tv[ring].setBackgroundColor(activeBoxColor);


        // Settings must be loaded before the menu is built, because onCreateOptionsMenu reads them
        // for its titles.
        restorePrefs();


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A DATA extra is parsed in the key|value line format; its values replace the empty boxes
        // and the displayed totals.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                data = getIntent().getExtras().getString("DATA");
            }
        }

        if (data != null) {
            parseData(data);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A setting chosen in LocationActivity is read back here, so the menu titles and the next
        // saved record show it while the typed hits stay.
        restorePrefs();
        invalidateOptionsMenu();
    }

    /**
     * Picks a ring when a box is tapped, types a digit into the active box, clears everything, or
     * steps the active ring down. Then it moves the highlight.
     */
    @Override
    public void onClick(View v) {
        // The old ring is kept so its highlight can be removed after the switch. For digit buttons
        // old and new are the same box, so it is simply repainted active.
        int oldRing = ring;
        switch (v.getId()) {
            //switch rings
            case R.id.tvZero:
                ring = 0;
                break;
            case R.id.tvOne:
                ring = 1;
                break;
            case R.id.tvTwo:
                ring = 2;
                break;
            case R.id.tvThree:
                ring = 3;
                break;
            case R.id.tvFour:
                ring = 4;
                break;
            case R.id.tvFive:
                ring = 5;
                break;
            case R.id.tvSix:
                ring = 6;
                break;
            case R.id.tvSeven:
                ring = 7;
                break;
            case R.id.tvEight:
                ring = 8;
                break;
            case R.id.tvNine:
                ring = 9;
                break;
            case R.id.tvTen:
                ring = 10;
                break;
            case R.id.tvX:
                ring = 11;
                break;
            //Buttons
            case R.id.btnOne:
                setScore(1);
                break;
            case R.id.btnTwo:
                setScore(2);
                break;
            case R.id.btnThree:
                setScore(3);
                break;
            case R.id.btnFour:
                setScore(4);
                break;
            case R.id.btnFive:
                setScore(5);
                break;
            case R.id.btnSix:
                setScore(6);
                break;
            case R.id.btnSeven:
                setScore(7);
                break;
            case R.id.btnEight:
                setScore(8);
                break;
            case R.id.btnNine:
                setScore(9);
                break;
            case R.id.btnZero:
                setScore(0);
                break;
            case R.id.btnClear:
                clearData();
                break;
            // Steps down through the rings and wraps from 0 to the X ring: 10, 9, ..., 0, then 11,
            // then 10 again.
            case R.id.btnDown:
                ring--;
                if (ring < 0) {
                    ring = 11;
                }
                break;
        }
        //erase current ring highlight
        tv[oldRing].setBackgroundColor(defaultBoxColor);

        //set current ring
        tv[ring].setBackgroundColor(activeBoxColor);
    }


    /**
     * Builds each settings item title from the current value, such as "Caliber .177".
     * invalidateOptionsMenu in onResume makes this run again after a change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.target_distance).setTitle("Target Distance " + m_target_distance);
        menu.findItem(R.id.gun).setTitle("Gun " + m_gun_used);
        menu.findItem(R.id.caliber).setTitle("Caliber " + m_caliber);
        menu.findItem(R.id.sights).setTitle("Sights " + m_sights);
        menu.findItem(R.id.position).setTitle("Position " + m_position);
        menu.findItem(R.id.course).setTitle("Course " + m_course_of_fire);

        return true;
    }

    /**
     * Each settings item starts LocationActivity with the preference keys for the value and its
     * list, plus their current contents. No result comes back; the new choice is read from
     * preferences in onResume.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.target_distance: {
                Intent in = new Intent(getApplicationContext(), LocationActivity.class);
                in.putExtra("PARAM", TARGETDISTANCE);
                in.putExtra("PARAMLIST", TARGETDISTANCELIST);
                in.putExtra("DATALIST", m_target_distance_list);
                in.putExtra("DATASELECTED", m_target_distance);
                startActivity(in);
            }
            break;
            case R.id.gun: {
                Intent in = new Intent(getApplicationContext(), LocationActivity.class);
                in.putExtra("PARAM", GUNUSED);
                in.putExtra("PARAMLIST", GUNUSEDLIST);
                in.putExtra("DATALIST", m_gun_used_list);
                in.putExtra("DATASELECTED", m_gun_used);
                startActivity(in);
            }
                break;
            case R.id.caliber: {
                Intent in = new Intent(getApplicationContext(), LocationActivity.class);
                in.putExtra("PARAM", CALIBERUSED);
                in.putExtra("PARAMLIST", CALIBERUSEDLIST);
                in.putExtra("DATALIST", m_caliber_list);
                in.putExtra("DATASELECTED", m_caliber);
                startActivity(in);
            }
                break;
            case R.id.sights: {
                Intent in = new Intent(getApplicationContext(), LocationActivity.class);
                in.putExtra("PARAM", SIGHTSUSED);
                in.putExtra("PARAMLIST", SIGHTSUSEDLIST);
                in.putExtra("DATALIST", m_sights_list);
                in.putExtra("DATASELECTED", m_sights);
                startActivity(in);
            }
                break;
            case R.id.position: {
                Intent in = new Intent(getApplicationContext(), LocationActivity.class);
                in.putExtra("PARAM", POSITIONUSED);
                in.putExtra("PARAMLIST", POSITIONLIST);
                in.putExtra("DATALIST", m_position_list);
                in.putExtra("DATASELECTED", m_position);
                startActivity(in);
            }
                break;
            case R.id.course: {
                Intent in = new Intent(getApplicationContext(), LocationActivity.class);
                in.putExtra("PARAM", COURSEOFFIRE);
                in.putExtra("PARAMLIST", COURSEOFFIRELIST);
                in.putExtra("DATALIST", m_course_of_fire_list);
                in.putExtra("DATASELECTED", m_course_of_fire);
                startActivity(in);
            }
                break;

            // saveData reads the totals and box texts, so it must run before clearData wipes them.
            // clearData runs only when the file was opened, so a score that was not saved stays.
            case R.id.save_score:
                if (saveData())
                    clearData();
                break;
            case R.id.score_history:
                // Opens the report screen.
                Intent intent = new Intent(this, GenerateReport.class);
                startActivity(intent);
                break;
            case R.id.delete_history:
                // Opens the score list screen.
                Intent in = new Intent(this, ScoreList.class);
                startActivity(in);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * Appends a digit to the active box's hit count, allowing at most two digits; a third digit
     * starts a new count. Examples: "" then 5 gives "5", "5" then 0 gives "50", "12" then 3 gives
     * "3". A count of 0 is shown as an empty box.
     */
    void setScore(int score) {
        String sScore = score + "";
        String current = tv[ring].getText().toString();

        //score limited at 2 digits
        if (current.length() == 2) {
            current = "";
        }

        String newScore = current + sScore;
        if (Integer.valueOf(newScore) == 0) {
            tv[ring].setText("");
        } else {
            tv[ring].setText(newScore);
        }

        calculateScore();
    }

    /**
     * Rebuilds both totals from the box texts. Rings 0 to 10 add count times ring value to the
     * score and the count to the shots. An empty box makes Integer.valueOf throw, and the catch
     * lets that ring add nothing. Example: ring 9 "3", ring 10 "2", X "1" gives score 27 + 20 + 10
     * = 57 and 6 shots.
     */
    void calculateScore() {
        totalScore = 0;
        totalShots = 0;

        for (int i = 0; i < tv.length - 1; i++) {
            try {
                totalScore += Integer.valueOf(tv[i].getText().toString()) * (i);
                totalShots += Integer.valueOf(tv[i].getText().toString());
            } catch (Exception e) {
            }
        }

        // the X ring counts as ten points
        try {
            totalScore += Integer.valueOf(tv[11].getText().toString()) * (10);
            totalShots += Integer.valueOf(tv[11].getText().toString());
        } catch (Exception e) {
        }


        tvScore.setText(totalScore + "");
        tvShots.setText(totalShots + "");
    }

    /**
     * Appends one line per save to the history file in the app's external files directory. The
     * line is made of pipe-separated key|value pairs, which parseData reads back. A setting value
     * that contains "|" would shift every later pair. Returns false when the file cannot be opened.
     */
    public boolean saveData() {
        FileOutputStream workoutStream;
        File workoutFile;
        File path;

        try
        {
            // The external files directory of the app, so no storage permission is requested here.
            path = getApplicationContext().getExternalFilesDir(null);           // Get path of app directory

            workoutFile = new File(path, history_file_name); // Open workout file

            // Append mode adds each save as a new line after the earlier ones.
            // FileNotFoundException from here is an IOException and is caught below.
            workoutStream = new FileOutputStream(workoutFile, true);        // Open stream for writing workout
        }
        catch (IOException e)
        {
            // If the file cannot be opened, nothing is written and the user is told.
            Toast.makeText(this, "Score not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        try
        {
            // The timestamp contains a space but no "|", so it stays one value.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = df.format(Calendar.getInstance().getTime());

            // The line runs datetime, score, shots, distance, gun, caliber, sights, position,
            // course, ring0 to ring10, ringX, each key followed by its value, for example
            // "datetime|...|score|57|shots|6|distance|5m|...".
            workoutStream.write(("datetime|" + date).getBytes());
            workoutStream.write(("|" + "score" + "|").getBytes());
            workoutStream.write((totalScore + "").getBytes());
            workoutStream.write(("|" + "shots" + "|").getBytes());
            workoutStream.write((totalShots + "").getBytes());
            workoutStream.write(("|" + "distance" + "|").getBytes());
            workoutStream.write((m_target_distance).getBytes());
            workoutStream.write(("|" + "gun" + "|").getBytes());
            workoutStream.write((m_gun_used).getBytes());
            workoutStream.write(("|" + "caliber" + "|").getBytes());
            workoutStream.write((m_caliber).getBytes());
            workoutStream.write(("|" + "sights" + "|").getBytes());
            workoutStream.write((m_sights).getBytes());
            workoutStream.write(("|" + "position" + "|").getBytes());
            workoutStream.write((m_position).getBytes());

            workoutStream.write(("|" + "course" + "|").getBytes());
            workoutStream.write((m_course_of_fire).getBytes());

            // Empty boxes are written as empty values. Inside the line these split to empty
            // strings, so the pairs stay aligned; only a trailing empty ringX is lost to split.
            for (int i = 0; i < 11; i++) {
                workoutStream.write(("|" + "ring" + i + "|").getBytes());
                workoutStream.write((tv[i].getText().toString()).getBytes());
            }

            workoutStream.write(("|" + "ringX" + "|").getBytes());
            workoutStream.write((tv[11].getText().toString()).getBytes());

            workoutStream.write("\n".getBytes());
        }
        catch (IOException e)
        {
            // A failed write is only logged; the method still reaches the return true below.
            Log.e("Accel", e.getMessage());
        }

        if (workoutStream != null)
        {
            try
            {
                workoutStream.close();
            }
            catch (IOException e) { }
        }
        return true;
    }

    /**
     * Clears every hit count and highlight, zeroes both totals and makes ring 10 active again, the
     * same state onCreate starts in.
     */
    public void clearData() {
        totalScore = 0;
        totalShots = 0;
        tvScore.setText(totalScore + "");
        tvShots.setText(totalShots + "");
        for (int i = 0; i < tv.length - 1; i++) {
            tv[i].setText("");
            tv[i].setBackgroundColor(defaultBoxColor);
        }

        tv[11].setText("");
        tv[11].setBackgroundColor(defaultBoxColor);

        ring = 10;
        tv[ring].setBackgroundColor(activeBoxColor);
    }

    /**
     * Shows a text dialog filled with text. OK stores the entry into the setting chosen by mycase,
     * 1 to 6 in menu order, then saves all settings. Any other mycase leaves the values as they
     * are but still saves them.
     */
    public void getTargetDistance(String title, String text, int mycase) {

        // Copied into a final local so the anonymous listener below can read it.
        final int thisCase = mycase;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set up the input
        builder.setTitle(title);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(text);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (thisCase) {
                    case 1:
                        m_target_distance = input.getText().toString();
                        break;
                    case 2:
                        m_gun_used = input.getText().toString();
                        break;
                    case 3:
                        m_caliber = input.getText().toString();
                        break;
                    case 4:
                        m_sights = input.getText().toString();
                        break;
                    case 5:
                        m_position = input.getText().toString();
                        break;
                    case 6:
                        m_course_of_fire = input.getText().toString();
                        break;
                }
                savePrefs();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        builder.show();

    }

    /**
     * Writes all six values and six lists at once. commit is synchronous, so a restorePrefs right
     * after reads the new values.
     */
    void savePrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        SharedPreferences.Editor e = settings.edit();
        e.putString(TARGETDISTANCE, m_target_distance);
        e.putString(GUNUSED, m_gun_used);
        e.putString(CALIBERUSED, m_caliber);
        e.putString(SIGHTSUSED, m_sights);
        e.putString(POSITIONUSED, m_position);
        e.putString(COURSEOFFIRE, m_course_of_fire);

        e.putString(TARGETDISTANCELIST, m_target_distance_list);
        e.putString(GUNUSEDLIST, m_gun_used_list);
        e.putString(CALIBERUSEDLIST, m_caliber_list);
        e.putString(SIGHTSUSEDLIST, m_sights_list);
        e.putString(POSITIONLIST, m_position_list);
        e.putString(COURSEOFFIRELIST, m_course_of_fire_list);

        e.commit();
    }

    //restore saved preferences
    public void restorePrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        m_target_distance = settings.getString(TARGETDISTANCE, "5m");
        m_gun_used = settings.getString(GUNUSED, "");
        m_caliber = settings.getString(CALIBERUSED, ".177");
        m_sights = settings.getString(SIGHTSUSED, "Open");
        m_position = settings.getString(POSITIONUSED, "One hand");
        m_course_of_fire = settings.getString(COURSEOFFIRE, "Slow");

        m_target_distance_list = settings.getString(TARGETDISTANCELIST, "5m");
        m_gun_used_list = settings.getString(GUNUSEDLIST, "");
        m_caliber_list = settings.getString(CALIBERUSEDLIST, ".177");
        m_sights_list = settings.getString(SIGHTSUSEDLIST, "Open");
        m_position_list = settings.getString(POSITIONLIST, "One hand");
        m_course_of_fire_list = settings.getString(COURSEOFFIRELIST, "Slow");

    }

    /**
     * Looks up the platform's status bar height dimension in pixels. getIdentifier returns 0 when
     * it is not found, so the result is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resId > 0) {
            result += getResources().getDimensionPixelSize(resId);
        }
        return result;
    }


    /**
     * Fills the total displays and ring boxes from one key|value line. Only the on-screen texts
     * change, not totalScore and totalShots, which are rebuilt only when calculateScore next runs.
     */
    void parseData(String data) {
        if (data != null) {
            // Keys and values alternate, and each key's value is read at i + 1. The loop also
            // visits the value positions, where they simply fail to match any key. A key that
            // ends the line with no value after it is not read.
            String[] parts = data.split("\\|");

            // Only the key at i is lowercased, so "ringX" matches "ringx". A value at i + 1 is
            // read before the loop reaches it, so it keeps its case. Example: "score|57|shots|6"
            // sets the score at i = 0, skips "57", sets the shots at i = 2, and stops at i = 3.
            for (int i = 0; i + 1 < parts.length; i++) {
                parts[i] = parts[i].toLowerCase();
                if (parts[i].equals("datetime")) {
                    String[] date = parts[i + 1].split("\\s+");
                } else if (parts[i].equals("score")) {
                    tvScore.setText(parts[i + 1]);
                } else if (parts[i].equals("shots")) {
                    tvShots.setText(parts[i + 1]);
                } else if (parts[i].equals("distance")) {
                } else if (parts[i].equals("gun")) {
                } else if (parts[i].equals("caliber")) {
                } else if (parts[i].equals("sights")) {
                } else if (parts[i].equals("position")) {
                } else if (parts[i].equals("ring0")) {
                    tv[0].setText(parts[i + 1]);
                } else if (parts[i].equals("ring1")) {
                    tv[1].setText(parts[i + 1]);
                } else if (parts[i].equals("ring2")) {
                    tv[2].setText(parts[i + 1]);
                } else if (parts[i].equals("ring3")) {
                    tv[3].setText(parts[i + 1]);
                } else if (parts[i].equals("ring4")) {
                    tv[4].setText(parts[i + 1]);
                } else if (parts[i].equals("ring5")) {
                    tv[5].setText(parts[i + 1]);
                } else if (parts[i].equals("ring6")) {
                    tv[6].setText(parts[i + 1]);
                } else if (parts[i].equals("ring7")) {
                    tv[7].setText(parts[i + 1]);
                } else if (parts[i].equals("ring8")) {
                    tv[8].setText(parts[i + 1]);
                } else if (parts[i].equals("ring9")) {
                    tv[9].setText(parts[i + 1]);
                } else if (parts[i].equals("ring10")) {
                    tv[10].setText(parts[i + 1]);
                } else if (parts[i].equals("ringx")) {
                    if (i + 1 < parts.length) {
                        tv[11].setText(parts[i + 1]);
                    }
                }
            }
        }
    }


}
