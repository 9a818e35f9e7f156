/*
 * Opens the preferences screen under Robolectric and drives it through its list the way a user
 * would. tap finds a preference's row by identity in the list adapter and clicks it, and choose
 * then picks an entry in the dialog that a list preference opens. Each step idles the main looper
 * so clicks and dialogs take effect before the asserts. Tests cover summaries for default, chosen
 * and unmatched values, which settings follow the notifications and sound boxes, and the vibration
 * played when vibrate is ticked.
 */
package com.callaro.bordeaux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private static preferences open() {
        preferences screen = Robolectric.buildActivity(preferences.class).setup().get();
        // Idles so work posted during setup is done before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void store(String key, String value) {
        // Called before open, so the screen reads the stored value when it is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    /** Taps the preference's row in the screen's list. */
    private static void tap(preferences screen, Preference preference) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity: the adapter's items are the Preference objects themselves, and
            // a preference not on the screen is never clicked.
            if (list.getAdapter().getItem(i) == preference) {
                // A null view is passed, since the click is found by position.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list preference, then the entry at this index in its dialog. */
    private static void choose(preferences screen, Preference preference, int index) {
        tap(screen, preference);
        // The list preference's choices open as an AlertDialog whose list holds the entries in
        // order.
        ListView entries = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        entries.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithItsActionBarAndTheDefaultSummaries() {
        preferences screen = open();

        assertNotNull(screen.getActionBar());
        assertEquals("Fermetures Bordeaux", screen.getActionBar().getSubtitle().toString());
        // With nothing stored, the hour shows as 21 h and the days-ahead as 1.
        assertEquals("21 h", screen.listPref.getSummary().toString());
        assertEquals("Notification 1 jour(s) avant la fermeture", screen.listDay.getSummary().toString());
    }

    @Test
    public void summariesFollowTheChosenValues() {
        preferences screen = open();

        // Entry 8 is 8 h. For days, entry 0 is the same day and entry 3 is three days ahead.
        choose(screen, screen.listPref, 8);
        assertEquals("8 h", screen.listPref.getSummary().toString());
        choose(screen, screen.listDay, 0);
        assertEquals("Notification le jour même de la fermeture", screen.listDay.getSummary().toString());
        choose(screen, screen.listDay, 3);
        assertEquals("Notification 3 jour(s) avant la fermeture", screen.listDay.getSummary().toString());
    }

    @Test
    public void valuesThatMatchNoEntryShowTheFallbackTexts() {
        // 99 matches no entry for either key, so both summaries fall back to a prompt.
        store("default_category", "99");
        store("default_day", "99");
        preferences screen = open();

        assertEquals("Choisissez l'heure de la notification", screen.listPref.getSummary().toString());
        assertEquals("Choisissez le jour de la notification", screen.listDay.getSummary().toString());
    }

    @Test
    public void notificationsOffDisablesTheirSettingsAndOnEnablesThem() {
        preferences screen = open();
        Preference[] dependents = {screen.listPref, screen.listDay, screen.CheckSon, screen.CheckVibre, screen.ringtone_pref};

        // The box starts ticked, so the first tap turns notifications off and disables all five
        // dependent settings; the second tap turns them back on.
        tap(screen, screen.CheckBox);
        assertFalse(screen.CheckBox.isChecked());
        for (Preference preference : dependents) {
            assertFalse(preference.getKey(), preference.isEnabled());
        }
        tap(screen, screen.CheckBox);
        for (Preference preference : dependents) {
            assertTrue(preference.getKey(), preference.isEnabled());
        }
    }

    @Test
    public void soundOffDisablesTheRingtone() {
        preferences screen = open();
        // Sound starts on, so the ringtone can be picked.
        assertTrue(screen.ringtone_pref.isEnabled());

        tap(screen, screen.CheckSon);
        assertFalse(screen.ringtone_pref.isEnabled());
        tap(screen, screen.CheckSon);
        assertTrue(screen.ringtone_pref.isEnabled());
    }

    @Test
    public void tickingVibratePlaysThePatternOnce() {
        preferences screen = open();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate starts ticked, so this tap unticks it, and unticking must play nothing.
        tap(screen, screen.CheckVibre);
        assertFalse(screen.CheckVibre.isChecked());
        assertNull(shadowOf(vibrator).getPattern());
        tap(screen, screen.CheckVibre);
        assertTrue(screen.CheckVibre.isChecked());
        assertArrayEquals(screen.pattern, shadowOf(vibrator).getPattern());
        // A repeat of -1 plays the pattern once rather than looping.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }
}
