/*
 * Reads pipe-delimited score records from a file in the app's external files directory. It keeps
 * those inside a date range that also match the gun, distance and position filters passed in the
 * launching Intent, then either plots them or lists their averages. onCreate copies the extras
 * into fields, including static averaging flags that the static helpers getDateString and getDate
 * branch on, so those flags are set before any reading starts. In graph mode, readData (raw
 * scores) or readAverageData (per-day, per-month or per-year averages) fills dataPoints and the
 * x-axis bounds d1 and d2, which createGraph then plots. In list mode, readAverageData fills
 * workoutList for a ListView whose long click starts ScoreList over one row's date span.
 */
package com.welmetor.targetcalculator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScoreGraphs  extends Activity {

    GraphView graph = null;
    String fname = null;
    public double maxX = 0;
    public int maxY = 0;
    public  int minY = 1000;
    /**
     * Earliest and latest dates kept by the last read, used by createGraph as manual x-axis
     * bounds; if no line matched they stay null and no bound is set.
     */
    public Date d1 = null, d2 = null;
    /**
     * Points appended in file order by readData or readAverageData; createGraph copies them into
     * an array for the series.
     */
    List<DataPoint> dataPoints = new ArrayList<>();
    String activityDate = null;
    /**
     * Static because the static getDateString and getDate read them; onCreate overwrites all three
     * from the extras each time the activity is created.
     */
    static boolean avePerDay = false;
    static boolean avePerMonth = false;
    static boolean avePerYear = false;
    boolean doGraph = false;
    /**
     * Text rows for the averages; in list mode it backs the adapter, so a long-click index picks
     * the same row here.
     */
    List workoutList = new ArrayList();
    ListView listView, listViewTitle;
    ArrayAdapter<String> adapter;
    String gun = null, distance = null, position = null;
    String startDate = null, endDate = null;
    Date sDate = null, eDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // getExtras() is dereferenced directly, so this activity expects to be started with
        // extras.
        fname = getIntent().getExtras().getString("FILE");
        avePerDay = getIntent().getExtras().getBoolean("DAILYAVE",false);
        avePerMonth = getIntent().getExtras().getBoolean("MONTHLYAVE",false);
        avePerYear = getIntent().getExtras().getBoolean("YEARLYAVE",false);
        doGraph = getIntent().getExtras().getBoolean("GRAPH",false);
        gun = getIntent().getExtras().getString("GUN");
        distance = getIntent().getExtras().getString("DISTANCE");
        position = getIntent().getExtras().getString("POSITION");
        startDate = getIntent().getExtras().getString("STARTDATE");
        endDate = getIntent().getExtras().getString("ENDDATE");
        // Both range bounds are parsed once here, then compared against every record's date in the
        // readers.
        sDate = ScoreList.getDate(startDate);
        eDate = ScoreList.getDate(endDate);

        if (doGraph) {

            setContentView(R.layout.scoregraph);
            graph = (GraphView) findViewById(R.id.scoregraph);

            // Any averaging flag selects grouped data; with none set, the graph shows one point
            // per matching record.
            if (avePerDay || avePerMonth || avePerYear) {
                readAverageData();
            } else {
                readData();
            }
            createGraph();
        }
        else {
            setContentView(R.layout.score_list);
             workoutList = new ArrayList();
            // In list mode doGraph is false, so each row begins with the raw group key, which the
            // long-click handler parses back into a date range.
            readAverageData();
            listView = (ListView)findViewById(R.id.list);
            listViewTitle = (ListView)findViewById(R.id.listtitle);
            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, workoutList);
            listView.setAdapter(adapter);
            // New rows are appended at the end, so stacking from the bottom and always scrolling
            // keeps the latest averages in view.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setStackFromBottom(true);
            adapter.notifyDataSetChanged();

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
               @Override
               public boolean onItemLongClick(AdapterView<?> av, View v, int index, long arg) {
                   // long click on an average to list the scores it covers
                   int itemPosition = index;
                   // The first space-separated token is the key written by readAverageData:
                   // yyyy-MM-dd per day, yyyy-MM per month, yyyy per year.
                   String s = (String) (workoutList.get(itemPosition));
                   String dateValue[] = s.split(" ");
                   // keep the gun,distance, position selections entered by user
                   // but replace the date range
                   String date1 = "", date2 = "";
                   if (avePerDay) {
                      date1 = dateValue[0];
                      date2 = dateValue[0];
                   }
                   else if (avePerMonth) {
                       String s2[] = dateValue[0].split("-");
                       // A monthly key such as "2024-02" gives date1 "2024-02-01"; date2's day
                       // starts at 31 and is lowered for shorter months, so 2024 gives
                       // "2024-02-29" and 2023 gives "2023-02-28".
                       date1 = dateValue[0] + "-01";
                       String day = "31";
                       if (s2[1].equals("02")) {
                           int y = Integer.valueOf(s2[0]);
                           if (isLeapYear(y))
                               day = "29";
                           else
                               day = "28";
                       }
                       else if (s2[1].equals("04") || s2[1].equals("06") ||
                                s2[1].equals("09") || s2[1].equals("11"))
                           day = "30";
                       date2 = dateValue[0] + "-" + day;
                   }
                   else {
                       date1 = dateValue[0] + "-01-01";
                       date2 = dateValue[0] + "-12-31";
                   }
                   Intent i = new Intent(ScoreGraphs.this, ScoreList.class);
                   // The file name comes from MainActivity.history_file_name rather than fname,
                   // and every averaging and graph flag is passed as false while the user's
                   // filters are kept.
                   i.putExtra("FILE", MainActivity.history_file_name);
                   i.putExtra("DAILYAVE",false);
                   i.putExtra("MONTHLYAVE",false);
                   i.putExtra("YEARLYAVE",false);
                   i.putExtra("GRAPH",false);
                   i.putExtra("GUN",gun);
                   i.putExtra("DISTANCE",distance);
                   i.putExtra("POSITION",position);
                   i.putExtra("STARTDATE",date1);
                   i.putExtra("ENDDATE",date2);
                   startActivity(i);
                   return true;
               }
            });

        }
    }

    void readData() {

        FileInputStream fis = null;
        BufferedReader reader = null;

        try {
            // The file is opened under the name passed as FILE; a missing file or read error is
            // caught silently, leaving dataPoints empty or partly filled.
            File path = getApplicationContext().getExternalFilesDir(null);
            File workoutFile = new File(path, fname);
            fis = new FileInputStream(workoutFile);
            reader = new BufferedReader(new InputStreamReader(fis));

            String line = reader.readLine();
            int npts = 0;

            while (line != null) {
                // The pipe is escaped because split takes a regex; only the part of fields[1]
                // before its first space is used as the date, and fields[3] is read as an integer
                // score.
                String fields[] = line.split("\\|");
                if (fields.length >= 4) {
                    activityDate = fields[1];
                    String dateParts[] = activityDate.split(" ");
                    int score = Integer.valueOf(fields[3]);
                    Date myDate = ScoreList.getDate(dateParts[0]);
                    // A date equal to sDate or eDate passes, so the range includes both ends.
                    if (myDate.before(sDate) || myDate.after(eDate)) {
                        line = reader.readLine();
                        continue;
                    }
                    String name = getField(fields, "gun");
                    // A filter value of "ALL" skips that test; otherwise the labelled value must
                    // match exactly, and a missing label gives null, which never equals the
                    // filter.
                    if (!gun.equals("ALL")) {
                        if (!gun.equals(name)) {
                            line = reader.readLine();
                            continue;
                        }
                    }
                    name = getField(fields, "distance");
                    if (!distance.equals("ALL")) {
                        if (!distance.equals(name)) {
                            line = reader.readLine();
                            continue;
                        }
                    }
                    name = getField(fields, "position");
                    if (!position.equals("ALL")) {
                        if (!position.equals(name)) {
                            line = reader.readLine();
                            continue;
                        }
                    }

                    // d1 takes the first kept record's date and d2 is overwritten by each later
                    // one, so the bounds are the first and last kept records in file order.
                    if (npts == 0)
                        d1 = myDate;
                    d2 = myDate;

                    DataPoint x = new DataPoint(myDate, score);
                    npts++;
                    dataPoints.add(x);
                }
                line = reader.readLine();
            }
        }
        catch (FileNotFoundException e) {
        }
        catch(IOException e) {
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * Emits one averaged point and one text row per run of matching records that share a key from
     * getDateString.
     */
    void readAverageData() {

        FileInputStream fis = null;
        BufferedReader reader = null;
        // This pattern only formats the graph-mode row labels; the yyyy-MM-dd default applies when
        // no averaging flag is set.
        String pattern = "yyyy-MM-dd";
        if (avePerDay)
            pattern = "MM-dd-yyyy";
        else if (avePerMonth)
            pattern = "MM-yyyy";
        else if (avePerYear)
            pattern = "yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        try {
            File path = getApplicationContext().getExternalFilesDir(null);
            File workoutFile = new File(path, fname);
            fis = new FileInputStream(workoutFile);
            reader = new BufferedReader(new InputStreamReader(fis));

            String line = reader.readLine();
            // npts only tells whether any line has matched yet; avepts counts groups already
            // written, so only the first group sets d1.
            int npts = 0;
            int avepts = 0;
            int totalScore = 0, totalShots = 0, scorePts = 0;
            String lastDate = "";

            while (line != null) {
                String fields[] = line.split("\\|");
                if (fields.length >= 6) {
                    activityDate = fields[1];
                    String dateParts[] = activityDate.split(" ");
                    int score = Integer.valueOf(fields[3]);
                    // The averaging path also needs the shot count in fields[5] for the per-shot
                    // figure, so it takes only lines of six fields or more.
                    int shots = Integer.valueOf(fields[5]);
                    Date myDate = ScoreList.getDate(dateParts[0]);
                    // only operate on dates in the range chosen by the user
                    if (myDate.before(sDate) || myDate.after(eDate)) {
                        line = reader.readLine();
                        continue;
                    }
                    String name = getField(fields, "gun");
                    if (!gun.equals("ALL")) {
                        if (!gun.equals(name)) {
                            line = reader.readLine();
                            continue;
                        }
                    }
                    name = getField(fields, "distance");
                    if (!distance.equals("ALL")) {
                        if (!distance.equals(name)) {
                            line = reader.readLine();
                            continue;
                        }
                    }
                    name = getField(fields, "position");
                    if (!position.equals("ALL")) {
                        if (!position.equals(name)) {
                            line = reader.readLine();
                            continue;
                        }
                    }
                    // The first matching line seeds lastDate with its own key, so the equality
                    // test below places it in the first group.
                    if (npts == 0) {
                        totalScore = 0;
                        scorePts = 0;
                        totalShots = 0;
                        lastDate = getDateString(dateParts[0]);
                        npts++;
                   }
                    // Groups are runs of consecutive lines with the same key, so file order
                    // matters: a key that reappears after a different one starts a new point. Per
                    // day, 95 and 97 on 2024-03-01 followed by 90 on 2024-03-02 write 192/2 = 96
                    // when the 90 arrives, and the 90 opens the next group.
                    if (lastDate.equals(getDateString(dateParts[0]))) {
                        totalScore += score;
                        totalShots += shots;
                        scorePts++;
                        line = reader.readLine();
                        continue;
                    }
                    else {
                        // getDate turns the key back into a Date for the x coordinate, using the
                        // same mode flags that built the key.
                        Date d = getDate(lastDate);
                        if (avepts == 0)
                            d1 = d;
                        d2 = d;  // keep for date range on x axis
                        // calculate the average for the new date
                        DataPoint x = new DataPoint(d, totalScore/scorePts);
                        npts++;
                        dataPoints.add(x);
                        // Graph rows are labelled via sdf. List rows keep the raw key for the long
                        // click and add a per-shot figure from float division to one decimal, e.g.
                        // 192 over 20 shots shows 9.6.
                        String data = sdf.format(d);
                        if (doGraph)
                            workoutList.add(data + " Score Ave= " + totalScore/scorePts);  // should pad with blanks
                        else
                            workoutList.add(lastDate + " Score Ave= " + totalScore/scorePts +
                                " Per Shot= " + String.format("%.1f",(float)totalScore/totalShots));
                        // reset date and accumulators to new data point
                        totalScore = score;
                        // The line that closed the previous group is not dropped; it becomes the
                        // first member of the next one.
                        totalShots = shots;
                        scorePts = 1;
                        lastDate = getDateString(dateParts[0]);
                        avepts++;
                    }
                }
                line = reader.readLine();
            }
            // append last date as we have hit eof, if any line matched
            if (scorePts > 0) {
                // Inside the loop a group is written only when a different key follows, so without
                // this block the final group would never be added.
                Date d = getDate(lastDate);
                if (avepts == 0)
                    d1 = d;
                d2 = d;
                DataPoint x = new DataPoint(d, totalScore/scorePts);
                npts++;
                dataPoints.add(x);
                String data = sdf.format(d);
                if (doGraph)
                    workoutList.add(data + " Score Ave= " + totalScore/scorePts);
                else
                    workoutList.add(lastDate + " Score Ave= " + totalScore/scorePts +
                            " Per Shot= " + String.format("%.1f",(float)totalScore / totalShots));
                Log.d("ScoreGraph","Ave " + d.toString() + totalScore/scorePts);
            }
        }

        catch (FileNotFoundException e) {
        }
        catch(IOException e) {
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

    }


    /**
     * Plots dataPoints after a read; the title follows the first averaging flag that is set,
     * checked in day, month, year order.
     */
    void createGraph()
    {
        // The series constructors take an array, so the list is copied in order.
        DataPoint[] dps = new DataPoint[dataPoints.size()];
        for (int i = 0; i < dataPoints.size(); i++)
            dps[i] = dataPoints.get(i);

        if (avePerDay)
            graph.setTitle("Average Score per Day");
        else if (avePerMonth)
            graph.setTitle("Average Score per Month");
        else if (avePerYear)
            graph.setTitle("Average Score per Year");
        else
            graph.setTitle("Scores ");
        graph.getGridLabelRenderer().setVerticalAxisTitle("Score");
        // activate horizontal zooming and scrolling
        graph.getViewport().setScalable(true);
        // activate horizontal scrolling
        graph.getViewport().setScrollable(true);
        // set the formatter to fix the label on the x axis which is a date
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getApplicationContext()));
        graph.getGridLabelRenderer().setNumHorizontalLabels(3);
        if (d1 != null)
            graph.getViewport().setMinX(d1.getTime());
        if (d2 != null)
            graph.getViewport().setMaxX(d2.getTime());
        // With manual bounds the viewport spans d1 to d2 in milliseconds, and with human rounding
        // off those ends are not widened to rounder values.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getGridLabelRenderer().setHumanRounding(false);

        // Daily averages are drawn as a filled blue line with markers; raw scores and monthly or
        // yearly averages are drawn as separate points.
        if (avePerDay) {
            LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dps);
            series.setDrawDataPoints(true);
            series.setDataPointsRadius(10);
            series.setThickness(8);
            series.setColor(Color.BLUE);
            series.setDrawBackground(true);
            series.setBackgroundColor(Color.BLUE);
            graph.addSeries(series);
        }
        else {
            PointsGraphSeries<DataPoint> series = new PointsGraphSeries<>(dps);
            series.setColor(Color.BLUE);
            graph.addSeries(series);
        }
    }

    /**
     * Builds the grouping key from a yyyy-MM-dd date: "2024-03-15" becomes "2024-03" per month and
     * "2024" per year, and stays whole per day or when no flag is set.
     */
    public static String getDateString(String d) {
        String f[] = d.split("-");
        if (avePerMonth)
            return f[0] + "-" + f[1];
        else if (avePerYear)
            return f[0];
        return d;
    }

    /**
     * Parses a key from getDateString back to a Date, reading only the parts the current mode
     * uses; fields not set keep the current time's values from Calendar.getInstance(), except
     * the day, which is the first of the month per month so that no month rolls into the next.
     */
    public static Date getDate(String s) {
       String dateParts[] = s.split("-");
       Calendar cal = Calendar.getInstance();
       cal.set(Calendar.YEAR,Integer.valueOf(dateParts[0]));
       if (avePerDay || avePerMonth) {
          cal.set(Calendar.DAY_OF_MONTH, 1);
          cal.set(Calendar.MONTH, Integer.valueOf(dateParts[1]) -1);
       }
       // Per day, "2024-03-15" yields 15 March 2024, with the time of day taken from the current
       // clock.
       if (avePerDay)
          cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateParts[2]));

       return cal.getTime();
    }


    /**
     * Fields come as label/value pairs: the label is matched without regard to case and the next
     * field is its value. Returns null when the label is absent or ends the line with no value,
     * which fails every filter except "ALL".
     */
    public String getField(String fields[], String fieldName) {

        for (int i=0; i + 1 < fields.length; i++) {
            String field = fields[i].toLowerCase();
            if (field.equals(fieldName)) {
                return fields[i+1].trim();
            }
        }
        return null;
    }

    public static boolean isLeapYear(int year) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // The actual maximum of DAY_OF_YEAR is 366 only in a leap year, so 2024 gives true and
        // 2023 false.
        return ((cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365) ? true : false);

    }}
