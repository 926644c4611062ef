/*
 * Follows the daily reminder from the settings screen through the alarm to the notification.
 * Turning the switch on enables PollReceiver and schedules one alarm. Picking an hour replaces
 * that alarm with one for the next 9:00, repeating daily as RTC_WAKEUP. The alarm's PendingIntent
 * is then run by hand as a started ScheduledService. Its notification is polled for up to ten
 * seconds, not checked once. Turning the switch off disables the receiver and cancels the alarm.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import dordelin.alldict.com.base.notification.PollReceiver;
import dordelin.alldict.com.base.notification.ScheduledService;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.ui.activity.SettingsActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Preference rows show their title in android.R.id.title. Only rows currently attached as
     * children are searched, so a row the list has not laid out fails with an AssertionError.
     */
    private static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void reminderIsSetForTheChosenHourAndItsNotificationOpensTheExercises() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView list = settings.getListView();
        // Whether the receiver is enabled is what shows if the reminder is on, so the test checks
        // it after each switch click.
        ComponentName receiver = new ComponentName(activity, PollReceiver.class);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        // The first click on the daily reminder row turns the reminder on.
        rowTitled(list, activity.getString(R.string.daily_reminder)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                activity.getPackageManager().getComponentEnabledSetting(receiver));
        // Exactly one alarm exists right after the switch is turned on.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // the user picks 9:00 in the hour list
        rowTitled(list, activity.getString(R.string.reminder_time)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the hour list is the entry the checks below expect to be 9:00.
        hours.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Still one alarm: choosing the hour replaces the earlier alarm rather than adding a
        // second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // A trigger later than now and at most 86400000 ms (one day) ahead is the next 9:00,
        // whether that falls today or tomorrow.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 86400000L);
        // The repeat interval is one day, 24 × 60 × 60 × 1000 = 86400000 ms.
        assertEquals(86400000L, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // the alarm starts ScheduledService, which posts the study notification
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ScheduledService.class.getName(), service.getComponent().getClassName());
        // The alarm's saved intent is delivered to a new ScheduledService by hand, as the alarm
        // would do when it fired.
        Robolectric.buildService(ScheduledService.class, service).create().startCommand(0, 1);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Polls every 10 ms for up to ten seconds until the notification with id 0 appears.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(nm).getNotification(0) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Notification notification = shadowOf(nm).getNotification(0);
        assertNotNull(notification);
        // The notification's channel must exist in the NotificationManager.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        assertEquals(activity.getString(R.string.it_is_time_to_study),
                notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens MainActivity with the "exercises" extra set to "exercises".
        assertEquals("exercises", open.getStringExtra("exercises"));

        // turning the reminder off disables the receiver and cancels the alarm
        rowTitled(list, activity.getString(R.string.daily_reminder)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                activity.getPackageManager().getComponentEnabledSetting(receiver));
        // Turning the reminder off leaves no alarms at all.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
