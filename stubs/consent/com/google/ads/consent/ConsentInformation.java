/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * There is no server to tell where the device is: its answer is setServerLocationInEea, which is
 * true (in the EEA or unknown, so consent is asked) unless a test says otherwise, and a debug
 * geography overrides it. The consent status is kept in the app's preferences.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static final String PREFS = "consent_standin";
	private static final String KEY_STATUS = "status";
	private static DebugGeography sDebugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
	private static boolean sServerLocationInEea = true;

	private final Context mContext;

	private ConsentInformation(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	public void setDebugGeography(DebugGeography debugGeography) {
		sDebugGeography = debugGeography;
	}

	/** What the consent server would answer for the device's location. */
	public static void setServerLocationInEea(boolean inEea) {
		sServerLocationInEea = inEea;
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		switch (sDebugGeography) {
			case DEBUG_GEOGRAPHY_EEA:
				return true;
			case DEBUG_GEOGRAPHY_NOT_EEA:
				return false;
			default:
				return sServerLocationInEea;
		}
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentInfoUpdated(getConsentStatus());
			}
		});
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(prefs().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
	}

	void setConsentStatus(ConsentStatus status) {
		prefs().edit().putString(KEY_STATUS, status.name()).apply();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
