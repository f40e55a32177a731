/*
 * Shows a dialog that lists outside report categories with a checkbox each; a checked row means
 * the category is excluded. The exclude set is read from app settings when the dialog is created
 * and changed in memory as rows are tapped. It is written back only on OK and only if it differs
 * from the starting set, and in that case the target MyArea fragment is told to reload when it
 * resumes. Categories are fetched through the target fragment's loader, so a MyArea target
 * fragment must be set before the dialog is shown.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.lib.app.BaseDialogFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;

public class FilterDialogFragment extends BaseDialogFragment {

    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.emptyView)
    View emptyView;
    @InjectView(R.id.progressTextView)
    TextView progressTextView;

    /**
     * Two separate sets are built from the same settings list; originalExcludes stays as loaded so
     * OK can tell whether anything changed.
     */
    private Set<String> originalExcludes;
    private Set<String> currentExcludes;

    /**
     * Duplicate entries in the list collapse into one.
     */
    private static <T> Set<T> listToSet(List<T> list) {
        HashSet<T> result = new HashSet<T>();
        for (T t : list) {
            result.add(t);
        }
        return result;
    }

    /**
     * The resulting list follows HashSet iteration order, not the order the settings originally
     * held.
     */
    private static <T> List<T> setToList(Set<T> set) {
        ArrayList<T> result = new ArrayList<T>();
        for (T t : set) {
            result.add(t);
        }
        return result;
    }

    public static FilterDialogFragment newInstance() {
        return new FilterDialogFragment();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are built in the adapter's getView as CheckedTextView, so the cast holds.
            // Tapping toggles the category's name in currentExcludes and the row's check mark
            // together.
            CheckedTextView v = (CheckedTextView) view;
            OutsideReportCategory category = (OutsideReportCategory) parent.getAdapter().getItem(position);
            if (currentExcludes.contains(category.getName())) {
                currentExcludes.remove(category.getName());
                v.setChecked(false);
            } else {
                currentExcludes.add(category.getName());
                v.setChecked(true);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        originalExcludes = listToSet(App.getSettings().getOutsideReportExcludes());
        currentExcludes = listToSet(App.getSettings().getOutsideReportExcludes());
        View view = getActivity().getLayoutInflater().inflate(R.layout.listview_layout, null);
        // Must run before the field uses below, which stay null until injected; a layout missing
        // any of the three ids throws here.
        ButterKnife.inject(this, view);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setEmptyView(emptyView);
        progressTextView.setText(R.string.loading_report_categories);

        // The loader callbacks fill listView later; until then the empty view shows the loading
        // text.
        startLoader();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.filter_types);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Toggling a category and then toggling it back leaves the two sets equal, so
                // nothing is saved and no reload is forced.
                if (!currentExcludes.equals(originalExcludes)) {
                    App.getSettings().setOutsideReportExcludes(setToList(currentExcludes));
                    getMyAreaFragment().setForceReloadOnResume();
                }
                dismiss();
            }
        });
        return builder.create();
    }

    private MyArea getMyAreaFragment() {
        return (MyArea) getTargetFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_myarea_report);
    }

    private void startLoader() {
        getMyAreaFragment().startLoader(MyArea.OUTSIDE_REPORT_TYPES_LOADER, WebService.outsideReportTypes(),
                new OnLoaderResultListener<List<OutsideReportCategory>>() {
                    @Override
                    public void onLoaderResult(Loader<List<OutsideReportCategory>> loader, List<OutsideReportCategory> result) {
                        // Loading is over, so its message goes, also when the list is empty.
                        listView.setEmptyView(null);
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Resource id 0 is passed because getView is overridden and never inflates
                        // a layout from it.
                        listView.setAdapter(new ArrayAdapter<OutsideReportCategory>(getActivity(),
                                0, result) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                OutsideReportCategory category = getItem(position);
                                String name = category.getName();
                                CheckedTextView v = (CheckedTextView) convertView;
                                if (v == null) {
                                    v = (CheckedTextView) getActivity().getLayoutInflater().inflate(
                                            android.R.layout.simple_list_item_multiple_choice, null);
                                }
                                v.setText(name);
                                // Check state is re-read from currentExcludes each time a row is
                                // bound, so recycled rows show the right mark.
                                v.setChecked(currentExcludes.contains(name));
                                return v;
                            }
                        });
                    }

                    @Override
                    public void onLoaderError(Loader<List<OutsideReportCategory>> loader, Exception error) {
                        // Hides the loading text; cancelling the error alert runs
                        // OnCancelPopFragmentListener.
                        emptyView.setVisibility(View.GONE);
                        showAlertDialog(error.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());
                    }
                }
        );
    }

}
