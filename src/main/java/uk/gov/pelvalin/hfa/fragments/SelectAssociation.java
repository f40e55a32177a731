/*
 * Lets the user pick a partner association. On view creation it fetches all associations, showing
 * a progress bar until the list arrives. Choosing one fetches that partner's full details by id,
 * stores them as the app's current partner, starts SplashActivity and finishes the current
 * activity. When the list fails to load, an alert is shown and cancelling it finishes the
 * activity.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.SplashActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.Row3;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class SelectAssociation extends BaseFragment {

    private ListView listView;

    /**
     * Builds a SelectAssociationDialog, not this fragment, with canDismiss stored in its
     * arguments; the no-argument newInstance below returns a SelectAssociation.
     */
    public static SelectAssociationDialog newInstance(boolean canDismiss) {
        SelectAssociationDialog result = new SelectAssociationDialog();
        Bundle b = Collections.bundleWithKeysAndValues("canDismiss", canDismiss);
        result.setArguments(b);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both children sit centred in the RelativeLayout. The progress bar is added last, so it
        // draws above the list, which stays GONE until the associations arrive.
        RelativeLayout main = new RelativeLayout(getActivity());
        main.setGravity(Gravity.CENTER);

        // progress bar
        final ProgressBar progressBar;
        progressBar = new ProgressBar(getActivity());
        progressBar.setPadding(0, 50, 0, 50);

        listView = new ListView(getActivity());
        listView.setCacheColorHint(0);
        listView.setLayoutParams(LayoutUtils.FPFP);
        listView.setVisibility(View.GONE);

        main.addView(listView);
        main.addView(progressBar);

        BaseAdapter adapter = new ArrayAdapter<Partner>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The text colour is set only when a row is first created, from the colour scheme
                // current at that moment, and recycled rows keep it.
                Row3 v = (Row3) convertView;
                if (v == null) {
                    v = new Row3(parent.getContext());
                    TextView tv = (TextView) v.findViewById(R.id.text1);
                    tv.setTextColor(App.getSettings().getColourScheme().getFg());
                }

                v.setAssociation(getItem(position));
                return v;
            }
        };
        // The adapter is attached before loading, so onLoaderResult can get it back through
        // listView.getAdapter().
        listView.setAdapter(adapter);

        // Loader id 1 fetches the association list and id 2 in loadTheme fetches one partner, so
        // the two loads do not share an id.
        startLoader(
                1,
                WebService.getAssociations(),
                new OnLoaderResultListener<List<Partner>>() {
                    @Override
                    public void onLoaderResult(Loader<List<Partner>> loader, List<Partner> result) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // The cast is needed because the adapter local in onCreateView was typed
                        // as BaseAdapter.
                        ArrayAdapter<Partner> adapter = (ArrayAdapter<Partner>) listView.getAdapter();
                        adapter.clear();
                        if (result != null) {
                            for (Partner partner : result) {
                                adapter.add(partner);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoaderError(Loader<List<Partner>> loader, Exception error) {
                        // On error the list stays hidden and only the alert shows; cancelling the
                        // alert uses OnCancelFinishActivityListener.
                        progressBar.setVisibility(View.GONE);
                        showAlertDialog(error.getLocalizedMessage()).setOnCancelListener(new OnCancelFinishActivityListener());
                    }
                }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the adapter's Partner at that position.
                loadTheme((Partner) listView.getItemAtPosition(i));
            }
        });

        return main;
    }

    /**
     * Fetches the chosen partner in full by id, with a loading text made by putting the partner's
     * name into the loading_partner_theme format. On success the partner is saved to settings and
     * the app restarts. On error only an alert is shown and the list stays in place. The cancel
     * listener takes no action.
     */
    private void loadTheme(Partner partner) {
        final String text = String.format(getString(R.string.loading_partner_theme), partner.getName());

        OnLoaderResultListener<Partner> onLoaderResultListener = new OnLoaderResultListener<Partner>() {
            @Override
            public void onLoaderResult(Loader<Partner> loader, Partner result) {
                App.getSettings().setPartner(result);
                doRestart();
            }

            @Override
            public void onLoaderError(Loader<Partner> loader, Exception error) {
                showAlertDialog(error.getLocalizedMessage());
            }
        };
        startSingleUseLoader(
                2,
                text,
                WebService.getAssociation(partner.getId()),
                onLoaderResultListener,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // do nothing
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SplashActivity in the task,
     * and finishing this activity takes it off the stack as well.
     */
    private void doRestart() {
        Intent i = new Intent(getActivity(), SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(i);
        getActivity().finish();
    }

    public static Fragment newInstance() {
        return new SelectAssociation();
    }
}
