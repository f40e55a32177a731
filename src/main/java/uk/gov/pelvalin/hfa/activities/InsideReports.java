/*
 * Hosts the MyReports fragment and keeps an InsideReportList cache in myReports, which the
 * fragment can reach through getMyReports and setMyReports. The cache is saved as XML in the
 * instance state and restored in onCreate. A new intent carrying GCMReceiver.EXTRA_REPORT_ID is
 * re-sent as a local ACTION_VIEW_REPORT broadcast. While the activity is started, a local receiver
 * clears the cache whenever ACTION_NEW_GCM_NOTIFICATION arrives. markReportRead clears one
 * report's unread flag and stores the new unread total in settings.
 */
package uk.gov.pelvalin.hfa.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.Utils;
import uk.gov.pelvalin.hfa.fragments.MyReports;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportList;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class InsideReports extends AppActivity {
    /**
     * These names are built when the class is first loaded, so BaseApp.getBaseApp() must already
     * return the application at that point.
     */
    public static final String ACTION_VIEW_REPORT = BaseApp.getBaseApp().getPackageName() + ".ACTION_VIEW_REPORT";
    public static final String EXTRA_REPORT_ID = BaseApp.getBaseApp().getPackageName() + ".EXTRA_REPORT_ID";
    /**
     * This is the bundle key, for example "class
     * uk.gov.pelvalin.hfa.activities.InsideReports.myReports", because Class.toString() starts
     * with "class ".
     */
    private String myReportsXml = getClass().toString() + ".myReports";
    private InsideReportList myReports;

    @Override
    protected Fragment fragment() {
        return MyReports.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start there is no state, so myReports stays null until setMyReports is
        // called.
        if (savedInstanceState != null) {
            String reportsXml = savedInstanceState.getString(myReportsXml);
            if (reportsXml != null) {
                myReports = SimpleXmlUtils.fromXML(InsideReportList.class, reportsXml);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseApp.log("onNewIntent: " + Utils.bundleToString(intent.getExtras()));
        if (intent.getExtras() != null) {
            // The key only has to be present. If its value is not an int, getIntExtra passes on -1
            // as the report id.
            if (intent.getExtras().containsKey(GCMReceiver.EXTRA_REPORT_ID)) {
                Intent newIntent = new Intent(ACTION_VIEW_REPORT);
                newIntent.putExtra(EXTRA_REPORT_ID, intent.getIntExtra(GCMReceiver.EXTRA_REPORT_ID, -1));
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so notifications that
        // arrive while the activity is stopped do not clear the cache.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmNotificationReceiver, new IntentFilter(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmNotificationReceiver);
    }

    private BroadcastReceiver gcmNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After this, getMyReports returns null until setMyReports is called again.
            myReports = null;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when the cache is null, so onCreate then finds no string under the
        // key and leaves the cache null.
        if (myReports != null) {
            outState.putString(myReportsXml, SimpleXmlUtils.toXML(myReports));
        }
    }

    public InsideReportList getMyReports() {
        return myReports;
    }

    public void setMyReports(InsideReportList myReports) {
        this.myReports = myReports;
    }

    /**
     * Returns null when there is no list or the list holds no reports; otherwise it returns
     * whatever findById gives for the id.
     */
    private InsideReport getMyReport(int reportId) {
        InsideReport report = null;
        if (myReports != null) {
            if (myReports.getReports() != null) {
                report = myReports.findById(reportId);
            }
        }

        return report;
    }

    /**
     * Does nothing when the report is not in the cache.
     */
    public void updateReportStatus(int reportId, String status) {
        InsideReport report = getMyReport(reportId);
        if (report != null) {
            report.setTenantStatus(status);
        }
    }

    /**
     * The count is rebuilt from every cached report, even when the id is not found. For example,
     * with three reports of which two are unread, marking one of those two as read stores 1.
     */
    public void markReportRead(int reportId) {
        InsideReportList myReports = getMyReports();
        if (myReports != null) {
            if (myReports.getReports() != null) {
                InsideReport report = getMyReport(reportId);
                if (report != null) {
                    report.setUnreadComments(false);
                }

                // update notification count
                int count = 0;
                for (InsideReport ir : myReports.getReports()) {
                    if (ir.isUnreadComments()) {
                        count++;
                    }
                }
                App.getSettings().setUnreadReportCount(count);
            }
        }
    }

    /**
     * Shows the inside_report string as the title bar.
     */
    @Override
    protected String customWindowTitle() {
        return getString(R.string.inside_report);
    }
}
