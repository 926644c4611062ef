/*
 * Shows the app's preference screen inside a toolbar layout and acts on some of the preferences.
 * Turning the "notif" switch enables or disables the PollReceiver component and schedules or
 * cancels its alarms. "backup" opens BackupActivity. A change to "hours" reschedules the alarms,
 * but only while the fragment is resumed, because the change listener is registered in onResume
 * and removed in onPause.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.notification.PollReceiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_toolbar);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar2);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.ic_settings_white_36dp);
		// The toolbar's navigation button closes the screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, new SettingsFragment());
		transaction.commit();
	}

	public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Preferences come from R.xml.pref, and each lookup by key is null-checked, so a key
			// missing from that file just skips its handler.
			addPreferencesFromResource(R.xml.pref);
			Preference notif = getPreferenceScreen().findPreference("notif");
			if (notif != null) {
				notif.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						Activity activity = getActivity();
						if (activity != null) {
							// The new value of a switch preference arrives as a Boolean, so its
							// string form is compared with "true".
							if (newValue.toString().equals("true")) {
								ComponentName receiver = new ComponentName(activity, PollReceiver.class);
								// Enabling the receiver component with DONT_KILL_APP changes its
								// state without stopping the running app, and alarms are scheduled
								// only after the component is enabled.
								getActivity().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
										PackageManager.DONT_KILL_APP);
								PollReceiver.scheduleAlarms(getActivity());
							} else {
								ComponentName receiver = new ComponentName(getActivity(), PollReceiver.class);
								activity.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
										PackageManager.DONT_KILL_APP);
								PollReceiver.cancelAlarm(getActivity());
							}
						}
						// Returning true lets the preference store the new value.
						return true;
					}
				});
			}

			Preference backup = getPreferenceScreen().findPreference("backup");
			if (backup != null) {
				backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (getActivity() != null) {
							Intent intent = new Intent(getActivity(), BackupActivity.class);
							startActivity(intent);
						}
						return true;
					}
				});
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals("languages")) {
				ListPreference language = getPreferenceScreen().findPreference("languages");
				if (language != null) {
					// Copies the stored value back into the ListPreference, falling back to
					// "English" when none is stored, so the screen matches storage.
					language.setValue(sharedPreferences.getString("languages", "English"));
				}

			} else if (key.equals("hours")) {
				ListPreference hours = getPreferenceScreen().findPreference("hours");
				if (hours != null) {
					hours.setValue(sharedPreferences.getString("hours", "12:00"));
				}
				// A new notification hour needs the alarms scheduled again; getActivity() is
				// non-null here because the listener is only registered while the fragment is
				// resumed.
				PollReceiver.scheduleAlarms(getActivity());
			}
		}
	}
}
