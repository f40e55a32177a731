/*
 * Lists the user's inside reports, keeping the loaded list on the hosting InsideReports activity
 * rather than in this fragment, so reloadListView can refill the adapter from that cache or fetch
 * it again from the web service. The first fill after a view is built chooses between an empty
 * view and a footer. Both offer a button that opens the report categories and, when the current
 * partner defines one, an emergency warning. Tapping a row, or a view-report broadcast, pushes a
 * MyReport detail with this fragment as its target. Receivers are registered in onStart and
 * removed in onStop, and a notification broadcast forces a fresh fetch.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.Row4;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportList;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;

public class MyReports extends BaseFragment {

    /**
     * Loader id shared by startLoader and destroyLoader in reloadListView, so a forced reload
     * first removes the loader with this id before starting a new one.
     */
    private static final int LOADER_MY_REPORTS = 0x1;

    private ListView listView;

    /**
     * Holds the same InsideReport objects as the activity's cached list, which is why
     * updateReportStatus can change a row by editing the cached report.
     */
    private ArrayAdapter<InsideReport> adapter;

    /**
     * The position i is passed straight to adapter.getItem; the footer sits after all rows and is
     * added as not selectable, so it never reaches this listener.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MyReport f = MyReport.newInstance(adapter.getItem(i));
            // Setting this fragment as target lets the pushed detail reach this instance through
            // getTargetFragment.
            f.setTargetFragment(MyReports.this, 0);

            pushFragment(f, true);
        }
    };

    /**
     * Shared by the footer button and the empty-view button; both push InsideReportCategories.
     */
    private final View.OnClickListener submitReportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InsideReportCategories f = InsideReportCategories.newInstance();
            pushFragment(f, true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setLayoutParams(LayoutUtils.FPFP);

        // The list fills the root layout; setEmptyView later adds its own view to this same root,
        // which is the list's parent.
        listView = new AppColorsListView(getActivity());
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(itemClickListener);
        rootView.addView(listView, LayoutUtils.FPFP);

        // Rows are built in code by the overridden getView, so the resource id passed to
        // ArrayAdapter is 0 and is never inflated.
        adapter = new ArrayAdapter<InsideReport>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as Row4; the typeface and the icon are set on every
                // branch, so nothing carries over from the report a recycled row showed before.
                Row4 row = (Row4) convertView;

                if (row == null) {
                    row = new Row4(parent.getContext());
                }

                InsideReport item = getItem(position);

                row.getTextView().setText(item.getTitle());
                if (item.isUnreadComments()) {
                    row.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    row.getTextView().setTypeface(Typeface.DEFAULT);
                }

                // Status is checked before unread comments: a report whose status is anything
                // other than "OPEN" gets the closed icon even with unread comments, though its
                // title is still bold. Example: status "CLOSED" with unread comments gives a bold
                // title and icon_report_closed.
                if (!item.getTenantStatus().equals("OPEN")) {
                    row.getImageView().setImageResource(R.drawable.icon_report_closed);
                } else if (item.isUnreadComments()) {
                    row.getImageView().setImageResource(R.drawable.icon_report_unread);
                } else {
                    row.getImageView().setImageResource(R.drawable.icon_report_read);
                }

                return row;
            }
        };
        // Passing false fills from the activity's cache when one exists, so rebuilding the view
        // does not fetch again; only an empty cache triggers a load.
        reloadListView(false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the activity's cached list as XML under the "reports" key; skipped while nothing
        // has been loaded yet.
        if (((InsideReports) getActivity()).getMyReports() != null)
            outState.putString("reports", SimpleXmlUtils.toXML(((InsideReports) getActivity()).getMyReports()));
    }

    /**
     * Refills the adapter from the activity's cached InsideReportList, fetching it first when none
     * is cached or requery is true. Both paths do the same fill: clear, add each report, notify.
     * Only while the list has no adapter, which is the first fill after onCreateView, does it add
     * either the empty view (null or zero reports) or the footer and then attach the adapter;
     * later calls only change the rows.
     */
    public void reloadListView(boolean requery) {
        if (((InsideReports) getActivity()).getMyReports() == null || requery) {
            destroyLoader(LOADER_MY_REPORTS, true);
            OnLoaderResultListener<InsideReportList> onLoaderResultListener = new OnLoaderResultListener<InsideReportList>() {
                @Override
                public void onLoaderResult(Loader<InsideReportList> loader, InsideReportList result) {
                    ((InsideReports) getActivity()).setMyReports(result);
                    // The result is cached on the activity before the adapter is filled, so the
                    // empty check below and later calls without requery read this same list.
                    adapter.clear();

                    // A result whose report list is null leaves the list empty instead of failing.
                    if (result.getReports() != null) {
                        for (InsideReport item : result.getReports()) {
                            adapter.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // The footer is added before setAdapter; on older Android versions
                    // ListView.addFooterView throws once an adapter is set.
                    if (listView.getAdapter() == null) {
                        if (((InsideReports) getActivity()).getMyReports().getReports() == null || ((InsideReports) getActivity()).getMyReports().getReports().size() == 0) {
                            setEmptyView();
                        } else {
                            setFooter();
                        }

                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onLoaderError(Loader<InsideReportList> loader, Exception error) {
                    showAlertDialog(error.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());
                }
            };

            startLoader(
                    LOADER_MY_REPORTS,
                    R.string.loading_inside_reports,
                    WebService.myReports(),
                    onLoaderResultListener,
                    new OnCancelPopFragmentListener()
            );
        } else {
            // Cached path: the same fill as the loader result, with no network request.
            adapter.clear();

            if (((InsideReports) getActivity()).getMyReports().getReports() != null) {
                for (InsideReport item : ((InsideReports) getActivity()).getMyReports().getReports()) {
                    adapter.add(item);
                }
            }
            adapter.notifyDataSetChanged();

            if (listView.getAdapter() == null) {
                if (((InsideReports) getActivity()).getMyReports().getReports() == null || ((InsideReports) getActivity()).getMyReports().getReports().size() == 0) {
                    setEmptyView();
                } else {
                    setFooter();
                }

                listView.setAdapter(adapter);
            }
        }
    }

    public static MyReports newInstance() {
        return new MyReports();
    }

    /**
     * Changes the cached report in place. The adapter holds the same objects, so the row shows the
     * new status when it is next drawn. While no list is cached, as after a push notification,
     * there is nothing to change; the list is fetched again when it is shown.
     */
    public void updateReportStatus(int reportId, String status) {
        if (((InsideReports) getActivity()).getMyReports() == null) {
            return;
        }
        InsideReport r = ((InsideReports) getActivity()).getMyReports().findById(reportId);
        // An id that is not in the cached list is ignored.
        if (r != null) {
            r.setTenantStatus(status);
        }
    }

    /**
     * Builds the footer below the rows: a centred add-report button with 10dp top and bottom
     * margins and 40dp side padding, then the partner's emergency warning if it has one.
     */
    private void setFooter() {
        LinearLayout footer = new LinearLayout(getActivity());
        footer.setGravity(Gravity.CENTER);
        footer.setOrientation(LinearLayout.VERTICAL);

        Button button = new Button(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = lp.bottomMargin = LayoutUtils.dipToPixels(getActivity(), 10);
        button.setLayoutParams(lp);
        button.setPadding(LayoutUtils.dipToPixels(getActivity(), 40), button.getPaddingTop(),
                LayoutUtils.dipToPixels(getActivity(), 40), button.getPaddingBottom());
        button.setText(R.string.ir_add_report);
        button.setOnClickListener(submitReportListener);
        footer.addView(button);

        addEmergencyWarning(footer);

        // Not selectable, so the footer is never clicked as a report row.
        listView.addFooterView(footer, null, false);
    }

    /**
     * Adds a partner-specific warning found by resource name. Example: partner id 7 looks up the
     * string inside_reports_warning_7 and, for the dial number, inside_reports_emergency_dial_7.
     * getIdentifier returns 0 when no such string exists, and then nothing is added.
     */
    private void addEmergencyWarning(ViewGroup parent) {
        final int partnerId = App.getSettings().getPartner().getId();
        final String packageName = getActivity().getApplicationContext().getPackageName();
        final String msgKey = "inside_reports_warning_" + partnerId;
        Log.d(getTag(), "addEmergencyWarning: " + msgKey);

        int msgRes = getResources().getIdentifier(msgKey, "string", packageName);

        if (msgRes != 0) {
            TextView extraView = new TextView(getActivity());
            extraView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // ARGB colour: black with alpha 0xA0, a semi-transparent text colour that matches the
            // empty-view message.
            extraView.setTextColor(0xA0000000);
            extraView.setTextSize(20);
            extraView.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = LayoutUtils.dipToPixels(getActivity(), 10);
            extraView.setPadding(padding, padding, padding, padding);

            final int dialRes = getResources().getIdentifier("inside_reports_emergency_dial_" + partnerId, "string", packageName);
            String message = getString(msgRes);
            if (dialRes == 0) { // if there is no emergency number for this association, just display the message
                extraView.setText(message);
            } else { // insert clickable message & emergency number
                String number = getString(dialRes);

                // The number follows the message after one space, and only the number is
                // underlined. For a 10-character message and a 5-character number, the text is 16
                // characters long and the span covers 11 to 16.
                SpannableString content = new SpannableString(message + " " + number);
                SpannableString contentUnderline = new SpannableString(content);
                int start = message.length() + 1;
                int end = contentUnderline.length();
                contentUnderline.setSpan(new UnderlineSpan(), start, end, 0);

                extraView.setText(contentUnderline);

                // The whole TextView is clickable, not just the underlined number. ACTION_DIAL
                // only opens the dialer with the number filled in, and the user still places the
                // call.
                extraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + getString(dialRes)));
                        startActivity(intent);
                    }
                });
            }

            parent.addView(extraView);
        }
    }

    /**
     * Built when the first fill finds no reports: the message, the emergency warning and the
     * add-report button, stacked and centred.
     */
    private void setEmptyView() {
        LinearLayout v = new LinearLayout(getActivity());
        v.setLayoutParams(LayoutUtils.FPFP);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setGravity(Gravity.CENTER);

        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(0xA0000000);
        textView.setText(R.string.no_inside_reports);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        v.addView(textView);

        addEmergencyWarning(v);

        Button button = new Button(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = LayoutUtils.dipToPixels(getActivity(), 10);
        button.setLayoutParams(lp);
        button.setPadding(LayoutUtils.dipToPixels(getActivity(), 40), button.getPaddingTop(),
                LayoutUtils.dipToPixels(getActivity(), 40), button.getPaddingBottom());
        button.setText(R.string.ir_add_report);
        button.setOnClickListener(submitReportListener);
        v.addView(button);

        ((ViewGroup) listView.getParent()).addView(v);

        listView.setEmptyView(v);
    }

    /**
     * Opens a report named by id in a broadcast. Intents without the id, arriving while no list is
     * cached, or with an id not in the cached list, are ignored. The -1 default cannot be reached
     * because of the containsKey check.
     */
    private BroadcastReceiver viewReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey(InsideReports.EXTRA_REPORT_ID)
                    && ((InsideReports) getActivity()).getMyReports() != null) {
                int reportId = intent.getIntExtra(InsideReports.EXTRA_REPORT_ID, -1);
                InsideReport report = ((InsideReports) getActivity()).getMyReports().findById(reportId);
                if (report != null) {
                    MyReport f = MyReport.newInstance(report);
                    f.setTargetFragment(MyReports.this, 0);
                    pushFragment(f, true, null);
                }
            }
        }
    };

    /**
     * Any new-notification broadcast forces a fetch from the web service, replacing the cached
     * list even when one is present.
     */
    private BroadcastReceiver gcmNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadListView(true);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        ((AppActivity) getActivity()).trackView(R.string.ga_screen_inside_report_my_reports);
        // Registered here and removed in onStop, so both receivers only act while the fragment is
        // started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                gcmNotificationReceiver, new IntentFilter(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                viewReportReceiver, new IntentFilter(InsideReports.ACTION_VIEW_REPORT));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmNotificationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(viewReportReceiver);
    }
}
