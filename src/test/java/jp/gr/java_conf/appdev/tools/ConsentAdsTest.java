package jp.gr.java_conf.appdev.tools;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import device.Device;
import jp.gr.java_conf.appdev.app.explorer.AppTest;
import jp.gr.java_conf.appdev.app.explorer.MainActivity;
import jp.gr.java_conf.appdev.app.explorer.ViewFolder;
import jp.gr.java_conf.appdev.app.explorer.ViewFolderFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdsTest extends AppTest {

	@After
	public void deviceBackInTheEea() {
		ConsentInformation.setServerLocationInEea(true);
	}

	private boolean notPersonalised() throws Exception {
		Bundle extras = appData().getAdMgr().buildRequest().getNetworkExtrasBundle(AdMobAdapter.class);
		return extras != null && "1".equals(extras.getString("npa"));
	}

	private GDPRReqMgr stored() {
		GDPRReqMgr stored = new GDPRReqMgr(activity(), "pub", "https://example.org");
		stored.load();
		return stored;
	}

	private boolean drawerHasGdpr() throws Exception {
		return appData().getNavigationView().getNavigationMenuMgr().getMenuDataById(MainActivity.ID_MENU_SETTINGS_GDPR) != null;
	}

	@Test
	public void aFirstStartAsksForConsentBeforeThePermissionAndKeepsTheChoice() throws Exception {
		device = Device.launch();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(form.isShowing());
		assertNull(shadowOf(activity()).getLastRequestedPermission());

		device.answerConsent(false);
		assertNotNull(shadowOf(activity()).getLastRequestedPermission());
		device.allowPermission();
		device.draw();
		assertEquals(2, device.headers().size());
		assertEquals(GDPRReqMgr.ADConsent.ADNonPersonalizedOk, stored().getCurrentConsent());
		assertTrue(notPersonalised());
		assertTrue(drawerHasGdpr());
	}

	@Test
	public void aLaterStartAppliesTheStoredChoiceWithoutTheForm() throws Exception {
		device = Device.start(false);
		device.controller.pause().stop().destroy();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();

		start();
		assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(notPersonalised());
	}

	@Test
	public void theGdprEntryShowsTheFormAgainAndOnlyWhenConsentIsNeeded() throws Exception {
		device = Device.start(false);
		assertTrue(notPersonalised());
		menu(MainActivity.ID_MENU_SETTINGS_GDPR);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		device.answerConsent(true);
		assertFalse(notPersonalised());
		assertEquals(GDPRReqMgr.ADConsent.ADPersonalizedOk, stored().getCurrentConsent());
		device.controller.pause().stop().destroy();

		activity().getSharedPreferences(activity().getPackageName() + "_preferences", 0).edit().clear().commit();
		activity().getSharedPreferences("consent_standin", 0).edit().clear().commit();
		ConsentInformation.setServerLocationInEea(false);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		start();
		assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(drawerHasGdpr());
		assertFalse(notPersonalised());
	}

	/** The ad area lies over the foot of the panes, which end in blank rows that scroll above it. */
	@Test
	public void theBannerSitsAtTheFootWithTheHeightAdMgrGivesAndAFailedLoadIsQuiet() throws Exception {
		start();
		AdView banner = device.find(AdView.class).get(0);
		View area = (View) banner.getParent();
		float density = activity().getResources().getDisplayMetrics().scaledDensity;
		assertEquals((int) (appData().getAdMgr().getAdHeight() * density), area.getLayoutParams().height);

		View frame = device.find(ViewFolderFrame.class).get(0);
		int[] areaAt = new int[2];
		int[] frameAt = new int[2];
		area.getLocationInWindow(areaAt);
		frame.getLocationInWindow(frameAt);
		assertEquals(frameAt[1] + frame.getHeight(), areaAt[1] + area.getHeight());
		assertEquals(View.VISIBLE, area.getVisibility());

		device.settle();
		assertFalse(activity().isFinishing());
		assertNull(banner.getResponseInfo());
	}

	private void moveOn(View list) {
		touch(list, MotionEvent.ACTION_MOVE, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void touchingAListHidesTheAdsForAWhileButNotRightAfterTheFrameIsBuilt() throws Exception {
		start();
		// The frame is built anew, as after a turn of the screen, and a list is touched at once.
		activity().sendCommand(MainActivity.COMMANDTYPE_INITAPP);
		shadowOf(Looper.getMainLooper()).idle();
		View area = (View) device.find(AdView.class).get(0).getParent();
		moveOn(device.find(ViewFolder.class).get(0));
		assertEquals(View.VISIBLE, area.getVisibility());

		Thread.sleep(3000); // the frame counts these seconds on the wall clock
		moveOn(device.find(ViewFolder.class).get(0));
		assertEquals(View.INVISIBLE, area.getVisibility());
		for (int i = 0; i < 5; i++) device.settle();
		assertEquals(View.VISIBLE, area.getVisibility());
	}
}
