/*
 * Shows the outside report categories as a single-choice list, each row with an icon and a name,
 * fetched from the web service through a loader. Tapping a row creates OutsideReportPinLocation
 * for that category and opens it with pushFragment. A load error shows an alert, and cancelling
 * that alert runs OnCancelPopFragmentListener.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import uk.gov.pelvalin.hfa.OutsideReportIcons;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.ImageViewListItem1;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class OutsideReportCategories extends BaseFragment {

    public OutsideReportCategories() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());

        final ListView listView = new AppColorsListView(getActivity());
        // A cache colour hint of 0 is transparent, so the list does not paint a solid background
        // over the parent while scrolling.
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLayoutParams(LayoutUtils.FPFP);
        view.addView(listView);

        // Passes loader id 1, the loading message and the request to BaseFragment's startLoader;
        // the final argument is the listener used on cancel.
        startLoader(
                1,
                R.string.loading_report_categories,
                WebService.outsideReportTypes(),
                new OnLoaderResultListener<List<OutsideReportCategory>>() {
                    @Override
                    public void onLoaderResult(Loader<List<OutsideReportCategory>> loader, List<OutsideReportCategory> result) {
                        listView.setAdapter(new ArrayAdapter<OutsideReportCategory>(getActivity(),
                                0, result) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // convertView is reused when the list recycles a row; otherwise a
                                // new ImageViewListItem1 is built.
                                ImageViewListItem1 v = (ImageViewListItem1) convertView;
                                if (v == null) {
                                    v = new ImageViewListItem1(parent.getContext());
                                }
                                OutsideReportCategory category = getItem(position);
                                String imagePrefix = category.getImagePrefix();
                                // The icon is looked up by the category's image prefix, and its
                                // menu variant is shown in the row.
                                OutsideReportIcons icon = OutsideReportIcons.getInstance(imagePrefix);
                                int resId = icon.getMenuIcon();
                                v.getImageView().setImageResource(resId);
                                v.getTextView().setText(category.getName());
                                return v;
                            }
                        });
                    }

                    @Override
                    public void onLoaderError(Loader<List<OutsideReportCategory>> loader, Exception error) {
                        showAlertDialog(error.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());
                    }
                },
                new OnCancelPopFragmentListener()
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after onLoaderResult sets the adapter, so at tap time the
                // adapter is the ArrayAdapter built there.
                ArrayAdapter<OutsideReportCategory> adapter = (ArrayAdapter<OutsideReportCategory>) listView.getAdapter();
                OutsideReportPinLocation f = OutsideReportPinLocation.newInstance(adapter.getItem(position));
                pushFragment(f, true, null);
            }
        });

        return view;
    }


    public static OutsideReportCategories newInstance() {
        return new OutsideReportCategories();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_category);
    }
}
