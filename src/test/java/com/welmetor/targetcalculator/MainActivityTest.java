/*
 * Tests the score calculator's main screen. Tapping a ring box selects it, digit buttons fill it,
 * and the score and shot totals follow. Save Score appends one history line and clears the boxes.
 * Settings chosen through LocationActivity appear in the menu and in later records. Screens drives
 * the menu and follows started activities, and the history file is read back to check what was
 * saved.
 */
package com.welmetor.targetcalculator;

import static com.welmetor.targetcalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Box backgrounds are plain colours; the tests read grey 0xFFCCCCCC as the selected box and
     * white as the others.
     */
    static int background(MainActivity main, int id) {
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void hitsTypedIntoRingBoxesGiveScoreAndShots() {
        MainActivity main = launch().get();
        click(main, R.id.tvNine);
        click(main, R.id.btnThree);
        // Down steps from nine through zero and wraps to X.
        for (int i = 0; i < 10; i++) {
            click(main, R.id.btnDown);
        }
        click(main, R.id.btnTwo);

        assertEquals("3", text(main, R.id.tvNine));
        assertEquals("2", text(main, R.id.tvX));
        // Three hits in nine and two in X give 3 × 9 + 2 × 10 = 47 over 5 shots, with X counting
        // ten.
        assertEquals("47", text(main, R.id.tvScore));
        assertEquals("5", text(main, R.id.tvShots));
        assertEquals(0xFFCCCCCC, background(main, R.id.tvX));
        assertEquals(0xFFFFFFFF, background(main, R.id.tvNine));
    }

    @Test
    public void aBoxHoldsTwoDigitsAndShowsZeroAsEmpty() {
        MainActivity main = launch().get();
        click(main, R.id.tvOne);
        click(main, R.id.btnOne);
        click(main, R.id.btnTwo);
        assertEquals("12", text(main, R.id.tvOne));
        click(main, R.id.btnThree);
        // A third digit starts the box over instead of making it longer.
        assertEquals("3", text(main, R.id.tvOne));

        click(main, R.id.tvTwo);
        click(main, R.id.btnZero);
        // Zero shows as empty, and 0 followed by 5 reads as 5.
        assertEquals("", text(main, R.id.tvTwo));
        click(main, R.id.btnZero);
        click(main, R.id.btnFive);
        assertEquals("5", text(main, R.id.tvTwo));
        // Three hits in one and five in two give 3 × 1 + 5 × 2 = 13 over 8 shots.
        assertEquals("13", text(main, R.id.tvScore));
        assertEquals("8", text(main, R.id.tvShots));
    }

    @Test
    public void clearEmptiesTheBoxesAndTotals() {
        MainActivity main = launch().get();
        click(main, R.id.tvSeven);
        click(main, R.id.btnFour);
        click(main, R.id.btnClear);

        assertEquals("", text(main, R.id.tvSeven));
        assertEquals("0", text(main, R.id.tvScore));
        assertEquals("0", text(main, R.id.tvShots));
        // Clear also moves the selection back to the ten box.
        assertEquals(0xFFCCCCCC, background(main, R.id.tvTen));
        assertEquals(0xFFFFFFFF, background(main, R.id.tvSeven));
    }

    @Test
    public void saveScoreAppendsOneRecordAndClears() throws Exception {
        MainActivity main = launch().get();
        click(main, R.id.tvNine);
        click(main, R.id.btnThree);
        click(main, R.id.tvX);
        click(main, R.id.btnTwo);
        menu(main, R.id.save_score);

        List<String> lines = readHistory();
        assertEquals(1, lines.size());
        // With no setting changed, the line carries the defaults 5m, an empty gun, .177, Open, One
        // hand and Slow, and leaves untouched rings empty.
        assertTrue(lines.get(0), lines.get(0).matches("datetime\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"
                + "\\|score\\|47\\|shots\\|5\\|distance\\|5m\\|gun\\|\\|caliber\\|\\.177\\|sights\\|Open"
                + "\\|position\\|One hand\\|course\\|Slow\\|ring0\\|\\|ring1\\|\\|ring2\\|\\|ring3\\|\\|ring4\\|"
                + "\\|ring5\\|\\|ring6\\|\\|ring7\\|\\|ring8\\|\\|ring9\\|3\\|ring10\\|\\|ringX\\|2"));
        assertEquals("", text(main, R.id.tvNine));
        assertEquals("0", text(main, R.id.tvScore));
    }

    /** Opens the gun's LocationActivity from the menu; the main screen pauses meanwhile. */
    static LocationActivity openGunSetting(ActivityController<MainActivity> main) {
        // Pausing and stopping the main screen mirrors it being covered, so backTo can restart it.
        menu(main.get(), R.id.gun);
        main.pause().stop();
        return next(main.get(), LocationActivity.class).get();
    }

    /** Types a value into LocationActivity's field and taps its Add button. */
    static void add(LocationActivity location, String value) {
        EditText field = location.findViewById(R.id.newvalue);
        // After the text is set, the Add button is found as the second child of the field's
        // parent, and clicking it runs LocationActivity.add.
        field.setText(value);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
    }

    static void backTo(ActivityController<MainActivity> main, LocationActivity location) {
        assertTrue(location.isFinishing());
        // Restart and resume bring the main screen back, so the menu titles read next show what
        // LocationActivity stored.
        main.restart().resume();
    }

    @Test
    public void aChosenOrAddedSettingReachesTheMenuAndTheRecord() throws Exception {
        ActivityController<MainActivity> main = launch();
        // No box is tapped yet, so the digit goes to the ten box selected at launch, and 5 gives
        // 50.
        click(main.get(), R.id.btnFive);

        LocationActivity location = openGunSetting(main);
        add(location, "Rifle");
        backTo(main, location);
        assertEquals("Gun Rifle", menuTitle(main.get(), R.id.gun));
        menu(main.get(), R.id.save_score);

        location = openGunSetting(main);
        // A blank value trims to nothing, so the screen stays open.
        add(location, " ");
        assertFalse("a blank value is not added", location.isFinishing());
        add(location, "Air Pistol");
        backTo(main, location);
        assertEquals("Gun Air Pistol", menuTitle(main.get(), R.id.gun));

        location = openGunSetting(main);
        ListView values = location.findViewById(R.id.values);
        // Both added guns are listed, with the current one, Air Pistol, checked at position 1.
        assertEquals(2, values.getCount());
        assertEquals(1, values.getCheckedItemPosition());
        shadowOf(values).performItemClick(0);
        backTo(main, location);
        assertEquals("Gun Rifle", menuTitle(main.get(), R.id.gun));
        // Save Score cleared the boxes, so 6 hits in the ten box give 60.
        click(main.get(), R.id.btnSix);
        assertEquals("60", text(main.get(), R.id.tvScore));
        menu(main.get(), R.id.save_score);

        List<String> lines = readHistory();
        assertTrue(lines.get(0), lines.get(0).contains("|score|50|shots|5|distance|5m|gun|Rifle|caliber|"));
        assertTrue(lines.get(1), lines.get(1).contains("|score|60|shots|6|distance|5m|gun|Rifle|caliber|"));
        SharedPreferences prefs = app().getSharedPreferences(MainActivity.PREFS_NAME, 0);
        // The gun list is stored under gunUsedList, joined by LocationActivity.SEPARATOR in the
        // order the guns were added.
        assertEquals("Rifle;Air Pistol", prefs.getString("gunUsedList", null));
    }

    @Test
    public void getTargetDistanceStoresTheTypedTextInItsSetting() {
        MainActivity main = launch().get();
        // The prompt stores the typed text both under courseOfFire and in m_course_of_fire,
        // replacing Slow.
        main.getTargetDistance("Course", "Slow", 6);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("Rapid");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Rapid", app().getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("courseOfFire", null));
        assertEquals("Rapid", main.m_course_of_fire);
    }
}
