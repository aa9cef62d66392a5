/*
 * Finds out through the consent SDK whether ad consent is needed and what it is. execute()
 * requests updated consent info for the publisher ID. Outside the EEA it records that no consent
 * is needed and that personalized ads are allowed. Inside the EEA it either reports the stored
 * answer or calls showForm(), which builds the consent form from the privacy URL and shows it once
 * it has loaded. Outcomes reach the caller through listener.onEnd with a success flag, an ERROR_
 * code and the current consent. save() and load() keep mNeedConsent and the consent's ordinal in
 * default shared preferences.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.URL;

//-----------------------------------------------
// GDPR 同意管理
//-----------------------------------------------
public class GDPRReqMgr {
	/**
	 * save() stores the ordinal, so reordering these constants changes how values saved earlier
	 * are read back.
	 */
	public enum ADConsent {
		ADUnknown, ADPersonalizedOk, ADNonPersonalizedOk
	}

	// 結果リスナー (UIスレッドで呼ばれる)
	public interface OnResultListener {
		void onEnd(boolean success, int errorCode, ADConsent consent);
	}

	/**
	 * Codes passed to onEnd: ERROR_UPDATE when the consent info request fails, and ERROR_FORM when
	 * the form cannot be built or reports an error.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UPDATE = 1;
	public static final int ERROR_FORM = 2;

	private static final String KEY_NEEDCONSENT = "gdpr_needconsent";
	private static final String KEY_CONSENT = "gdpr_consent";

	private Activity	mActivity		= null;
	private String		mPublisherId	= null;
	private String		mPrivacyUrl		= null;
	/** 0: 不明, >0: 同意が必要, <0: 不要 */
	private int			mNeedConsent	= 0;
	private ADConsent	mConsent		= ADConsent.ADUnknown;

	public GDPRReqMgr(Activity activity, String publisherId, String privacyUrl) {
		mActivity = activity;
		mPublisherId = publisherId;
		mPrivacyUrl = privacyUrl;
	}

	public int getCurrentNeedConsent() {
		return mNeedConsent;
	}

	public ADConsent getCurrentConsent() {
		return mConsent;
	}

	// 同意が必要か調べ、必要で未回答ならフォームで尋ねる
	public void execute(final OnResultListener listener) {
		final ConsentInformation info = ConsentInformation.getInstance(mActivity);
		info.requestConsentInfoUpdate(new String[] { mPublisherId }, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// An unknown location counts as EEA, so only a confirmed non-EEA location skips
				// consent.
				if (!info.isRequestLocationInEeaOrUnknown()) {
					mNeedConsent = -1;
					mConsent = ADConsent.ADPersonalizedOk;
					listener.onEnd(true, ERROR_NONE, mConsent);
				}
				else {
					mNeedConsent = 1;
					// UNKNOWN means the user has not answered yet. Any other status is converted
					// and reported without showing the form.
					if (consentStatus == ConsentStatus.UNKNOWN) {
						showForm(listener);
					}
					else {
						mConsent = toADConsent(consentStatus);
						listener.onEnd(true, ERROR_NONE, mConsent);
					}
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String reason) {
				ToolDbg.logout("onFailedToUpdateConsentInfo " + reason);
				// mConsent is left unchanged on failure, so the listener gets the last known value
				// from load() or an earlier run.
				listener.onEnd(false, ERROR_UPDATE, mConsent);
			}
		});
	}

	// 同意フォームを表示する
	public void showForm(final OnResultListener listener) {
		try {
			// The one-element array lets the anonymous listener reach the form while it is still
			// being built; onConsentFormLoaded needs it to call show().
			final ConsentForm[] form = new ConsentForm[1];
			form[0] = new ConsentForm.Builder(mActivity, new URL(mPrivacyUrl))
					.withListener(new ConsentFormListener() {
						@Override
						public void onConsentFormLoaded() {
							form[0].show();
						}

						@Override
						public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
							// A form closed without an answer can still report UNKNOWN, which maps
							// to ADUnknown but is passed on as success.
							mConsent = toADConsent(consentStatus);
							listener.onEnd(true, ERROR_NONE, mConsent);
						}

						@Override
						public void onConsentFormError(String reason) {
							ToolDbg.logout("onConsentFormError " + reason);
							listener.onEnd(false, ERROR_FORM, mConsent);
						}
					})
					.build();
			// The form appears only after loading reports onConsentFormLoaded.
			form[0].load();
		} catch (Exception e) {
			// A malformed or null privacy URL, or a builder failure, ends here as ERROR_FORM.
			listener.onEnd(false, ERROR_FORM, mConsent);
		}
	}

	private static ADConsent toADConsent(ConsentStatus status) {
		switch (status) {
			case PERSONALIZED:
				return ADConsent.ADPersonalizedOk;
			case NON_PERSONALIZED:
				return ADConsent.ADNonPersonalizedOk;
			default:
				return ADConsent.ADUnknown;
		}
	}

	public void save() {
		PrefMgr.putPrefValue(mActivity, KEY_NEEDCONSENT, mNeedConsent);
		PrefMgr.putPrefValue(mActivity, KEY_CONSENT, mConsent.ordinal());
	}

	public void load() {
		mNeedConsent = PrefMgr.getPrefValue_Int(mActivity, KEY_NEEDCONSENT, 0);
		// When nothing is stored, the default ordinal 0 gives ADUnknown.
		mConsent = ADConsent.values()[PrefMgr.getPrefValue_Int(mActivity, KEY_CONSENT, 0)];
	}

	// テスト用の地域指定 (0: なし, 1: EEA, 2: EEA外)
	public void testMode(int mode) {
		DebugGeography geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
		// Any mode other than 1 or 2 behaves like 0.
		if (mode == 1) geography = DebugGeography.DEBUG_GEOGRAPHY_EEA;
		else if (mode == 2) geography = DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
		ConsentInformation.getInstance(mActivity).setDebugGeography(geography);
	}
}
