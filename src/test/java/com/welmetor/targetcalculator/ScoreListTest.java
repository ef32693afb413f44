/*
 * Tests the screen that lists the history file: its title and record rows, the tap menu that
 * deletes, shares or edits a record, and the SEND intent that replaces the history with a received
 * file. Each test starts from FIRST, SECOND and THIRD, written by writeRecords. It opens the list
 * through the main menu's Delete History and checks both the rows on screen and the file read
 * back. Received files are made in a temporary folder outside the app's data directory, except in
 * the test of refusal.
 */
package com.welmetor.targetcalculator;

import static com.welmetor.targetcalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScoreListTest {

    static final String FIRST = record("2024-02-10 10:00:00", 90, 10, "10m", "Air", "Standing", "Slow");
    /**
     * Written out in the form Save Score produces for three nines and two Xs with no gun, so its
     * row shows 47X2.
     */
    static final String SECOND = "datetime|2024-02-11 11:30:00|score|47|shots|5|distance|5m|gun||caliber|.177"
            + "|sights|Open|position|One hand|course|Slow|ring0||ring1||ring2||ring3||ring4||ring5||ring6||ring7"
            + "||ring8||ring9|3|ring10||ringX|2";
    static final String THIRD = record("2024-03-01 09:15:00", 80, 10, "25m", "Rim", "Prone", "Timed");

    /**
     * Holds received files outside the app's data directory and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void writeRecords() throws Exception {
        writeHistory(FIRST, SECOND, THIRD);
    }

    /** Opens the score list as the main screen's Delete History does. */
    static ActivityController<ScoreList> openList() {
        MainActivity main = launch().get();
        menu(main, R.id.delete_history);
        return next(main, ScoreList.class);
    }

    static ListView rows(ScoreList list) {
        return list.findViewById(R.id.list);
    }

    /**
     * Each adapter item is a map from a column name, such as date, time, score, gun or course, to
     * its text.
     */
    static String cell(ListView rows, int index, String column) {
        return ((Map<?, ?>) rows.getAdapter().getItem(index)).get(column).toString();
    }

    /** Taps a record and picks an entry of the menu it offers. */
    static void pick(ScoreList list, int record, int entry) {
        // The tap opens a list dialog; the tests use entry 0 to delete, 1 to share and 2 to edit.
        shadowOf(rows(list)).performItemClick(record);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    @Test
    public void listsEveryRecordUnderATitleRow() {
        ScoreList list = openList().get();
        ListView title = list.findViewById(R.id.listtitle);
        assertEquals(1, title.getCount());
        assertEquals("Score", cell(title, 0, "score"));
        assertEquals("Course", cell(title, 0, "course"));

        ListView rows = rows(list);
        assertEquals(3, rows.getCount());
        assertEquals("2024-02-11", cell(rows, 1, "date"));
        assertEquals("11:30:00", cell(rows, 1, "time"));
        assertEquals("47X2", cell(rows, 1, "score"));
        assertEquals("Rim", cell(rows, 2, "gun"));
        assertEquals("Timed", cell(rows, 2, "course"));
    }

    @Test
    public void deleteScoreRemovesTheRecordFromListAndFile() throws Exception {
        ActivityController<ScoreList> controller = openList();
        pick(controller.get(), 1, 0);
        // Delete asks for confirmation, and the positive button removes the record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, rows(controller.get()).getCount());
        assertEquals("2024-03-01", cell(rows(controller.get()), 1, "date"));
        // The file is read back only after the list has been paused.
        controller.pause();
        assertEquals(Arrays.asList(FIRST, THIRD), readHistory());
    }

    @Test
    public void blankAndCutShortLinesCanBeListedEditedAndDeleted() throws Exception {
        String cut = "datetime|2024-03-02 10:00:00|score|";
        writeHistory(FIRST, "", cut);
        ActivityController<ScoreList> controller = openList();
        // The blank line is listed as a row of its own, giving three rows.
        assertEquals(3, rows(controller.get()).getCount());
        pick(controller.get(), 2, 2);
        // Editing the cut-short line leaves the main screen's score empty.
        assertEquals("", text(next(controller.get(), MainActivity.class).get(), R.id.tvScore));

        pick(controller.get(), 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        controller.pause();
        // Deleting the blank row leaves FIRST and the cut line exactly as written.
        assertEquals(Arrays.asList(FIRST, cut), readHistory());
    }

    @Test
    public void shareHistorySendsTheFileProviderUri() throws Exception {
        ScoreList list = openList().get();
        pick(list, 0, 1);

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI comes from the FileProvider authority rather than from the file path.
        assertEquals("com.welmetor.targetcalculator.myfiles", uri.getAuthority());
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver gives the history lines, each ended by a
            // newline.
            assertEquals(String.join("\n", FIRST, SECOND, THIRD) + "\n",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A SEND of text/plain with the file as its clip, resolved through the manifest. */
    static Intent shared(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The received file goes into the clip as a file URI with an empty label.
        intent.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
        // Checks that the manifest's intent filter routes this intent to ScoreList.
        assertEquals(ScoreList.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void aReceivedHistoryReplacesTheFile() throws Exception {
        File received = folder.newFile("shared.txt");
        Files.write(received.toPath(), Arrays.asList(THIRD, FIRST));
        ScoreList list = Robolectric.buildActivity(ScoreList.class, shared(received)).setup().get();

        // The received lines replace the old ones, in the order they were received.
        assertEquals(Arrays.asList(THIRD, FIRST), readHistory());
        assertEquals(2, rows(list).getCount());
    }

    @Test
    public void aReceivedFileInsideTheAppsDataIsRefused() throws Exception {
        // A file under dataDir is refused, leaving the history as writeRecords wrote it.
        File inside = new File(app().getApplicationInfo().dataDir, "shared.txt");
        Files.write(inside.toPath(), Arrays.asList(THIRD));
        Robolectric.buildActivity(ScoreList.class, shared(inside)).setup();

        assertEquals(Arrays.asList(FIRST, SECOND, THIRD), readHistory());
    }

    @Test
    public void editRecordShowsItOnTheMainScreen() {
        ScoreList list = openList().get();
        pick(list, 1, 2);

        MainActivity main = next(list, MainActivity.class).get();
        assertEquals("3", text(main, R.id.tvNine));
        assertEquals("2", text(main, R.id.tvX));
        assertEquals("", text(main, R.id.tvTen));
        assertEquals("47", text(main, R.id.tvScore));
        assertEquals("5", text(main, R.id.tvShots));
    }

    @Test
    public void handleSendTextReturnsTheClipPath() throws Exception {
        File received = folder.newFile("shared.txt");
        // handleSendText gives the local path of the clip's file URI.
        assertEquals(received.getPath(), openList().get().handleSendText(shared(received)));
    }
}
