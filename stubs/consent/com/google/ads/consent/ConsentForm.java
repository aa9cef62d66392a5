/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * The form is a plain dialog that offers personalised or not personalised ads, stores the choice
 * and reports it to the listener.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
	private final Context mContext;
	private final URL mPrivacyUrl;
	private final ConsentFormListener mListener;

	private ConsentForm(Builder builder) {
		mContext = builder.mContext;
		mPrivacyUrl = builder.mPrivacyUrl;
		mListener = builder.mListener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onConsentFormLoaded();
			}
		});
	}

	public void show() {
		new AlertDialog.Builder(mContext)
				.setTitle("Ads")
				.setMessage("May ads be personalised for you?\n" + mPrivacyUrl)
				.setCancelable(false)
				.setPositiveButton("Personalised", choice(ConsentStatus.PERSONALIZED))
				.setNegativeButton("Not personalised", choice(ConsentStatus.NON_PERSONALIZED))
				.show();
	}

	private DialogInterface.OnClickListener choice(final ConsentStatus status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConsentInformation.getInstance(mContext).setConsentStatus(status);
				mListener.onConsentFormClosed(status, false);
			}
		};
	}

	public static class Builder {
		private final Context mContext;
		private final URL mPrivacyUrl;
		private ConsentFormListener mListener;

		public Builder(Context context, URL privacyUrl) {
			mContext = context;
			mPrivacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			mListener = listener;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
