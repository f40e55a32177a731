/*
 * Shows one outside report read-only in a fragment. newInstance stores the report as XML in the
 * arguments and records the calling fragment as the target, and getReport parses that XML once and
 * caches it. onCreateView inflates the layout, binds views through ButterKnife and fills the text
 * fields. It then appends one name/value row per extra field, loads a thumbnail when the report
 * has an image, and recolours plain TextViews with the colour scheme. Tapping the thumbnail opens
 * a PhotoFragment, and the map button asks the target MyArea to centre on this report before
 * popping back.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;

@SuppressWarnings("unused")
public class OutsideReportDisplay extends BaseFragment {

    @InjectView(R.id.title) TextView title;
    @InjectView(R.id.locationText) TextView locationText;
    @InjectView(R.id.latText) TextView latText;
    @InjectView(R.id.lonText) TextView lonText;
    @InjectView(R.id.commentText) TextView commentText;
    @InjectView(R.id.receivedText) TextView receivedText;
    @InjectView(R.id.imageView) AsyncImageView imageView;

    /**
     * Stays null until getReport first runs. onShowOnMapButtonClick reads it directly and relies
     * on onCreateView having filled it.
     */
    private OutsideReport report;

    /**
     * The caller becomes the target fragment and must be a MyArea, since onShowOnMapButtonClick
     * casts it to one.
     */
    public static OutsideReportDisplay newInstance(OutsideReport report, Fragment caller, int callerRequestCode) {
        Bundle bundle = Collections.bundleWithKeysAndValues("report", SimpleXmlUtils.toXML(report));
        OutsideReportDisplay result = new OutsideReportDisplay();
        result.setArguments(bundle);
        result.setTargetFragment(caller, callerRequestCode);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.report_it_display_layout, null);
        ButterKnife.inject(this, view);
        view.setBackgroundColor(App.getSettings().getColourScheme().getBg());

        title.setText(getReport().getType());
        locationText.setText(getReport().getLocationName());
        // Double.toString keeps full precision, so a latitude of 51.5 shows as 51.5, while
        // 51.123456789 shows every digit.
        latText.setText(Double.toString(getReport().getLat()));
        lonText.setText(Double.toString(getReport().getLon()));
        commentText.setText(getReport().getComment());

        //Format date
        // A report without a readable receivedAt leaves the date empty.
        if (getReport().getReceivedAt() != null) {
            // Both flags together make the string carry the date and the time, formatted for the
            // activity's locale.
            String date = DateUtils.formatDateTime(getActivity(), getReport().getReceivedAt().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
            receivedText.setText(date);
        }

        //Insert additional views programmatically to match the number of extra fields in the report
        LinearLayout addFieldsLayout = (LinearLayout) view.findViewById(R.id.addFieldsLayout);
        List<OutsideReportExtraFieldValue> fields = getReport().getExtraFields();
        // Each extra field adds one name/value row. An empty or absent list adds none.
        if (fields != null) {
            for(OutsideReportExtraFieldValue field : fields) {
                View v = inflater.inflate(R.layout.additional_field, null);
                ((TextView) v.findViewById(R.id.nameTextView)).setText(field.getName());
                ((TextView) v.findViewById(R.id.valueTextView)).setText(field.getValue());
                addFieldsLayout.addView(v);
            }
        }

        if(getReport().isHasImage()) {
            imageView.setVisibility(View.VISIBLE);
            int px = LayoutUtils.dipToPixels(getActivity(), 100);
            // With report id 42 and dipToPixels returning 200, the request ends
            // ?id=42&width=200&height=200, asking for a square thumbnail.
            imageView.load(App.getSettings().urlOutsideReportImageUrl() + "?id=" + getReport().getReportId() + "&width=" + px + "&height=" + px);
        }
        else {
            imageView.setVisibility(View.GONE);
        }

        int textColour = App.getSettings().getColourScheme().getFg();
        // Runs last so that the extra-field rows added above are recoloured as well.
        setTextColourRecursively(view, textColour);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((AppActivity)getActivity()).trackView(R.string.ga_screen_outside_report_myarea_report);
    }

    @OnClick(R.id.showOnMapButton)
    void onShowOnMapButtonClick() {
        ((MyArea)getTargetFragment()).setCenterOnReportOnStart(report.getReportId());
        popFragment();
    }

    @OnClick(R.id.imageView)
    void onImageViewClick() {
        // The full-size request passes only the id, without the width and height used for the
        // thumbnail.
        PhotoFragment f = PhotoFragment.newInstance(App.getSettings().urlOutsideReportImageUrl() + "?id=" + getReport().getReportId());
        pushFragment(f, true, null);
    }

    /**
     * Parses the argument XML on first use and caches the result, so the many calls in
     * onCreateView reuse one object.
     */
    private OutsideReport getReport() {
        if(report == null)
            report = SimpleXmlUtils.fromXML(OutsideReport.class, getArguments().getString("report"));
        return report;
    }


    /**
     * Walks the view tree depth first. The exact class check means only plain TextViews change
     * colour, while subclasses such as Button or EditText keep theirs.
     */
    private void setTextColourRecursively(ViewGroup parent, int colour) {
        for(int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof ViewGroup)
                setTextColourRecursively((ViewGroup)child, colour);
            else if(child != null && child.getClass()==TextView.class)
                ((TextView)child).setTextColor(colour);
        }
    }
}
