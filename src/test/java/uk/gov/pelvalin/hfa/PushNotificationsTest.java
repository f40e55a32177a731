/*
 * Sends C2DM broadcasts for registration and for report comments to the app, then checks the
 * stored settings, the posted notification and what its tap opens. deliver adds the app's package
 * name as category, as C2DM broadcasts carry, and every extra is a string, as the receiver gets
 * them. The comment test first submits an inside report and opens InsideReports, so the report id
 * in each message names a report in the loaded list.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.fragments.MyReport;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.http.AbstractLoader;

/** Push notifications, delivered to the manifest's receiver as the device would. */
public class PushNotificationsTest extends AppTestCase {

	private static void deliver(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		waitUntil(() -> true);
	}

	private static Intent registration(String key, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
	}

	private static Intent reportComment(String from, int reportId, int badge) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from)
				.putExtra("type", "reportComment").putExtra("message", "Your repair is booked")
				.putExtra("reportId", String.valueOf(reportId)).putExtra("badge", String.valueOf(badge));
	}

	@Test
	public void registrationStoresClearsOrOnlyLogs() {
		// registration_id stores the id and flags it changed; a following error leaves the stored
		// id alone; unregistered clears it to null.
		deliver(registration("registration_id", "gcm-42"));
		assertEquals("gcm-42", App.getSettings().getGcmId());
		assertTrue(App.getSettings().getGcmIdChanged());

		deliver(registration("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("gcm-42", App.getSettings().getGcmId());

		deliver(registration("unregistered", "true"));
		assertNull(App.getSettings().getGcmId());
	}

	@Test
	public void aReportCommentNotifiesReloadsMyReportsAndItsTapOpensTheReport() throws Exception {
		registerAndChoose(381);
		InsideReport report = load(WebService.submitInsideReport("Kitchen|Tap", null, "Dripping tap", "Ann",
				"Jones", Arrays.asList("1 High Street"), "CF24 4QJ", "ann@example.org", "029 2000 0000",
				Collections.<String>emptyList()));
		int id = report.getReportId();
		InsideReports activity = start(InsideReports.class);
		waitUntil(() -> activity.getMyReports() != null);
		// A newly submitted report starts with unread comments.
		assertTrue(activity.getMyReports().findById(id).isUnreadComments());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// Another sender is ignored.
		deliver(reportComment("999", id, 5));
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(0, App.getSettings().getUnreadReportCount());

		// Read elsewhere, then a comment arrives: the open list is fetched again, slowly.
		load(WebService.markReportRead(id));
		// The report is marked read on the server first, so only the reload started by the comment
		// can show it read; the debug delay keeps that reload running while the tap is tried.
		AbstractLoader.setNextCallDebugDelay();
		deliver(reportComment(activity.getString(R.string.gcm_sender_id), id, 2));
		// The badge extra becomes the stored unread count, and the notification is posted under
		// the report id.
		assertEquals(2, App.getSettings().getUnreadReportCount());
		Notification notification = shadowOf(notifications).getNotification(id);
		assertEquals("Your repair is booked", shadowOf(notification).getContentText().toString());

		// The notification's tap brings InsideReports back with the report's id. While the list
		// is loading the tap opens nothing; once it is loaded, the tap opens the report.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(InsideReports.class.getName(), tap.getComponent().getClassName());
		// onNewIntent is called directly, as the system does for an activity that is already
		// running.
		activity.onNewIntent(tap);
		waitUntil(() -> true);
		// While the delayed reload is still going, the tap must not put MyReport in the main view.
		assertFalse(activity.getSupportFragmentManager().findFragmentById(
				uk.gov.pelvalin.lib.app.SingleFragmentActivity.MAIN_VIEW_ID) instanceof MyReport);
		waitUntil(() -> activity.getMyReports() != null && !activity.getMyReports().findById(id).isUnreadComments());
		// Once the list has loaded, the same tap opens MyReport without finishing the activity.
		activity.onNewIntent(tap);
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(
				uk.gov.pelvalin.lib.app.SingleFragmentActivity.MAIN_VIEW_ID) instanceof MyReport);
		assertFalse(activity.isFinishing());

		// Another comment while the report is open, then the report is closed.
		deliver(reportComment(activity.getString(R.string.gcm_sender_id), id, 3));
		View open = activity.getSupportFragmentManager().findFragmentById(
				uk.gov.pelvalin.lib.app.SingleFragmentActivity.MAIN_VIEW_ID).getView();
		waitUntil(() -> findText(open, activity.getString(R.string.ir_close)) != null);
		findText(open, activity.getString(R.string.ir_close)).performClick();
		waitUntil(() -> "FIXED".equals(load(WebService.myReports()).findById(id).getTenantStatus()));
	}
}
