/*
 * Shows a dialog listing associations fetched from the web service; tapping one fetches that
 * association in full, stores it in the settings and restarts the app from SplashActivity so its
 * theme takes effect. The dialog's view is built in code, with a progress bar shown until the list
 * loader reports and the list shown after. The canDismiss argument decides what cancelling does:
 * when true the dialog just closes, and when false the host activity is finished. Error alerts are
 * shown through the target fragment, so the caller must set one that is a BaseFragment.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.SplashActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.Row3;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.app.BaseDialogFragment;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class SelectAssociationDialog extends BaseDialogFragment {
	private final static String CAN_DISMISS = "canDismiss";
	
	private ListView listView;
	
	/**
	 * The flag lives in the fragment arguments rather than a field, so it survives the system
	 * recreating the fragment.
	 */
	public static SelectAssociationDialog newInstance(boolean canDismiss) {
		SelectAssociationDialog result = new SelectAssociationDialog();
		Bundle args = Collections.bundleWithKeysAndValues(
				CAN_DISMISS, canDismiss);
		result.setArguments(args);
		return result;
	}
	
	private boolean getCanDismiss() {
		return getArguments().getBoolean(CAN_DISMISS);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		RelativeLayout main = new RelativeLayout(getActivity());
		main.setGravity(Gravity.CENTER);
		final ProgressBar progressBar = new ProgressBar(getActivity());
		progressBar.setPadding(0, 50, 0, 50);
		listView = new ListView(getActivity());
		// A hint of 0 is transparent, so scrolling does not paint a solid colour behind the rows.
		listView.setCacheColorHint(0);
		listView.setLayoutParams(LayoutUtils.FPFP);
		// The list stays hidden until the loader delivers; until then the progress bar fills the
		// centred layout.
		listView.setVisibility(View.GONE);

		main.addView(listView);
		main.addView(progressBar);

		// this array adapter is used as the source for the list view.
		// it is populated by the associations loader started below,
		// which retrieves the data from the remote server.
		ArrayAdapter<Partner> adapter = new ArrayAdapter<Partner>(getActivity(), 0) {
			// Recycled views are cast straight to Row3, which holds because rows are only ever
			// created here; the resource id 0 passed to the constructor is never inflated because
			// getView is overridden.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Row3 v = (Row3)convertView;
				if (v == null) {
					v = new Row3(parent.getContext());
				}
				v.setAssociation(getItem(position));
				return v;
			}
		};
		listView.setAdapter(adapter);

		// Loader 1 fetches the list (the theme load uses id 2). On success the progress bar is
		// swapped for the list and the adapter's contents are replaced; a null result leaves the
		// list empty.
		startLoader(1, WebService.getAssociations(), new OnLoaderResultListener<List<Partner>>() {
			@Override
			public void onLoaderResult(Loader<List<Partner>> loader, List<Partner> result) {
				listView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayAdapter<Partner> adapter = (ArrayAdapter<Partner>) listView.getAdapter();
				adapter.clear();
				if (result != null) {
					for (Partner item : result) {
						adapter.add(item);
					}
				}
				adapter.notifyDataSetChanged();
			}


			@Override
			public void onLoaderError(Loader<List<Partner>> loader, Exception error) {
				// Cancelling this alert pops the fragment when dismissal is allowed, and otherwise
				// finishes the activity.
				String message = error.getLocalizedMessage();
				((BaseFragment) getTargetFragment()).showAlertDialog(message).setOnCancelListener(getCanDismiss() ? new OnCancelPopFragmentListener() : new OnCancelFinishActivityListener());
			}
		});		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.choose_your_association);
		builder.setView(main);
		
		// A tap starts loadTheme for the tapped Partner; it does not close the dialog itself.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadTheme((Partner) listView.getItemAtPosition(position));
			}
		});
		
		return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// When dismissal is not allowed, cancelling the dialog, for example with the back key,
		// finishes the host activity instead.
		if (getCanDismiss()) {
			super.onCancel(dialog);
		} else {
			getActivity().finish();
		}
	}
	
	/**
	 * Fetches the full Partner by id with a single-use loader whose progress text is formatted
	 * with the partner's name. On success the partner is saved in the settings before the restart.
	 * On error an alert is shown and the dialog stays open, and cancelling the load does nothing
	 * more.
	 */
	private void loadTheme(final Partner partner) {
		String text = String.format(getString(R.string.loading_partner_theme), partner.getName());
		
		OnLoaderResultListener<Partner> onLoaderResultListener = new OnLoaderResultListener<Partner>() {
			@Override
			public void onLoaderResult(Loader<Partner> loader, Partner result) {
				App.getSettings().setPartner(result);
				// now restart the activity so the new theme takes effect
				doRestart();
			}

			@Override
			public void onLoaderError(Loader<Partner> loader, Exception error) {
				String message = error.getLocalizedMessage();
				((BaseFragment) getTargetFragment()).showAlertDialog(message);
			}
		};
		
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// do nothing
			}
		};

		startSingleUseLoader(2, text, WebService.getAssociation(partner.getId()), onLoaderResultListener, onCancelListener);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing SplashActivity in the task,
	 * and the current activity is then finished.
	 */
	private void doRestart() {
		Intent intent = new Intent(getActivity(), SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
}
