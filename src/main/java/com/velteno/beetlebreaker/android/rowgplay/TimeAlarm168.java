package com.velteno.beetlebreaker.android.rowgplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velteno.beetlebreaker.constants.Texts;

/**
 * The reminder a week after the player left (Time=168), with the comeback bonus.
 */
public class TimeAlarm168 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// "168" is both the Time extra and, through its hash, the notification id, so it replaces
		// only an earlier 168 reminder.
		TimeAlarm24.notify(context, "168", true, Texts.NOTIFICATION_MESSAGE_168_TEXT);
	}
}
