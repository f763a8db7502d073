package com.velteno.beetlebreaker.android.rowgplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velteno.beetlebreaker.constants.Texts;

/**
 * Tells the player the wheel's free spin has recharged (Time=Wheel).
 */
public class TimeAlarmFreeSpin extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// There is no bonus, so the title is TRY_NOW and no AppRestored extra is added.
		TimeAlarm24.notify(context, "Wheel", false, Texts.FREE_SPIN_RECHARGED);
	}
}
