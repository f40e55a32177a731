/*
 * Builds a form in code: onCreateView creates a ScrollView holding one vertical LinearLayout, and
 * the add methods append a text view, edit text, check box or button to it in call order. Each
 * added widget gets an id from nextViewId, full-width layout params and side margins from
 * getHorizontalMargin, with vertical margins set per widget type. The add methods need the view
 * created first, since the layout field is only set in onCreateView, and each returns its widget
 * for further setup.
 */
package uk.gov.pelvalin.lib.app;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class BaseFormFragment  extends BaseFragment {

    private LinearLayout layoutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The scroll view lets a form taller than the screen scroll; it holds a single child, the
        // layout built below.
        final ScrollView view = new ScrollView(getActivity());
        view.setLayoutParams(LayoutUtils.FPFP);

        layoutView = new LinearLayout(getActivity());
        layoutView.setLayoutParams(LayoutUtils.FPWC);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        
        view.addView(layoutView);
        
        return view;
    }


    public LinearLayout getLayoutView() {
        return layoutView;
    }
    
    protected TextView addTextView(int textId) {
        return addTextView(getActivity().getString(textId));
    }

    /**
     * Vertical margins here are 4 dip above and below.
     */
    protected TextView addTextView(String textValue) {
        final int marginSide = getHorizontalMargin();
        final int marginVert = LayoutUtils.dipToPixels(getActivity(), 4);
        
        final TextView result = new TextView(getActivity());
        result.setId(nextViewId());
        result.setText(textValue);
        LinearLayoutParamsGenerator.FPWC()
            .setMargins(marginSide, marginVert, marginSide, marginVert)
            .apply(result);
        getLayoutView().addView(result);
        return result;
    }


    /**
     * Height 0 and plain text input, so the field wraps its content instead of taking a fixed
     * height.
     */
    protected EditText addEditText(String textValue) {
        return addEditText(0, textValue, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Adds a multi-line edit text; a non-zero height (in dip) gives it a fixed height.
     */
    protected EditText addEditText(int height, String text, int contentType) {
        final int horMargin = getHorizontalMargin();
        final int verMargin = LayoutUtils.dipToPixels(getActivity(), 3);

        final EditText result = new EditText(getActivity());
        result.setId(nextViewId());
        result.setGravity(Gravity.TOP);
        result.setText(text);
        // The multi-line flag is OR'd into whatever input class the caller gives, so every field
        // from this method accepts line breaks.
        result.setInputType(contentType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        result.setSingleLine(false);
        // With a fixed height the top margin is 1.5 times the vertical margin, truncated: a
        // vertical margin of 5 pixels gives 7.5, stored as 7.
        if (height != 0) {
            final int heightPixels = LayoutUtils.dipToPixels(getActivity(), height);
            LinearLayoutParamsGenerator.params(ViewGroup.LayoutParams.FILL_PARENT, heightPixels)
                        .setMargins(horMargin, (int)(1.5 * verMargin), horMargin, verMargin)
                        .apply(result);
        } else {
            LinearLayoutParamsGenerator.FPWC()
                .setMargins(horMargin, verMargin, horMargin, verMargin)
                .apply(result);
        }
        getLayoutView().addView(result);
        return result;
    }


    protected CheckBox addCheckBox(int stringRes, final CompoundButton.OnCheckedChangeListener listener) {
        return addCheckBox(getActivity().getString(stringRes), listener);
    }

    protected CheckBox addCheckBox(String text, final CompoundButton.OnCheckedChangeListener listener) {
        final int marginSide = getHorizontalMargin();
        final int marginVert = LayoutUtils.dipToPixels(getActivity(), 4);
        
        final CheckBox result = new CheckBox(getActivity());
        result.setId(nextViewId());
        result.setText(text);
        // Starts unchecked, and the listener is attached afterwards so setting the initial state
        // does not call it.
        result.setChecked(false);
        result.setOnCheckedChangeListener(listener);
        LinearLayoutParamsGenerator.FPWC()
            .setMargins(marginSide, marginVert, marginSide, marginVert)
            .apply(result);
        getLayoutView().addView(result);
        return result;
    }
    
    /**
     * The label is a string resource id passed straight to setText.
     */
    protected Button addButton(int resId, View.OnClickListener listener) {
        final int marginSide = getHorizontalMargin();
        final int marginVert = LayoutUtils.dipToPixels(getActivity(), 5);
        final Button result = new Button(getActivity());
        result.setId(nextViewId());
        result.setOnClickListener(listener);
        result.setText(resId);
        LinearLayoutParamsGenerator.FPWC()
            .setMargins(marginSide, marginVert, marginSide, marginVert)
            .apply(result);
        getLayoutView().addView(result);
        return result;
    }

    protected int getHorizontalMargin() {
        // 10 dip converted to pixels; overriding this changes the side margins of every widget
        // added.
        return LayoutUtils.dipToPixels(getActivity(), 10);
    }
}
