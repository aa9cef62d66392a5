/*
 * Manages one banner AdView. create() builds a fresh banner inside a layout and replaces any
 * earlier one, and update() schedules a load on a main-looper Handler. The shared Runnable mLoadAd
 * loads into whichever banner is current when it runs. It builds the request from mPersonalize and
 * mTestMode as they are at that moment, so a setPersonalize call before update() affects the next
 * load. Until create() has run, a scheduled load finds no view and does nothing.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

//-----------------------------------------------
// バナー広告管理
//-----------------------------------------------
public class AdMgr {
	private String		mAdUnitId		= null;
	private boolean		mTestMode		= false;
	private boolean		mPersonalize	= true;
	private AdView		mAdView			= null;
	/**
	 * Bound to the main looper, so loads run on the UI thread even when update() is called from
	 * another thread.
	 */
	private Handler		mHandler		= new Handler(Looper.getMainLooper());

	private Runnable mLoadAd = new Runnable() {
		@Override
		public void run() {
			if (mAdView != null) mAdView.loadAd(buildRequest());
		}
	};

	// adType: 10 (banner) is the only type
	public AdMgr(Activity activity, int adType, String adUnitId, boolean testMode) {
		mAdUnitId = adUnitId;
		mTestMode = testMode;
	}

	// バナーの高さ(dp)
	public int getAdHeight() {
		return AdSize.BANNER.getHeight();
	}

	// 広告ビューを作成してlayoutに置く (前のバナーは破棄)
	public void create(Activity activity, LinearLayout layout) {
		if (mAdView != null) {
			// A pending load is cancelled first so it cannot run against the banner about to be
			// destroyed; the old view is detached from its parent before destroy().
			mHandler.removeCallbacks(mLoadAd);
			if (mAdView.getParent() != null) ((ViewGroup)mAdView.getParent()).removeView(mAdView);
			mAdView.destroy();
		}
		mAdView = new AdView(activity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(mAdUnitId);
		// Clearing the layout leaves the new banner as its only child.
		layout.removeAllViews();
		layout.addView(mAdView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	// 広告を(再)読み込みする
	public void update() {
		update(0);
	}
	public void update(long delayMs) {
		// Removing first merges repeated calls into one pending load: update(500) followed by
		// update() loads once, right away.
		mHandler.removeCallbacks(mLoadAd);
		mHandler.postDelayed(mLoadAd, delayMs);
	}

	public void setPersonalize(boolean personalize) {
		mPersonalize = personalize;
	}

	/**
	 * A new request is built on each load. When personalization is off, it carries the AdMob
	 * adapter extra that asks for non-personalized ads, and test mode adds the emulator as a test
	 * device.
	 */
	AdRequest buildRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (!mPersonalize) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		if (mTestMode) {
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		}
		return builder.build();
	}
}
