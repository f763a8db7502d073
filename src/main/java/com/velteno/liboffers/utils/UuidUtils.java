/*
 * Supplies a device identifier for the singleton, built lazily on the first getUuid call and then
 * kept in memory. The Android ID is used unless it is missing, equals the listed constant or is
 * shorter than 15 characters; in those cases a random value is used instead.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.provider.Settings;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.math.BigInteger;
import java.security.SecureRandom;

@EBean(scope = Scope.Singleton)
public class UuidUtils {

	@RootContext
	Context context;

	String uuid;

	private String loadDeviceId() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
			SecureRandom random = new SecureRandom();
			// 64 random bits in hex; leading zeros are dropped, so the result may be shorter than
			// 16 characters. The random value is only kept in memory, so another process will get
			// a different one.
			String random64 = new BigInteger(64, random).toString(16);
			androidId = random64;
		}
		return androidId;
	}
	
	public String getUuid() {
		if (uuid == null) {
			uuid = loadDeviceId();
		}
		return uuid;
	}

}
