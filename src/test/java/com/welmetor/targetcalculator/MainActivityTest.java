package com.welmetor.targetcalculator;

import static com.welmetor.targetcalculator.Screens.*;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        assertEquals("3", text(main, R.id.tvOne));

        click(main, R.id.tvTwo);
        click(main, R.id.btnZero);
        assertEquals("", text(main, R.id.tvTwo));
        click(main, R.id.btnZero);
        click(main, R.id.btnFive);
        assertEquals("5", text(main, R.id.tvTwo));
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
        assertTrue(lines.get(0), lines.get(0).matches("datetime\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"
                + "\\|score\\|47\\|shots\\|5\\|distance\\|5m\\|gun\\|\\|caliber\\|\\.177\\|sights\\|Open"
                + "\\|position\\|One hand\\|course\\|Slow\\|ring0\\|\\|ring1\\|\\|ring2\\|\\|ring3\\|\\|ring4\\|"
                + "\\|ring5\\|\\|ring6\\|\\|ring7\\|\\|ring8\\|\\|ring9\\|3\\|ring10\\|\\|ringX\\|2"));
        assertEquals("", text(main, R.id.tvNine));
        assertEquals("0", text(main, R.id.tvScore));
    }
}
