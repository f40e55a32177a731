/*
 * Tests the home screen and About against StandInServer, mostly with partner 381 chosen first.
 * Home's unread badge is checked as the server, a push broadcast and the reading of a report each
 * change it. Other tests cover the update alert, GCM id registration and its retry, the landscape
 * button grid, the menu's association and language items, and About's store links. button climbs
 * from a label to its HomeButton, so badges are read inside the right button.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;
import uk.gov.pelvalin.hfa.activities.AboutActivity;
import uk.gov.pelvalin.hfa.activities.HomeActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.HomeButton;
import uk.gov.pelvalin.hfa.uibits.InnerView;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.SingleFragmentActivity;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;

/** Home with its badge, checks, refresh and menu; About. */
public class HomeTest extends AppTestCase {

	private static HomeButton button(HomeActivity home, String text) {
		android.view.ViewParent view = findText(home.getWindow().getDecorView(), text).getParent();
		// Walks up the parents from the label until the enclosing HomeButton is reached.
		while (!(view instanceof HomeButton)) {
			view = view.getParent();
		}
		return (HomeButton) view;
	}

	@Test
	public void badgeFollowsServerAndNotificationsAndStalePartnerIsRefreshed() throws Exception {
		register();
		// A partner saved without its theme has no update time, so Home reloads it.
		App.getSettings().setPartner(SimpleXmlUtils.fromXML(Partner.class,
				"<partner id='381' name='Old name' url=''/>"));
		// Two reports are sent straight away, both unread, so the badge should read 2.
		for (String category : Arrays.asList("Kitchen|Tap", "Bathroom|Bath")) {
			load(WebService.submitInsideReport(category, null, "Dripping tap", "Ann", "Jones",
					Arrays.asList("1 High Street"), "CF24 4QJ", "ann@example.org", "029 2000 0000",
					Collections.<String>emptyList()));
		}

		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		String repairs = home.getString(R.string.inside_report);
		// The new partner name shows that the stale partner was reloaded.
		waitUntil(() -> findText(home.getWindow().getDecorView(), "Bryn Derw Housing") != null);
		assertNotNull(App.getSettings().getPartner().getColourScheme());
		waitUntil(() -> findText(button(home, repairs), "2") != null);
		assertEquals(2, App.getSettings().getUnreadReportCount());

		Intent notification = new Intent(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION)
				.putExtra(GCMReceiver.EXTRA_TOTAL_UNREAD_REPORTS, 3);
		// The broadcast's total replaces the badge count rather than adding to it: the badge reads
		// 3, not 5.
		LocalBroadcastManager.getInstance(home).sendBroadcast(notification);
		waitUntil(() -> findText(button(home, repairs), "3") != null);

		// Reading a report from Home's button leaves one unread, shown when Home comes back.
		button(home, repairs).performClick();
		// Home is stopped as if covered by InsideReports, which starts from the intent Home sent.
		controller.pause().stop();
		InsideReports reports = start(InsideReports.class, nextStarted(home));
		ListView list = find(reports.getWindow().getDecorView(), ListView.class);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Reading the first report leaves one unread, and restarting Home shows the new count
		// without any broadcast.
		list.performItemClick(null, 0, 0);
		waitUntil(() -> App.getSettings().getUnreadReportCount() == 1);
		controller.restart().resume();
		assertNotNull(findText(button(home, repairs), "1"));
	}

	@Test
	public void anOlderAppIsToldToUpdateAndDismissingOpensTheUrl() throws Exception {
		registerAndChoose(381);
		// A server version above the app's makes Home show an alert, and cancelling the alert
		// opens a market: URL.
		StandInServer.setCurrentAppVersion("9.0.0");
		try {
			HomeActivity home = start(HomeActivity.class);
			assertFalse(alertMessage().isEmpty());
			shownAlert().cancel();
			Intent store = nextStartedWithData(home);
			assertTrue(store.getDataString().startsWith("market://"));
		} finally {
			// Set back even when the test fails, so later tests get no update alert.
			StandInServer.setCurrentAppVersion("3.2.0");
		}
	}

