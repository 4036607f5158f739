/*
 * Builds the app's preference screen and keeps its snooze settings in step with the default
 * SharedPreferences. The "snooze" key holds the end time of a snooze in epoch milliseconds, and
 * the checkbox is shown checked only while that time lies ahead. "snooze_length" holds a number of
 * hours as a string. Changing the length while a snooze is on restarts the snooze from now with
 * the new length. The view is padded for the system bars only from Honeycomb on.
 */
package us.evradex.hiddencash.ui.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.ViewGroup;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Calendar;

import org.ocpsoft.prettytime.PrettyTime;

import us.evradex.hiddencash.R;

public class SettingsFragment extends PreferenceFragment implements Bounce {

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		manager = new SystemBarTintManager(getActivity());
		// The config gives the status and navigation bar insets used to pad the list below.
		config = manager.getConfig();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getView().setFitsSystemWindows(true);
			((ViewGroup) getView()).setClipToPadding(true);

			// The top inset is taken without the action bar (false); the right and bottom insets
			// leave room for the navigation bar on whichever edge it sits.
			getView().setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}

		final CheckBoxPreference showRetweets = (CheckBoxPreference) findPreference("show_retweets");
		final CheckBoxPreference snooze = (CheckBoxPreference) findPreference("snooze");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// A missing key reads as 0, which is always in the past, so the checkbox is shown
		// unchecked.
		final long time = prefs.getLong("snooze", 0);
		// in the past
		if (System.currentTimeMillis() > time) {
			snooze.setChecked(false);
		} else {
			snooze.setChecked(true);
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			final PrettyTime prettyTime = new PrettyTime();
			snooze.setSummary("Notifications will be snoozed until " + prettyTime.format(cal));
		}

		final Preference.OnPreferenceChangeListener snoozeListener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				System.out.println(newValue);
				if (Boolean.TRUE.equals(newValue)) {
					final Calendar cal = Calendar.getInstance();
					// End time = now + snooze_length hours + 1 second; for example, a length of
					// "2" at 10:00:00 stores 12:00:01.
					cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(prefs.getString("snooze_length", "1")));
					cal.add(Calendar.SECOND, 1);
					final PrettyTime prettyTime = new PrettyTime();
					PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity()).edit().putLong("snooze", cal.getTimeInMillis()).commit();
					preference.setSummary("Notifications will be snoozed until " + prettyTime.format(cal));
				} else {
					preference.setSummary("Notifications will be snoozed for the next hour");
					// With the key removed, the next read falls back to 0, which means not
					// snoozed.
					PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity()).edit().remove("snooze").commit();
				}

				return true;
			}
		};

		snooze.setOnPreferenceChangeListener(snoozeListener);

		final ListPreference list = (ListPreference) findPreference("snooze_length");
		list.setValue(prefs.getString("snooze_length", "1"));
		// findIndexOfValue gives the stored value's position among the list's values, and that
		// index picks the label from R.array.hours.
		list.setSummary("Snooze length of " + getResources().getStringArray(R.array.hours)[list.findIndexOfValue(list.getValue())]);
		list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				System.out.println(newValue);
				list.setSummary("Snooze length of " + getResources().getStringArray(R.array.hours)[list.findIndexOfValue((String) newValue)]);
				// The same index picks the label from hours and the stored string from hourValues,
				// so both arrays must line up with the list's entries.
				prefs.edit().putString("snooze_length", getResources().getStringArray(R.array.hourValues)[list.findIndexOfValue((String) newValue)]).commit();
				// While a snooze is on, writes a new end time counted from now, using the new
				// length; the checkbox itself is not changed by this direct call.
				if (snooze.isChecked()) {
					snoozeListener.onPreferenceChange(snooze, true);
				}
				return true;
			}
		});
	}

	/**
	 * The settings page does not animate; the empty body lets the adapter bounce page 0 like any
	 * other page.
	 */
	@Override
	public void bounce(final float val) {

	}

	SystemBarTintManager manager;
	SystemBarTintManager.SystemBarConfig config;

}
