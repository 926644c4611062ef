/*
 * Runs each time the alarm fires and posts one notification prompting the user to study. Tapping
 * the notification opens MainActivity with an "exercises" extra. IntentService runs each start on
 * its worker thread and then stops, so no state is kept between runs.
 */
package dordelin.alldict.com.base.notification;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.MainActivity;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class ScheduledService extends IntentService {

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public ScheduledService() {
		super("ScheduledService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(ScheduledService.class.getSimpleName(), "I ran!");
		Intent contentIntent = new Intent(this, MainActivity.class);
		contentIntent.putExtra("exercises", "exercises");
		// These flags reuse an existing MainActivity at the top of the task instead of stacking a
		// new one, and deliver this intent to it.
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentPIntent = PendingIntent.getActivity(this, 0,contentIntent,0);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Since API 26 a notification is shown only on a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("reminder", getString(R.string.daily_reminder), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "reminder");
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentTitle(getString(R.string.it_is_time_to_study));
		builder.setContentText(getString(R.string.improve_your_vocabulary));
		builder.setContentIntent(contentPIntent);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);
		// The blue light blinks 500 ms on and 10000 ms off on devices that support notification
		// lights.
		builder.setLights(Color.BLUE, 500, 10000);

		// The id is fixed at 0, so each run replaces the previous study notification instead of
		// adding another.
		nm.notify(0, builder.build());
	}

}
