/*
 * Shows one tenant report with its comment thread in a list, and lets the user add a comment or
 * close and reopen the report. The report travels as XML in the fragment arguments; getReport
 * parses it on first use and caches it. onCreateView dismisses the report's notification, marks
 * the report read if it has unread comments, shows a two-row loading list and starts the comments
 * loader, whose listener stores the result and swaps in the loaded adapter. While the fragment is
 * started, two local broadcast receivers react: a push notification reloads the comments, and a
 * request to view this report scrolls to the newest comment.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import uk.gov.pelvalin.common.outsidereports.PhotoFragment;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.CommentRow;
import uk.gov.pelvalin.hfa.uibits.LoadingRow;
import uk.gov.pelvalin.hfa.uibits.ReportContentsRow;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.hfa.vo.InsideReportCommentList;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class MyReport extends BaseFragment {
	
	/**
	 * Distinct ids for the three loaders this fragment starts: the comment list, the read marker
	 * and the status change.
	 */
	private static final int LOADER_COMMENTS = 1; 
	private static final int LOADER_MARK_REPORT_READ = 2;
	private static final int LOADER_CLOSE_REOPEN = 3;
	
	/**
	 * Set only by the comments loader's result; it stays null until then, and the loaded adapter's
	 * getCount treats null as zero comments.
	 */
	protected InsideReportCommentList comments;
	
	/**
	 * Stores the report as XML under the "report" key, which getReport parses back.
	 */
	public static MyReport newInstance(InsideReport report) {
		Bundle b = Collections.bundleWithKeysAndValues("report", SimpleXmlUtils.toXML(report));
		MyReport result = new MyReport();
		result.setArguments(b);
		return result;
	}
	
	private OnLoaderResultListener<InsideReportCommentList> onLoaderResultListener;
	/**
	 * Set when a reload is asked for while there is no view; the next onCreateView then destroys
	 * the old comments loader before starting it again.
	 */
	private boolean reloadCommentsOnCreateView;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Dismiss this report's notification and mark it read
		NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// The report id doubles as the notification id, so only this report's notification is
		// dismissed.
		nm.cancel(getReport().getReportId());
		// Only sends the read marker when the report has unread comments, so opening an already
		// read report makes no request.
		if (getReport().isUnreadComments()) {
			markReportRead(getReport().getReportId());
		}

		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setLayoutParams(LayoutUtils.FPFP);
		
		listView = new AppColorsListView(getActivity());
		// Always-scroll transcript mode keeps the list at the bottom as rows are added, so the
		// newest comment stays in view.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// A cache colour hint of zero makes it transparent, so the background shows while
		// scrolling.
		listView.setCacheColorHint(0);
		listView.setLayoutParams(LayoutUtils.FPFP);
		// Until the comments arrive, the list shows only the report row and a loading row.
		listView.setAdapter(loadingAdapter);

		listView.setLayoutParams(LayoutUtils.FPFP);
		rootView.addView(listView);
		
		if (reloadCommentsOnCreateView) {
			reloadCommentsOnCreateView = false;
			destroyLoader(LOADER_COMMENTS, true);
		}
	
		// Kept in a field because reloadComments starts the same loader with this listener; it
		// exists whenever getView is non-null.
		onLoaderResultListener = new OnLoaderResultListener<InsideReportCommentList>() {
			@Override
			public void onLoaderResult(Loader<InsideReportCommentList> loader, InsideReportCommentList result) {
				comments = result;
				listView.setAdapter(loadedAdapter);
			}

			@Override
			public void onLoaderError(Loader<InsideReportCommentList> loader, Exception exception) {
				BaseApp.logError(""+exception);
				
				// The loaded adapter is still shown after an error, so the report and its buttons
				// appear; comments keep their earlier value, null on a first load, giving an empty
				// thread.
				showAlertDialog(exception.getLocalizedMessage());
				listView.setAdapter(loadedAdapter);
			}
		};

		startLoader(LOADER_COMMENTS, WebService.reportComments(getReport().getReportId()), onLoaderResultListener);
		
		return rootView;
	}
	
	/**
	 * With no view the reload is deferred to the next onCreateView; otherwise the loader is
	 * destroyed and restarted at once.
	 */
	public void reloadComments() {
		if (getView() == null) {
			setReloadCommentsOnCreateView();
		} else {
			destroyLoader(LOADER_COMMENTS, true);
			startLoader(LOADER_COMMENTS, WebService.reportComments(getReport().getReportId()), onLoaderResultListener);
		}
	}
	
	public void setReloadCommentsOnCreateView() {
		reloadCommentsOnCreateView = true;
	}
	
	private ListView listView;
	
	/**
	 * Two rows: position 0 is the report, position 1 is the loading row. Separate view types mean
	 * a recycled view always matches its position, which the casts in getView rely on.
	 */
	private BaseAdapter loadingAdapter = new BaseAdapter() {
		
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup container) {
			if (position == 0) {
				ReportContentsRow row = (ReportContentsRow) view;
				if (row == null) {
					row = new ReportContentsRow(getActivity());
				}
				row.setReport(getReport());
				
				// The click listener is set on every call because the row may be recycled.
				row.getImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoFragment f = PhotoFragment.newInstance(getReport().getPhotoUrl());
						
						pushFragment(f, true);
					}
				});
				
				return row;
			} else {
				LoadingRow row = (LoadingRow) view;
				if (row == null) {
					row = new LoadingRow(getActivity());
					// The text is set only when the row is created, since a recycled loading row
					// already carries it.
					row.getTextView().setText(R.string.loading_comments);
				}
				return row;
			}
			
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// No row reacts to list clicks; the images handle their own clicks.
			return false;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
	};
	
	/**
	 * Position 0 is the report, 1 the buttons row, and 2 onward the comments at index position-2;
	 * with 3 comments getCount is 5 and position 4 shows comment 2.
	 */
	private BaseAdapter loadedAdapter = new BaseAdapter() {

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : position == 1 ? 1 : 2;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		

		@Override
		public View getView(int position, View view, ViewGroup container) {
			if (position == 0) {
				ReportContentsRow row = (ReportContentsRow) view;
				if (row == null) {
					row = new ReportContentsRow(getActivity());
				}
				row.setReport(getReport());
				
				row.getImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoFragment f = PhotoFragment.newInstance(getReport().getPhotoUrl());
						
						pushFragment(f, true);
					}
				});
				
				return row;
			} else if (position == 1) {
				// The buttons row is rebuilt on every call and the recycled view is ignored, so it
				// always reflects the current status.
				return setupButtonsRow();
			} else {
				CommentRow row = (CommentRow) view;
				if (row == null) {
					row = new CommentRow(getActivity());
				}
				
				final InsideReportComment comment = getItem(position);
				row.setComment(comment);
				
				row.getImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoFragment f = PhotoFragment.newInstance(comment.getPhotoUrl());
						
						pushFragment(f, true);
					}
				});
				
				return row;				
			}
		}
		
		private View setupButtonsRow() {
			// Comments can be added only while the tenant status is OPEN; the status button is
			// always offered.
			boolean canAddComments = getReport().getTenantStatus().equals("OPEN");
			boolean canChangeStatus = true;
			
			// Wider buttons when only one is shown
			int buttonLeftRightPaddingDp = (canAddComments && canChangeStatus) ? 20 : 40;
			
			LinearLayout view = new LinearLayout(getActivity());
			view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			
			if (canAddComments) {
				Button addCommentButton = new Button(getActivity());
				addCommentButton.setText(R.string.add_comment);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = LayoutUtils.dipToPixels(getActivity(), 10);
				lp.rightMargin = margin;
				lp.bottomMargin = margin;
				lp.topMargin = margin;
				addCommentButton.setPadding(
						LayoutUtils.dipToPixels(getActivity(), buttonLeftRightPaddingDp), 
						addCommentButton.getPaddingTop(), 
						LayoutUtils.dipToPixels(getActivity(), buttonLeftRightPaddingDp), 
						addCommentButton.getPaddingBottom());
				addCommentButton.setLayoutParams(lp);
				view.addView(addCommentButton);
				
				addCommentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddCommentForm f = AddCommentForm.newInstance(getReport().getReportId());
						f.setTargetFragment(MyReport.this, 0);
						
						pushFragment(f, true);
					}
				});
			}
			
			if (canChangeStatus) {
				Button closeReopenButton = new Button(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = LayoutUtils.dipToPixels(getActivity(), 10);
				lp.rightMargin = margin;
				lp.bottomMargin = margin;
				lp.topMargin = margin;
				closeReopenButton.setLayoutParams(lp);
				closeReopenButton.setPadding(
						LayoutUtils.dipToPixels(getActivity(), buttonLeftRightPaddingDp), 
						closeReopenButton.getPaddingTop(), 
						LayoutUtils.dipToPixels(getActivity(), buttonLeftRightPaddingDp), 
						closeReopenButton.getPaddingBottom());
				view.addView(closeReopenButton);
				
				// The label follows the current status: close when OPEN, reopen otherwise.
				updateCloseReopenButtonText(closeReopenButton);
				
				closeReopenButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OPEN becomes FIXED; any other status, FIXED included, becomes OPEN.
						String newStatus;
						
						if (getReport().getTenantStatus().equals("OPEN")) {
							((AppActivity) getActivity()).trackEvent(getString(R.string.ga_event_close_report), null, null, Long.valueOf(getReport().getReportId()));
							newStatus = "FIXED";
							
						} else {
							((AppActivity) getActivity()).trackEvent(getString(R.string.ga_event_reopen_report), null, null, Long.valueOf(getReport().getReportId()));
							newStatus = "OPEN";
						}
						
						// The cached report changes first, so the status sent below and the
						// redrawn buttons row both see the new status.
						getReport().setTenantStatus(newStatus);
						
						updateReportStatus(getReport().getReportId(), newStatus);
						
						((MyReports) getTargetFragment()).updateReportStatus(getReport().getReportId(), newStatus);
						
						// Rebuilding the rows flips the button label and shows or hides the
						// add-comment button.
						notifyDataSetChanged();
					}
				});
			}
			
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getCount() {
			// Two fixed rows plus one per comment; a null list or null comments give just 2.
			return (comments == null || comments.getComments() == null ? 0 : comments.getComments().size()) + 2;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public InsideReportComment getItem(int position) {
			// The two fixed rows have no item; other positions index comments.getComments() from
			// position 2.
			return position == 0 || position == 1 ? null : comments.getComments().get(position-2);
		}
	};
	
	private void updateCloseReopenButtonText(Button button) {
		if (getReport().getTenantStatus().equals("OPEN")) {
			button.setText(R.string.ir_close);
		} else {
			button.setText(R.string.ir_reopen);
		}
	}

	private InsideReport report;
	/**
	 * Parsed once from the arguments and cached; setTenantStatus changes only this cached object,
	 * not the stored XML.
	 */
	public InsideReport getReport() {
		if (report == null) {
			report = SimpleXmlUtils.fromXML(InsideReport.class, getArguments().getString("report"));
		}
		return report;
	}
	
	/**
	 * Sends the read marker with no result listener and also tells the host activity, which must
	 * be InsideReports.
	 */
	private void markReportRead(int reportId) {
		startSingleUseLoader(LOADER_MARK_REPORT_READ, WebService.markReportRead(reportId), null);
		((InsideReports) getActivity()).markReportRead(reportId);
	}
	
	/**
	 * Sends the new status with no result listener and also tells the host activity, which must be
	 * InsideReports.
	 */
	private void updateReportStatus(int reportId, String status) {
		startSingleUseLoader(LOADER_CLOSE_REOPEN, WebService.updateReportStatus(reportId, status), null);
		((InsideReports) getActivity()).updateReportStatus(reportId, status);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		((AppActivity) getActivity()).trackView(R.string.ga_screen_inside_report_my_report);
		
		// Registered in onStart and unregistered in onStop, so broadcasts are handled only while
		// the fragment is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmNotificationReceiver, new IntentFilter(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(viewReportReceiver, new IntentFilter(InsideReports.ACTION_VIEW_REPORT));
	}
	
	@Override
	public void onStop() {
		super.onStop();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmNotificationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(viewReportReceiver);
	}
	
	private BroadcastReceiver viewReportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without the report id extra, or with -1, is ignored, as is any other
			// report's id.
			if (intent.getExtras() != null && intent.getExtras().containsKey(InsideReports.EXTRA_REPORT_ID)) {
				int reportId = intent.getIntExtra(InsideReports.EXTRA_REPORT_ID, -1);
				if (reportId != -1 && reportId == getReport().getReportId()) {
					BaseApp.log("Yahoo!");
					// Scroll to the latest comment
					if (listView.getAdapter() == loadedAdapter) {
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(loadedAdapter.getCount()-1);
							}
						});
					}
				}
			}
		}
	};

	private BroadcastReceiver gcmNotificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A new push may mean new comments, so the thread is fetched again and the report
				// marked read, since the user is viewing it.
				reloadComments();
				markReportRead(getReport().getReportId());
		}
	};
}
