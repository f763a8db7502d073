package com.velteno.beetlebreaker.android.rowgplay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velteno.beetlebreaker.constants.Texts;

/**
 * The reminder a day after the player left: a notification that opens the game with the bonus
 * extras (AppRestored=notification, Time=24). The other alarms post theirs through notify.
 */
public class TimeAlarm24 extends BroadcastReceiver {

	private static final String CHANNEL = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		notify(context, "24", true, Texts.NOTIFICATION_MESSAGE_24_TEXT);
	}

	/**
	 * Posts a notification that opens BeetleBattleAndroidActivity with the extra Time, and with
	 * AppRestored=notification when it carries the comeback bonus.
	 */
	static void notify(Context context, String time, boolean bonus, CharSequence text) {
		Intent open = new Intent(context, BeetleBattleAndroidActivity.class);
		open.putExtra("Time", time);
		if (bonus) {
			open.putExtra("AppRestored", "notification");
		}
		// NEW_TASK is needed because the context of a broadcast receiver has no activity task to
		// start into.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is time.hashCode(), so each reminder kind keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras of an earlier one with the same code.
		PendingIntent pending = PendingIntent.getActivity(context, time.hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8 a notification needs a channel. Creating the same channel id again is
		// allowed, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(bonus ? Texts.OPEN_APP : Texts.TRY_NOW)
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(pending)
				.setAutoCancel(true);
		// This uses the same id as the request code, so a new reminder of one kind replaces the
		// one of that kind still shown.
		manager.notify(time.hashCode(), builder.build());
	}
}
