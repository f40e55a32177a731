/*
 * Handles this app's push-messaging broadcasts. registerDeviceWithGcm asks the registration
 * service for an ID, and the answer returns later as a REGISTRATION broadcast whose outcome
 * handleRegistration stores in settings. A RECEIVE broadcast from the configured sender of type
 * reportComment updates the unread count, informs open screens through a local broadcast and posts
 * a notification that opens InsideReports.
 */
package uk.gov.pelvalin.hfa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.lib2.BaseApp;

public class GCMReceiver extends BroadcastReceiver {

	/**
	 * Built from the package name when the class loads, so the application object must already
	 * exist; this keeps the action and extra names unique to each app build.
	 */
	public static final String ACTION_NEW_GCM_NOTIFICATION = BaseApp.getBaseApp().getPackageName() + ".ACTION_NEW_GCM_NOTIFICATION";
	public static final String EXTRA_REPORT_ID = BaseApp.getBaseApp().getPackageName() + ".EXTRA_REPORT_ID";
    public static final String EXTRA_TOTAL_UNREAD_REPORTS = BaseApp.getBaseApp().getPackageName() + ".EXTRA_TOTAL_UNREAD_REPORTS";

    public static void registerDeviceWithGcm() {
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The registration service belongs to Google Services Framework; naming its package keeps
        // the intent explicit, which hosts from Android 5 on require.
        registrationIntent.setPackage("com.google.android.gsf");
        // The "app" extra carries a broadcast PendingIntent that identifies this app to the
        // registration service; the "sender" extra is the sender ID from settings.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(BaseApp.getBaseApp(), 0, new Intent(), 0));
        registrationIntent.putExtra("sender", App.getSettings().getGcmSenderId());
        BaseApp.getBaseApp().startService(registrationIntent);
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Two separate checks; an intent with any other action does nothing.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			handleRegistration(intent);
		}
		
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			handleMessage(context, intent);
		}
		
	}
	
	private void handleMessage(Context context, Intent intent) {
		String from = intent.getStringExtra("from");
		
		// A missing "from" extra also fails this check, since equalsIgnoreCase returns false for
		// null.
		if (!App.getSettings().getGcmSenderId().equalsIgnoreCase(from)) {
			BaseApp.log("Ignoring GCM message from " + from);
			return;
		}

		BaseApp.log(""+intent.getExtras());
		
		String type = intent.getStringExtra("type");
	
		if ("reportComment".equalsIgnoreCase(type)) {
			String message = intent.getStringExtra("message");
			// reportId and badge are required: a missing or non-numeric value makes
			// Integer.parseInt throw; commentId falls back to -1 and is only logged. Messages of
			// any other type are ignored.
			int reportId = Integer.parseInt(intent.getStringExtra("reportId"));
			int commentId = (intent.getStringExtra("commentId") != null) ? Integer.parseInt(intent.getStringExtra("commentId")) : -1; 
			int badge = Integer.parseInt(intent.getStringExtra("badge"));
			BaseApp.log("GCM message of type reportComment. reportId = " + reportId + ", commentId = " + commentId + ", badge = " + badge);
			notification(context, message, badge, reportId);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void notification(Context context, String notificationMessage, int unreadReports, int reportId) {
		// The count is saved first, so settings already hold the new value when the local
		// broadcast below goes out.
		App.getSettings().setUnreadReportCount(unreadReports);

		Intent broadcastIntent = new Intent(ACTION_NEW_GCM_NOTIFICATION);
		broadcastIntent.putExtra(EXTRA_REPORT_ID, reportId);
        broadcastIntent.putExtra(EXTRA_TOTAL_UNREAD_REPORTS, unreadReports);
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

		Intent notificationIntent = new Intent(context, InsideReports.class);
		notificationIntent.putExtra(EXTRA_REPORT_ID, reportId);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A fresh request code gives each notification its own PendingIntent; with flags 0 a
		// matching one would otherwise be reused with the extras of an earlier report.
		int randomRequestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE); // wraps around roughly every 24 days
		PendingIntent pi = PendingIntent.getActivity(context, randomRequestCode, notificationIntent, 0);

		String ticker = String.format(App.getApp().getString(R.string.notification_from), App.getApp().getString(R.string.android_app_name));

		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(App.getApp().getString(R.string.android_app_name))
				.setContentText(notificationMessage)
				.setNumber(unreadReports)
				.setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pi)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_launcher)
				.getNotification();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// reportId is the notification ID, so a newer comment on the same report replaces its
		// notification while different reports stack.
		manager.notify(reportId, notification);
	}
	
	private void handleRegistration(Intent intent) {
		
		// The extras are checked in this order, so an error takes precedence over the others, and
		// an error leaves the stored ID untouched.
		if (intent.getStringExtra("error") != null) {
			String error = intent.getStringExtra("error");
			BaseApp.logError("Registration with GCM failed: " + error);
		}
		
		else if (intent.getStringExtra("unregistered") != null) {
			BaseApp.log("Unregistration with GCM succeeded");
			App.getSettings().setGcmId(null);
		}
		
		else if (intent.getStringExtra("registration_id") != null) {
			String registrationId = intent.getStringExtra("registration_id");
			BaseApp.log("Registration with GCM succeeded: " + registrationId);
			App.getSettings().setGcmId(registrationId);
		}
	}
}