	private static Intent nextStartedWithData(HomeActivity home) {
		Intent[] intent = new Intent[1];
		// Each call consumes one started intent, so intents with no data are passed over until one
		// with data appears.
		waitUntil(() -> (intent[0] = nextStarted(home)) != null && intent[0].getData() != null);
		return intent[0];
	}

	@Test
	public void gcmIdIsRegisteredAndAChangedIdIsSentOnlyForAKnownDevice() throws Exception {
		registerAndChoose(381);
		start(HomeActivity.class);
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Starting Home asks for a GCM id through the c2dm REGISTER service intent.
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());

		// The stand-in refuses an unknown device with its errors document, which VoidParser
		// refuses in turn: the change stays to be sent.
		String guid = App.getSettings().guid();
		App.getSettings().setGuid("unknown-device");
		App.getSettings().setGcmId("gcm-1");
		HomeActivity refused = start(HomeActivity.class);
		BaseFragment home = (BaseFragment) refused.getSupportFragmentManager()
				.findFragmentById(SingleFragmentActivity.MAIN_VIEW_ID);
		// Once loader 3 has finished, the request has been answered; the changed flag stays set
		// because the request was refused.
		waitUntil(() -> home.getLoader(3).isFinished());
		assertTrue(App.getSettings().getGcmIdChanged());

		App.getSettings().setGuid(guid);
		start(HomeActivity.class);
		// With the real guid back, a new Home sends the id and the flag clears.
		waitUntil(() -> !App.getSettings().getGcmIdChanged());
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeSevenButtonsMakeARowOfFourAndBelowItARowOfThree() throws Exception {
		registerAndChoose(381);
		Partner partner = App.getSettings().getPartner();
		// The first two services are added again, giving seven buttons.
		partner.getServices().addAll(Arrays.asList(partner.getServices().get(0), partner.getServices().get(1)));
		App.getSettings().setPartner(partner);
		HomeActivity home = start(HomeActivity.class);
		InnerView inner = find(home.getWindow().getDecorView(), InnerView.class);
		List<HomeButton> buttons = new ArrayList<>();
		for (int i = 0; i < inner.getChildCount(); i++) {
			if (inner.getChildAt(i) instanceof HomeButton) {
				buttons.add((HomeButton) inner.getChildAt(i));
			}
		}
		assertEquals(7, buttons.size());
		for (int i = 1; i < 7; i++) {
			// i / 4 * 4 is the first index of the row: buttons 1 to 3 share button 0's top and
			// buttons 4 to 6 share button 4's, e.g. 6 / 4 * 4 = 4.
			assertEquals(buttons.get(i / 4 * 4).getTop(), buttons.get(i).getTop());
			if (i % 4 > 0) {
				assertTrue(buttons.get(i).getLeft() > buttons.get(i - 1).getRight());
			}
		}
		// The second row starts at or below the bottom of the first.
		assertTrue(buttons.get(4).getTop() >= buttons.get(0).getBottom());
	}

	@Test
	public void menuChangesAssociationAndLanguage() throws Exception {
		registerAndChoose(381);
		HomeActivity home = start(HomeActivity.class);
		// Request headers start in English.
		assertEquals("english", WebService.standardHeadersNoAuth().get("sk-language"));

		// Item 2 opens a dialog whose list of associations loads from the server.
		shadowOf(home).clickMenuItem(2);
		waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		waitUntil(() -> list.getAdapter().getCount() >= 2);
		dialog.cancel();

		// Item 3 switches to Cymraeg at once: the settings and the request headers change, and
		// Home finishes and starts itself again.
		shadowOf(home).clickMenuItem(3);
		assertEquals(Settings.Language.CYMRAEG, App.getSettings().getLanguage());
		assertEquals("welsh", WebService.standardHeadersNoAuth().get("sk-language"));
		assertTrue(home.isFinishing());
		assertEquals(HomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void aboutStoreButtonsSendMarketIntents() {
		AboutActivity about = start(AboutActivity.class);
		about.findViewById(R.id.marketButton).performClick();
		assertEquals("market://details?id=" + about.getPackageName(), nextStarted(about).getDataString());
		about.findViewById(R.id.moreFromButton).performClick();
		assertTrue(nextStarted(about).getDataString().startsWith("market://search?q=pub:"));
		// Each button starts exactly one activity.
		assertNull(nextStarted(about));
	}
}
