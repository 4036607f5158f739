/*
 * Drives the settings list of SettingsActivity by clicking rows at fixed positions, then reads the
 * default shared preferences to see what each click stored. The tests cover turning pushes off,
 * ticking and unticking the snooze, and how the snooze length interacts with a running snooze.
 */
package us.evradex.hiddencash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class SettingsTest extends AppTestBase {

    /**
     * Row positions in the eight-row settings list.
     */
    static final int PUSH_ON = 0, SNOOZE = 6, SNOOZE_LENGTH = 7;
    static final long HOUR = 60 * 60 * 1000;

    ListView list;

    void open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = activity.findViewById(android.R.id.list);
    }

    Preference row(int position) {
        return (Preference) list.getAdapter().getItem(position);
    }

    void tap(int position) {
        // An item click on the list reaches the bound preference as a user's tap would; idling the
        // main looper then lets posted work run.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * How far ahead the stored snooze end lies, in ms.
     */
    long snoozeAhead() {
        return prefs().getLong("snooze", 0) - System.currentTimeMillis();
    }

    @Test
    public void tappingPushOffStopsPushes() throws Exception {
        open();
        assertEquals(8, list.getAdapter().getCount());
        tap(PUSH_ON);
        assertFalse(prefs().getBoolean(app.getString(R.string.settings_key_push_on), true));
        push(tweet(1, "Not wanted."));
        assertEquals(0, stored());
    }

    @Test
    public void snoozeTicksUntilAndUnticks() throws Exception {
        open();
        tap(SNOOZE);
        // The default length is one hour, so the end lies one hour ahead, with a second's slack.
        assertTrue(snoozeAhead() > HOUR && snoozeAhead() <= HOUR + 1000);
        assertTrue(row(SNOOZE).getSummary().toString().startsWith("Notifications will be snoozed until "));

        // Reopening rebuilds the list from the stored preferences, so the tick and the summary
        // must survive it.
        open();
        CheckBoxPreference snooze = (CheckBoxPreference) row(SNOOZE);
        assertTrue(snooze.isChecked());
        assertTrue(snooze.getSummary().toString().startsWith("Notifications will be snoozed until "));
        tap(SNOOZE);
        // Unticking removes the snooze key rather than zeroing it.
        assertFalse(prefs().contains("snooze"));
        assertEquals("Notifications will be snoozed for the next hour", row(SNOOZE).getSummary());
    }

    void pickLength(int position) {
        // Opens the length dialog, then clicks an entry in its list by position.
        tap(SNOOZE_LENGTH);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newLengthRestartsOnlyARunningSnooze() throws Exception {
        open();
        assertEquals("Snooze length of 1 hour", row(SNOOZE_LENGTH).getSummary());
        pickLength(2);
        assertEquals("Snooze length of 4 hours", row(SNOOZE_LENGTH).getSummary());
        assertEquals("4", prefs().getString("snooze_length", null));
        // No snooze is running, so picking a length starts none.
        assertFalse(prefs().contains("snooze"));
        tap(SNOOZE);
        pickLength(1);
        // Position 1 is two hours; with a snooze running, its end is reset to two hours from now.
        assertTrue(snoozeAhead() > 2 * HOUR && snoozeAhead() <= 2 * HOUR + 1000);
    }
}
