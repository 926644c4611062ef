/*
 * Schedules a repeating daily alarm that starts ScheduledService at the hour stored in the "hours"
 * preference, and can cancel it again. Every broadcast this receiver gets simply reschedules the
 * alarm. cancelAlarm finds the alarm that scheduleAlarms set because it rebuilds an equal intent
 * with the same request code 0.
 */
package dordelin.alldict.com.base.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class PollReceiver extends BroadcastReceiver {
	public static void cancelAlarm(Context context) {
		Intent intent = new Intent(context, ScheduledService.class);
		// The alarm is matched by PendingIntent equality: the same target service, request code 0
		// and no action, which is what scheduleAlarms registers.
		PendingIntent pIntent = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) context .getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pIntent);
	}

	public static void scheduleAlarms(Context context) {
		Log.d("MyApp", "scheduleAlarms");
		Intent intent = new Intent(context, ScheduledService.class);
		PendingIntent pIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context .getSystemService(Context.ALARM_SERVICE);

		Calendar firstTime = Calendar.getInstance();
		Calendar now = Calendar.getInstance();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String hour = prefs.getString("hours", "12:00");
		// Only the text before the first colon is used, so "07:30" gives 7 and the minutes are
		// always set to zero.
		int hourValue = Integer.parseInt(hour.substring(0, hour.indexOf(":")));
		firstTime.set(Calendar.HOUR_OF_DAY, hourValue);
		firstTime.set(Calendar.MINUTE, 0);
		firstTime.set(Calendar.SECOND, 0);

		long time = firstTime.getTimeInMillis();
		// Example: at 14:05 with "12:00", today's 12:00:00 has already passed, so the first
		// trigger moves to tomorrow; at 09:00 it fires today.
		if (time >= now.getTimeInMillis()) {
			Log.d("MyApp", "set from today");
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, time,
                    AlarmManager.INTERVAL_DAY, pIntent);
		} else {
			Log.d("MyApp", "set from next day");
			firstTime.add(Calendar.DATE, 1);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP,
					firstTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
					pIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// setRepeating with an equal PendingIntent replaces the earlier alarm, so repeated
		// broadcasts never stack alarms.
		scheduleAlarms(context);
	}
}
