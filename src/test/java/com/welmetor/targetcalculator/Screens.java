/*
 * Helpers the screen tests share. launch starts MainActivity from the package's launcher intent,
 * and menu and menuTitle reach the action bar once the main looper has run. next starts whatever
 * activity a screen asked for, using that same intent. The history helpers read and write the file
 * MainActivity keeps in external files. A test calls launch first, then chains menu or click with
 * next to move between screens.
 */
package com.welmetor.targetcalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the app's screens as Android joins them: the launcher intent, the action bar's menu and
 * the intents each screen starts.
 */
final class Screens {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Toolbar actionBar(MainActivity main) {
        // Runs pending main-looper work first, so the action bar and its menu are built.
        idle();
        return main.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    static void menu(MainActivity main, int id) {
        actionBar(main).getMenu().performIdentifierAction(id, 0);
    }

    static String menuTitle(MainActivity main, int id) {
        return actionBar(main).getMenu().findItem(id).getTitle().toString();
    }

    /** Starts the screen that the given one asked for, as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the screen started any other activity; building from the same intent
        // keeps its extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static File history() {
        // The history sits in the app's external files directory under
        // MainActivity.history_file_name.
        return new File(app().getExternalFilesDir(null), MainActivity.history_file_name);
    }

    static void writeHistory(String... lines) throws Exception {
        // Files.write ends each line with the platform line separator and replaces any earlier
        // content.
        Files.write(history().toPath(), Arrays.asList(lines));
    }

    static List<String> readHistory() throws Exception {
        return Files.readAllLines(history().toPath());
    }

    /** One history line as Save Score writes it, with every hit in ring ten. */
    static String record(String datetime, int score, int shots, String distance, String gun, String position,
            String course) {
        // The score is taken as given rather than summed from the rings.
        return "datetime|" + datetime + "|score|" + score + "|shots|" + shots + "|distance|" + distance + "|gun|" + gun
                + "|caliber|.177|sights|Open|position|" + position + "|course|" + course
                + "|ring0||ring1||ring2||ring3||ring4||ring5||ring6||ring7||ring8||ring9||ring10|" + shots + "|ringX|";
    }
}
