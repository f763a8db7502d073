package com.velteno.beetlebreaker.android.rowgplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velteno.beetlebreaker.constants.Texts;

/**
 * The reminder three days after the player left (Time=72), with the comeback bonus.
 */
public class TimeAlarm72 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// "72" is both the Time extra and the notification id source, so it replaces only an
		// earlier 72 reminder.
		TimeAlarm24.notify(context, "72", true, Texts.NOTIFICATION_MESSAGE_72_TEXT);
	}
}
