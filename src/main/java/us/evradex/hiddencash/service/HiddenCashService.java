/*
 * Handles the notification's snooze action. When the intent's data URI has a "snooze" query
 * parameter, it stores a deadline one hour from now under the "snooze" preference and shows a
 * toast. GcmIntentService compares the current time against that deadline to suppress
 * notifications.
 */
package us.evradex.hiddencash.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;

public class HiddenCashService extends IntentService {

    public HiddenCashService(String name) {
        super(name);
    }

    public HiddenCashService() {
        super(HiddenCashService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requires a data URI whenever an intent is delivered. Only the presence of the parameter
        // matters, not its value.
        if (intent != null && intent.getData().getQueryParameter("snooze") != null) {
            snooze();
        }
    }

    private void snooze() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Calendar now = Calendar.getInstance();
        // One hour from now in epoch milliseconds. A later snooze overwrites the earlier deadline.
        now.add(Calendar.HOUR, 1);
        // commit writes synchronously, so the deadline is stored before the toast appears.
        e.putLong("snooze", now.getTimeInMillis()).commit();

        Toast.makeText(getApplicationContext(), "Snoozing an hour.", Toast.LENGTH_SHORT).show();
    }
}
