/*
 * Builds and submits a new outside report for one category at a given location. newInstance packs
 * the category as XML, together with longitude, latitude and location name, into the arguments,
 * and the private getters read these back. onCreateView extends the ReportFragment view with a
 * comment box, an optional public information warning, one control per category extra field, a
 * hidden contact-details block and a submit button, and records each extra-field control in
 * extraFields. Submitting runs doSubmitReport, which validates input, collects values and starts
 * loader 1 with WebService.submitOutsideReport. onLoaderResultListener then closes the activity or
 * shows the error.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraField;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue;
import uk.gov.pelvalin.hfa.vo.OutsideReportOptionList;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib.utils.Strings;

public class OutsideReportForm extends ReportFragment {
	//fields
	private OutsideReportCategory category;
	private CheckBox sendContactDetails;
	private EditText firstNameEdit;
	private TextView firstNameText;
	private EditText lastNameEdit;
	private TextView lastNameText;
	private EditText phoneEdit;
	private TextView phoneText;
	private EditText emailEdit;
	private TextView emailText;
	private EditText commentEdit;
	private TextView warningText;

	//a mapping between extra fields and the actual view components representing them
	private Map<OutsideReportExtraField, View> extraFields = new HashMap<OutsideReportExtraField, View>();


	/**
	 * Shared by doSubmitReport and by the attachToLoader call in onCreateView, so both
	 * registrations for loader 1 handle results the same way.
	 */
	private final OnLoaderResultListener<Void> onLoaderResultListener = new OnLoaderResultListener<Void>() {

		@Override
		public void onLoaderResult(Loader<Void> loader, Void result) {
			Toast.makeText(OutsideReportForm.this.getActivity(), R.string.or_report_created, Toast.LENGTH_LONG).show();
            // Success finishes the whole activity rather than popping only this fragment.
            OutsideReportForm.this.getActivity().finish();
		}

		@Override
		public void onLoaderError(Loader<Void> loader, Exception error) {
			showAlertDialog(error.getLocalizedMessage());
		}
	};

	private void doSubmitReport()
	{
		String comment = commentEdit.getText().toString();

		// Only empty text is refused; a comment of a single space has length 1 and passes.
		if(comment.length() == 0)
		{
			showAlertDialog(R.string.or_details_required);
			return;
		}

		// Contact values are sent only when the box is checked. Otherwise all four are null, even
		// if the hidden fields hold text prefilled from settings.
		String firstName = sendContactDetails.isChecked() ? firstNameEdit.getText().toString() : null;
		String lastName = sendContactDetails.isChecked() ? lastNameEdit.getText().toString() : null;
		String phone = sendContactDetails.isChecked() ? phoneEdit.getText().toString() : null;
		String email = sendContactDetails.isChecked() ? emailEdit.getText().toString() : null;

		//Extract values from extra fields
		List<OutsideReportExtraFieldValue> extra = new ArrayList<OutsideReportExtraFieldValue>();
		for(Map.Entry<OutsideReportExtraField, View> entry : extraFields.entrySet()) {
			OutsideReportExtraFieldValue value = new OutsideReportExtraFieldValue();
			value.setLabel(entry.getKey().getLabel());
			value.setName(entry.getKey().getName());
			//CheckBox
			if(entry.getValue() instanceof CheckBox) {
				// A mandatory switch counts as filled only when it is checked.
				if(entry.getKey().isMandatory() && ((CheckBox)entry.getValue()).isChecked() == false) {
					showAlertDialog(R.string.or_details_required);
					return;
				}
				// The switch state goes to the server as the text true or false.
				value.setValue(((CheckBox)entry.getValue()).isChecked() ? "true" : "false");
			}
			//EditText
			else if(entry.getValue() instanceof EditText) {
				// A mandatory text field needs at least one character.
				if(entry.getKey().isMandatory() && ((EditText)entry.getValue()).getText().length() == 0) {
					showAlertDialog(R.string.or_details_required);
					return;
				}
				value.setValue(((EditText)entry.getValue()).getText().toString());
			}
			//MultispinnerView
			else if(entry.getValue() instanceof MultispinnerView) {
				if(entry.getKey().isMandatory() && ((MultispinnerView)entry.getValue()).multispinnerValues()==null) {
					showAlertDialog(R.string.or_details_required);
					return;
				}

				// The selected items of the spinners are joined by Strings.concatenate with ", "
				// as separator, in spinner order.
				String valueString = Strings.concatenate(((MultispinnerView)entry.getValue()).multispinnerValues(), ", ");
				value.setValue(valueString);
			}
			// An entry is added even when its view is none of the three types, and then its value
			// is left unset.
			extra.add(value);
		}
		// The photo path is passed only when isPhotoLoaded is true, so a report without a photo
		// sends null.
		startSingleUseLoader
			(1,
			 R.string.or_submitting_report,
			 WebService.submitOutsideReport(getCategory().getName(), isPhotoLoaded()? getImagePath() : null, getLon(), getLat(), getLocationName(), comment, firstName, lastName, phone, email, extra),
			 onLoaderResultListener,
			 new BaseFragment.NopOnCancelListener());
	}

	private View.OnClickListener submitButtonTapped = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doSubmitReport();
		}
	};

	/**
	 * Shows or hides the four label/field pairs together, so the contact fields are visible
	 * exactly while the box is checked.
	 */
	private CompoundButton.OnCheckedChangeListener contactDetailsClicked = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if(buttonView.isChecked())
			{
				firstNameText.setVisibility(View.VISIBLE);
				firstNameEdit.setVisibility(View.VISIBLE);
				lastNameText.setVisibility(View.VISIBLE);
				lastNameEdit.setVisibility(View.VISIBLE);
				emailText.setVisibility(View.VISIBLE);
				emailEdit.setVisibility(View.VISIBLE);
				phoneText.setVisibility(View.VISIBLE);
				phoneEdit.setVisibility(View.VISIBLE);
			}
			else
			{
				firstNameText.setVisibility(View.GONE);
				firstNameEdit.setVisibility(View.GONE);
				lastNameText.setVisibility(View.GONE);
				lastNameEdit.setVisibility(View.GONE);
				emailText.setVisibility(View.GONE);
				emailEdit.setVisibility(View.GONE);
				phoneText.setVisibility(View.GONE);
				phoneEdit.setVisibility(View.GONE);
			}

		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		((AppActivity)getActivity()).trackView(R.string.ga_screen_outside_report_details);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

        Log.d("OutsideReportForm", "onCreateView() " + getCategory().getName() + ", " + getLon() + ", " + getLat() + ", " + getLocationName());

		addTextView(R.string.comment);
		commentEdit = addEditText(150, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		warningText = addTextView(R.string.public_information_warning);
		// The category name is compared case-insensitively, so "anti-social behaviour" also hides
		// the warning. The name must not be null, or the call throws.
		if("Anti-social Behaviour".toLowerCase().equals(getCategory().getName().toLowerCase())) {
			//No public information warning for anti-social behaviour reports
			warningText.setVisibility(View.GONE);
		}
		
		// extra fields from category
		List<OutsideReportExtraField> fields = getCategory().getExtraFields();
		// Each field type maps to at most one control. A type other than the three below gets no
		// control, is absent from extraFields and so is never submitted. The list must not be
		// null.
		for(OutsideReportExtraField field : fields) {
			if("UITextField".equals(field.getType())) {
				addTextView(field.getLabel());
				EditText editText = addEditText("");
				extraFields.put(field, editText);
			}
			if("UIPicker".equals(field.getType())) {
				// A picker gets no label row, only its spinners.
				MultispinnerView mv = new MultispinnerView(getActivity(), field.getOptions());
				getLayoutView().addView(mv);
				extraFields.put(field, mv);
			}
			if("UICustomSwitch".equals(field.getType())) {
				CheckBox checkBox = addCheckBox(field.getLabel(), null);
				extraFields.put(field, checkBox);
			}
		}
		
		// The four contact pairs start hidden and are revealed by contactDetailsClicked. Their
		// text is prefilled from saved settings.
		sendContactDetails = addCheckBox(R.string.or_contactdetails, contactDetailsClicked);
        firstNameText = addTextView(R.string.r_firstname);
		firstNameEdit = addEditText(App.getSettings().getFirstName());
		firstNameText.setVisibility(View.GONE);
		firstNameEdit.setVisibility(View.GONE);
		firstNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameText = addTextView(R.string.r_lastname);
		lastNameEdit = addEditText(App.getSettings().getLastName());
		lastNameText.setVisibility(View.GONE);
		lastNameEdit.setVisibility(View.GONE);
		lastNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        emailText = addTextView(R.string.r_email);
		emailEdit = addEditText(App.getSettings().getEmail());
		emailText.setVisibility(View.GONE);
		emailEdit.setVisibility(View.GONE);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phoneText = addTextView(R.string.r_phone);
		phoneEdit = addEditText(App.getSettings().getPhone());
		phoneText.setVisibility(View.GONE);
		phoneEdit.setVisibility(View.GONE);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		//Submit button
        addButton(R.string.r_submit, submitButtonTapped);

		// Registers the same listener against loader id 1, the id doSubmitReport uses for
		// submission.
		attachToLoader(1, onLoaderResultListener, new BaseFragment.NopOnCancelListener());
		
		return view;
	}

	/**
	 * The category is stored as XML and the coordinates as doubles. getCategory, getLon, getLat
	 * and getLocationName read these keys back.
	 */
	public static OutsideReportForm newInstance(OutsideReportCategory category, double lon, double lat, String locationName) {
		Bundle bundle = Collections.bundleWithKeysAndValues
			( "category", SimpleXmlUtils.toXML(category),
			  "lon", lon,
			  "lat", lat,
			  "locationName", locationName);
		OutsideReportForm result = new OutsideReportForm();
		result.setArguments(bundle);
		return result;
	}

	private OutsideReportCategory getCategory() {
		if(category == null)
			category = SimpleXmlUtils.fromXML(OutsideReportCategory.class, getArguments().getString("category"));
		return category;
	}
	private double getLon() {
		// Bundle.getDouble returns 0.0 if the key is absent.
		return getArguments().getDouble("lon");
	}
	private double getLat() {
		return getArguments().getDouble("lat");
	}
	private String getLocationName() {
		return getArguments().getString("locationName");
	}
	
	/**
	 * Multispinner view: a row of spinners, one per option list.
	 */
	private class MultispinnerView extends LinearLayout {

		//Construct using a context
		public MultispinnerView(Context context, List<OutsideReportOptionList> optionsList) {
			super(context);
			setGravity(Gravity.CENTER_HORIZONTAL);
			// Top padding from dipToPixels(context, 10) spaces the row from the view above.
			int px = LayoutUtils.dipToPixels(context, 10);
			setOrientation(LinearLayout.HORIZONTAL);
			setPadding(0, px, 0, 0);
			setId(nextViewId());

			// Creates one spinner per option list, each listing that list's options. An empty
			// optionsList yields an empty row.
			for(OutsideReportOptionList options : optionsList) {
				Spinner spinner = new Spinner(getActivity());
				spinner.setId(nextViewId());
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(OutsideReportForm.this.getActivity(), android.R.layout.simple_spinner_item, options.getOptions());
				spinner.setAdapter(adapter);
				addView(spinner);
			}

		}

		//Return array of user selected values
		private List<String> multispinnerValues() {
			// Collects one entry per spinner child, in child order. The cast assumes the adapter
			// items are Strings, and a spinner with no items contributes null.
			List<String> result = new ArrayList<String>();
			for(int i=0; i<getChildCount(); i++) {
				if(getChildAt(i) instanceof Spinner) {
					String selectedItem = (String)((Spinner)getChildAt(i)).getSelectedItem();
					result.add(selectedItem);
				}
			}
			return result;
		}
	}
}
