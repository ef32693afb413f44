/*
 * Tests the score-history report screen that the main menu opens. Each test writes a history file,
 * opens the report through Screens, narrows it with the date pickers and the four spinners, then
 * follows the Detail or average buttons into ScoreList or ScoreGraphs and reads their rows or
 * graph series. The seven records in openReport cover a day with two records, a leap day, month
 * and year boundaries, and one record that differs in every filter. The expected averages below
 * are worked from these records, so changing any record means reworking those strings.
 */
package com.welmetor.targetcalculator;

import static com.welmetor.targetcalculator.Screens.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.jjoe64.graphview.series.Series;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenerateReportTest {

    /**
     * Kept so a test can recreate the report as a rotation would; report must then be read again
     * from it.
     */
    ActivityController<GenerateReport> controller;
    GenerateReport report;

    @Before
    public void openReport() throws Exception {
        // The start date is kept for the process, and each test starts as a new one.
        GenerateReport.my_date = null;
        // Records are in date order. 2023-02-28 falls before the ranges that start in March, and
        // 2024-02-10 has two records, the 10:00 one being Rim, Prone, 25m and Timed, so each
        // filter can single it out.
        writeHistory(
                record("2023-02-28 08:00:00", 50, 5, "10m", "Air", "Standing", "Slow"),
                record("2023-03-05 09:00:00", 80, 10, "10m", "Air", "Standing", "Slow"),
                record("2023-03-20 09:00:00", 90, 10, "10m", "Air", "Standing", "Slow"),
                record("2024-02-10 10:00:00", 70, 10, "25m", "Rim", "Prone", "Timed"),
                record("2024-02-10 11:00:00", 90, 10, "10m", "Air", "Standing", "Slow"),
                record("2024-02-29 12:00:00", 60, 6, "10m", "Air", "Standing", "Rapid"),
                record("2024-03-01 13:00:00", 100, 10, "10m", "Air", "Standing", "Slow"));
        open();
    }

    void open() {
        MainActivity main = launch().get();
        menu(main, R.id.score_history);
        controller = next(main, GenerateReport.class);
        report = controller.get();
    }

    /** Taps a date button and sets its picker to the given day. */
    void pick(int button, int year, int month, int day) {
        click(report, button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so March is passed as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the date text is set before the caller
        // reads it.
        idle();
    }

    void range(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        pick(R.id.startDate, fromYear, fromMonth, fromDay);
        pick(R.id.endDate, toYear, toMonth, toDay);
    }

    /**
     * Reads every row of an adapter through its toString, which for the average lists is the whole
     * displayed line.
     */
    static List<String> entries(Adapter adapter) {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add(adapter.getItem(i).toString());
        }
        return entries;
    }

    List<String> spinner(int id) {
        return entries(((Spinner) report.findViewById(id)).getAdapter());
    }

    /**
     * Selects the entry by its position among the spinner's entries, so the value must be spelled
     * as listed.
     */
    void choose(int spinner, String value) {
        ((Spinner) report.findViewById(spinner)).setSelection(spinner(spinner).indexOf(value));
    }

    /** The dates of the records that Detail lists. */
    List<String> detail() {
        // Detail is buttona. With the graph box unchecked it opens ScoreList; checked, it opens
        // ScoreGraphs instead.
        click(report, R.id.buttona);
        return dates(next(report, ScoreList.class).get().findViewById(R.id.list));
    }

    static List<String> dates(ListView rows) {
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Uses ScoreListTest's cell, so each row is a map keyed by column names such as date.
            dates.add(ScoreListTest.cell(rows, i, "date"));
        }
        return dates;
    }

    /**
     * Buttons b, c and d open the daily, monthly and yearly averages, as
     * averagesAreListedPerDayMonthAndYear shows.
     */
    ScoreGraphs open(int button) {
        click(report, button);
        return next(report, ScoreGraphs.class).get();
    }

    static ListView averages(ScoreGraphs graphs) {
        return graphs.findViewById(R.id.list);
    }

    static Series<?> series(ScoreGraphs graphs) {
        return ((GraphView) graphs.findViewById(R.id.scoregraph)).getSeries().get(0);
    }

    static int points(Series<?> series) {
        int count = 0;
        // Walks the points from the lowest to the highest x, which is the whole series, counting
        // each one.
        for (Iterator<?> it = series.getValues(series.getLowestValueX(), series.getHighestValueX()); it.hasNext(); it.next()) {
            count++;
        }
        return count;
    }

    @Test
    public void theFilterScreenOffersTheHistorysValuesAndDates() {
        // Each spinner leads with ALL, then the history's values in the order they first appear.
        assertEquals(Arrays.asList("ALL", "Air", "Rim"), spinner(R.id.gunspinner));
        assertEquals(Arrays.asList("ALL", "Standing", "Prone"), spinner(R.id.positionspinner));
        assertEquals(Arrays.asList("ALL", "10m", "25m"), spinner(R.id.distancespinner));
        assertEquals(Arrays.asList("ALL", "Slow", "Timed", "Rapid"), spinner(R.id.coursespinner));
        // With no date picked, the range runs from 1 January of this year to today.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-01-01", text(report, R.id.startDate));
        assertEquals(GenerateReport.getTodaysDateString(), text(report, R.id.endDate));

        range(2023, 3, 5, 2024, 2, 9);
        assertEquals("2023-03-05", text(report, R.id.startDate));
        assertEquals("2024-02-09", text(report, R.id.endDate));
    }

    @Test
    public void aRotationKeepsTheStartDateAndTheGraphChoice() {
        pick(R.id.startDate, 2023, 3, 5);
        click(report, R.id.chkGraph);
        report = controller.recreate().get();
        assertEquals("2023-03-05", text(report, R.id.startDate));
        // The start date 2023-03-05 survives recreation and the graph box stays checked. Detail
        // therefore draws the six records from that day to today, all but 2023-02-28.
        assertEquals(6, points(series(open(R.id.buttona))));
    }

    @Test
    public void blankAndCutShortLinesBreakNoReport() throws Exception {
        // Adds a blank line, a line cut off after shots| and one cut off after gun|. Neither cut
        // line has a gun value, so only Air is offered.
        writeHistory(record("2024-01-04 08:00:00", 50, 5, "10m", "Air", "Standing", "Slow"), "",
                "datetime|2024-01-05 10:00:00|score|60|shots|", "datetime|2024-01-06 10:00:00|score|70|shots|7|gun|");
        open();
        assertEquals(Arrays.asList("ALL", "Air"), spinner(R.id.gunspinner));
        range(2024, 1, 1, 2024, 1, 31);
        // Detail lists both cut lines but not the blank one.
        assertEquals(Arrays.asList("2024-01-04", "2024-01-05", "2024-01-06"), detail());
        // The averages leave out 2024-01-05, which has no shot count. 2024-01-06 gives 70 over 7
        // shots, 10.0 per shot.
        assertEquals(Arrays.asList(
                "2024-01-04 Score Ave= 50 Per Shot= 10.0",
                "2024-01-06 Score Ave= 70 Per Shot= 10.0"), entries(averages(open(R.id.buttonb)).getAdapter()));
    }

    @Test
    public void detailListsOrGraphsTheRecordsInTheRange() {
        range(2023, 1, 1, 2024, 12, 31);
        // All seven records fall within 2023 to 2024, so each is listed once, or drawn as one
        // point when graph is checked.
        assertEquals(7, detail().size());

        click(report, R.id.chkGraph);
        ScoreGraphs graph = open(R.id.buttona);
        assertEquals(7, points(series(graph)));
    }

    @Test
    public void theRangeIncludesBothOfItsDays() {
        range(2023, 3, 5, 2024, 2, 29);
        // Both end days are kept, while 2023-02-28 and 2024-03-01, just outside them, are dropped.
        assertEquals(Arrays.asList("2023-03-05", "2023-03-20", "2024-02-10", "2024-02-10", "2024-02-29"), detail());
    }

    @Test
    public void eachFilterKeepsOnlyItsRecords() {
        range(2023, 1, 1, 2024, 12, 31);
        // Rim, Prone, 25m and Timed each match only the 10:00 record of 2024-02-10. Resetting to
        // ALL before the next filter keeps the filters from combining.
        choose(R.id.gunspinner, "Rim");
        assertEquals(Arrays.asList("2024-02-10"), detail());
        choose(R.id.gunspinner, "ALL");
        choose(R.id.positionspinner, "Prone");
        assertEquals(Arrays.asList("2024-02-10"), detail());
        choose(R.id.positionspinner, "ALL");
        choose(R.id.distancespinner, "25m");
        assertEquals(Arrays.asList("2024-02-10"), detail());
        choose(R.id.distancespinner, "ALL");
        choose(R.id.coursespinner, "Rapid");
        // Rapid matches only the 2024-02-29 record.
        assertEquals(Arrays.asList("2024-02-29"), detail());
    }

    @Test
    public void averagesAreListedPerDayMonthAndYear() {
        range(2023, 3, 1, 2024, 12, 31);
        // 2024-02-10 averages its two records: (70 + 90) / 2 = 80, and 160 points over 20 shots =
        // 8.0.
        assertEquals(Arrays.asList(
                "2023-03-05 Score Ave= 80 Per Shot= 8.0",
                "2023-03-20 Score Ave= 90 Per Shot= 9.0",
                "2024-02-10 Score Ave= 80 Per Shot= 8.0",
                "2024-02-29 Score Ave= 60 Per Shot= 10.0",
                "2024-03-01 Score Ave= 100 Per Shot= 10.0"), entries(averages(open(R.id.buttonb)).getAdapter()));
        // February 2024 gives (70 + 90 + 60) / 3 = 73.3, shown as 73, and 220 / 26 = 8.46, shown
        // as 8.5. 2023-02-28 lies before the range start.
        assertEquals(Arrays.asList(
                "2023-03 Score Ave= 85 Per Shot= 8.5",
                "2024-02 Score Ave= 73 Per Shot= 8.5",
                "2024-03 Score Ave= 100 Per Shot= 10.0"), entries(averages(open(R.id.buttonc)).getAdapter()));
        // 2024 gives (70 + 90 + 60 + 100) / 4 = 80 and 320 / 36 = 8.89, shown as 8.9. Per shot is
        // therefore total points over total shots, not the mean of each record's 7, 9, 10 and 10.
        assertEquals(Arrays.asList(
                "2023 Score Ave= 85 Per Shot= 8.5",
                "2024 Score Ave= 80 Per Shot= 8.9"), entries(averages(open(R.id.buttond)).getAdapter()));
    }

    @Test
    public void averagesAreGraphedWithGraphChecked() {
        range(2023, 3, 1, 2024, 12, 31);
        click(report, R.id.chkGraph);
        Series<?> daily = series(open(R.id.buttonb));
        // Daily averages are drawn as a line, monthly ones as separate points.
        assertTrue(daily instanceof LineGraphSeries);
        assertEquals(5, points(daily));
        ScoreGraphs graphs = open(R.id.buttonc);
        Series<?> monthly = series(graphs);
        assertTrue(monthly instanceof PointsGraphSeries);
        assertEquals(3, points(monthly));
        // The x axis reaches the newest average.
        assertEquals(monthly.getHighestValueX(), ((GraphView) graphs.findViewById(R.id.scoregraph)).getViewport().getMaxX(false), 0);
        // The first monthly point is March 2023's average of 85.
        assertEquals(85.0, monthly.getValues(monthly.getLowestValueX(), monthly.getHighestValueX()).next().getY(), 0);
    }

    /** Long-presses an average row and opens the score list it asks for. */
    static ScoreList longPress(ScoreGraphs graphs, int row) {
        ListView rows = averages(graphs);
        // Calls the list's long-press listener directly, passing the row as both position and id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
        return next(graphs, ScoreList.class).get();
    }

    @Test
    public void longPressListsThePeriodsRecords() {
        range(2023, 1, 1, 2024, 12, 31);
        // Monthly rows are 2023-02, 2023-03, 2024-02 and 2024-03, so row 2 is February 2024 with
        // its three records.
        ScoreList february = longPress(open(R.id.buttonc), 2);
        assertEquals(Arrays.asList("2024-02-10", "2024-02-10", "2024-02-29"), dates(february.findViewById(R.id.list)));
    }

    @Test
    public void aMonthRunsToItsLastDayWithFebruaryByLeapYear() {
        range(2023, 1, 1, 2024, 12, 31);
        ScoreGraphs monthly = open(R.id.buttonc);
        // The long press passes the period's first and last day as the STARTDATE and ENDDATE
        // extras. February ends on the 28th in 2023 and on the 29th in leap year 2024.
        assertEquals("2023-02-28", longPress(monthly, 0).getIntent().getStringExtra("ENDDATE"));
        assertEquals("2023-03-31", longPress(monthly, 1).getIntent().getStringExtra("ENDDATE"));
        assertEquals("2024-02-01", longPress(monthly, 2).getIntent().getStringExtra("STARTDATE"));
        assertEquals("2024-02-29", longPress(monthly, 2).getIntent().getStringExtra("ENDDATE"));
        ScoreGraphs yearly = open(R.id.buttond);
        // Yearly row 0 is 2023, which ends on 31 December.
        assertEquals("2023-12-31", longPress(yearly, 0).getIntent().getStringExtra("ENDDATE"));
    }
}
