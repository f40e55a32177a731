/*
 * Builds a report form on top of ReportFragment. It has a details field, contact fields prefilled
 * from saved settings, five weekday availability rows with AM and PM toggles, and a submit button.
 * Submitting reads every field, saves the contact details back to settings and validates them; any
 * missing value shows all errors in one alert. A valid form starts loader 1, which sends the
 * argument category path, the photo path when one is loaded, the fields and the availability codes
 * to WebService. Success shows a toast and finishes the activity, and failure shows the error in
 * an alert.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.common.outsidereports.ReportFragment;
import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.app.BaseFormFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.ui.RelativeLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.Strings;

public class InsideReportForm extends ReportFragment {
    private EditText detailsEdit;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText address1Edit;
	private EditText address2Edit;
	private EditText address3Edit;
	private EditText postcodeEdit;
	private EditText emailEdit;
	private EditText phoneEdit;
	/**
	 * Id of the Monday row; gatherAvailability finds the other four rows at this id plus 1 to 4.
	 */
	private int mondayViewId;
	
	@Override
	public void onStart() {
		super.onStart();
		((AppActivity)getActivity()).trackView(R.string.ga_screen_inside_report_details);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	
    	addTextView(R.string.ir_details);
    	detailsEdit = addEditText(150, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    	
    	addTextView(R.string.ir_firstname);
    	firstNameEdit = addEditText(App.getSettings().getFirstName());
    	firstNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    	addTextView(R.string.ir_lastname);
    	lastNameEdit = addEditText(App.getSettings().getLastName());
    	lastNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    	// The saved address fills up to three lines in order; a missing list, or a line past its
    	// end, prefills that field with null.
    	List<String> savedAddress = App.getSettings().getAddress();
    	String savedAddress1 = ((savedAddress != null) && (savedAddress.size() > 0) ? savedAddress.get(0) : null);
    	String savedAddress2 = ((savedAddress != null) && (savedAddress.size() > 1) ? savedAddress.get(1) : null);
    	String savedAddress3 = ((savedAddress != null) && (savedAddress.size() > 2) ? savedAddress.get(2) : null);
    	addTextView(R.string.ir_address);
    	address1Edit = addEditText(savedAddress1);
    	address1Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    	address2Edit = addEditText(savedAddress2);
    	address2Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    	address3Edit = addEditText(savedAddress3);
    	address3Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    	addTextView(R.string.ir_postcode);
    	postcodeEdit = addEditText(App.getSettings().getPostcode());
    	
    	addTextView(R.string.ir_email);
    	emailEdit = addEditText(App.getSettings().getEmail());
    	emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    	addTextView(R.string.ir_phone);
    	phoneEdit = addEditText(App.getSettings().getPhone());
    	phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    	
		addTextView(R.string.your_availability);
	    // Rows must be added Monday to Friday with consecutive ids, because gatherAvailability
	    // looks them up by offset from mondayViewId.
	    addAvailabilityRow(mondayViewId = nextViewId(), R.string.monday);
	    addAvailabilityRow(nextViewId(), R.string.tuesday);
	    addAvailabilityRow(nextViewId(), R.string.wednesday);
	    addAvailabilityRow(nextViewId(), R.string.thursday);
	    addAvailabilityRow(nextViewId(), R.string.friday);

	    addButton(R.string.ir_submit, submitButtonTapped);
	    
    	// Uses the same loader id 1 and result listener that doSubmitReport passes to
    	// startSingleUseLoader.
    	attachToLoader(1, onSubmitReportListener, new NopOnCancelListener());
    	
    	return view;
    }
    	
    private final OnLoaderResultListener<InsideReport> onSubmitReportListener = new OnLoaderResultListener<InsideReport>() {
		@Override
		public void onLoaderResult(Loader<InsideReport> loader, InsideReport result) {
			Toast.makeText(getActivity(), R.string.ir_report_created, Toast.LENGTH_LONG).show();
			// Ends the hosting activity rather than popping just this fragment.
			getActivity().finish();
		}
		
		@Override
		public void onLoaderError(Loader<InsideReport> loader, Exception error) {
			// A failed submission leaves the form open and filled in, so it can be sent again.
			showAlertDialog(error.getLocalizedMessage());
		}
	};
	
	private View.OnClickListener submitButtonTapped = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doSubmitReport();
		}
	};
	
	/**
	 * Adds one message per empty value, in field order, and joins them with newlines; the address
	 * fails only when its list has no entries, and doSubmitReport treats a null or empty result as
	 * valid.
	 */
	private static String validate(String details, String firstName, String lastName,
			List<String> address, String postcode, String email, String phone) {
		List<String> errors = new ArrayList<String>();
		if (details.length() == 0) errors.add(App.getApp().getString(R.string.ir_details_required));
		if (firstName.length() == 0) errors.add(App.getApp().getString(R.string.ir_firstname_required));
		if (lastName.length() == 0) errors.add(App.getApp().getString(R.string.ir_lastname_required));
		if (address.size() == 0) errors.add(App.getApp().getString(R.string.ir_address_required));
		if (postcode.length() == 0) errors.add(App.getApp().getString(R.string.ir_postcode_required));
		if (email.length() == 0) errors.add(App.getApp().getString(R.string.ir_email_required));
		if (phone.length() == 0) errors.add(App.getApp().getString(R.string.ir_phone_required));
		return Strings.concatenate(errors, "\n");
	}

	/**
	 * The category path string, e.g. "Housing|Repairs|Damp", is kept in the arguments and read
	 * back by getCategory() at submit time.
	 */
	public static BaseFormFragment newInstance(String categoryPath) {
    	Bundle args = Collections.bundleWithKeysAndValues("category", categoryPath);
    	BaseFormFragment result = new InsideReportForm();
    	result.setArguments(args);
    	return result;
    }
	
	private String getCategory() {
		return getArguments().getString("category");
	}

	private void doSubmitReport() {
		String details = detailsEdit.getText().toString();
		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		// The three address lines become one list here; validate checks only that this list is not
		// empty.
		List<String> address = Strings.sparseStringsToList(false, 
				address1Edit.getText().toString(), 
				address2Edit.getText().toString(), 
				address3Edit.getText().toString());
		String postcode = postcodeEdit.getText().toString();
    	String email = emailEdit.getText().toString();
    	String phone = phoneEdit.getText().toString();
		
		// Contact details are saved before validation, so even a rejected form keeps what was
		// typed for the next prefill.
		App.getSettings().setUserDetails(firstName, lastName, address, postcode, email, phone);
		
		String validationError = validate(details, firstName, lastName, address, postcode, email, phone); 
		if ((validationError != null) && (validationError.length() > 0)) {
			showAlertDialog(validationError);
		} else {
			List<String> availability = gatherAvailability();
			// The photo path is sent only when isPhotoLoaded() is true; otherwise null is passed.
			startSingleUseLoader(1, R.string.ir_submitting_report,
					WebService.submitInsideReport(getCategory(), isPhotoLoaded() ? getImagePath() : null, details, firstName, lastName,
							address, postcode, email, phone, availability),
					onSubmitReportListener, new NopOnCancelListener()); 
		}
	}

	/**
	 * Adds one weekday row with the given view id and label to the form layout, with 10dp side
	 * margins and 5dp above and below.
	 */
	private void addAvailabilityRow(int id, int resId) {
		AvailabilityRow r = new AvailabilityRow(getLayoutView().getContext(), resId);
		r.setId(id);
		// When the saved partner's id is 311, both toggles start unchecked; otherwise they keep
		// the checked default set in AvailabilityRow.
		if (App.getSettings().getPartner().getId() == 311) {
			r.setAM(false);
			r.setPM(false);
		}
	    int tenDip = LayoutUtils.dipToPixels(getActivity(), 10);
	    LinearLayoutParamsGenerator.FPWC().setMargins(tenDip, tenDip/2, tenDip, tenDip/2).apply(r);	    
	    getLayoutView().addView(r);		
	}
		
	/**
	 * Returns a code for each checked toggle, made of the day prefix followed by AM or PM, Monday
	 * to Friday; e.g. Monday AM and Thursday both checked give [mAM, thAM, thPM].
	 */
	private List<String> gatherAvailability() {
		// Prefix i matches the row at mondayViewId + i, so this order must follow the order the
		// rows are added.
		String prefixes[] = new String[] { "m", "t", "w", "th", "f" };
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			AvailabilityRow v = (AvailabilityRow)getLayoutView().findViewById(mondayViewId + i);
			if (v.getAM()) {
				result.add(prefixes[i] + "AM");
			}
			if (v.getPM()) {
				result.add(prefixes[i] + "PM");
			}			
		}
		
		return result;
	}
	
	/**
	 * A labelled row with two Yes/No toggles laid out from the right: the PM toggle at the right
	 * edge, the PM label left of it, the AM toggle left of that, then the AM label; the day name
	 * sits at the left. Both toggles start checked.
	 */
	private class AvailabilityRow extends RelativeLayout {

		private ToggleButton buttonAM;
		private ToggleButton buttonPM;
		
		public AvailabilityRow(Context context, int resId) {
			super(context);
			// Child ids count up from 2 so the LEFT_OF rules can anchor to them; they only need to
			// be distinct within one row.
			int id = 1;
		    int tenDip = LayoutUtils.dipToPixels(getActivity(), 10);
			
		    TextView tv = new TextView(context);
		    tv.setText(resId);
		    tv.setTextColor(App.getSettings().getColourScheme().getFg());
		    tv.setId(++id);
		    RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.CENTER_VERTICAL).apply(tv);
		    addView(tv);
		    
		    // The PM toggle is created first because each later view is placed LEFT_OF one added
		    // before it.
		    buttonPM = new ToggleButton(getActivity());
		    buttonPM.setTextOn(getActivity().getText(R.string.yes));
			buttonPM.setTextOff(getActivity().getText(R.string.no));
			buttonPM.setChecked(true);
		    buttonPM.setId(++id);
		    RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.ALIGN_PARENT_RIGHT).apply(buttonPM);
			addView(buttonPM);
		    
		    TextView pm = new TextView(getActivity());
		    pm.setText(R.string.availability_PM);
		    pm.setTextColor(App.getSettings().getColourScheme().getFg());
		    pm.setId(++id);
		    RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.LEFT_OF, buttonPM.getId()).addRule(RelativeLayout.CENTER_VERTICAL)
		    	.setMargins(tenDip, 0, tenDip, 0).apply(pm);
		    addView(pm);
			    		    
		    buttonAM = new ToggleButton(getActivity());
		    buttonAM.setTextOn(getActivity().getText(R.string.yes));
			buttonAM.setTextOff(getActivity().getText(R.string.no));
			buttonAM.setChecked(true);
		    buttonAM.setId(++id);
		    RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.LEFT_OF, pm.getId()).addRule(RelativeLayout.CENTER_VERTICAL).apply(buttonAM);
			addView(buttonAM);
		    
		    TextView am = new TextView(getActivity());
		    am.setText(R.string.availability_AM);
		    am.setTextColor(App.getSettings().getColourScheme().getFg());
		    am.setId(++id);
		    RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.LEFT_OF, buttonAM.getId()).addRule(RelativeLayout.CENTER_VERTICAL)
		    	.setMargins(tenDip, 0, tenDip, 0).apply(am);
		    addView(am);
		}
		
		public boolean getAM() { return buttonAM.isChecked(); }
		public boolean getPM() { return buttonPM.isChecked(); }
		
		public void setAM(boolean am) { buttonAM.setChecked(am); }
		public void setPM(boolean pm) { buttonPM.setChecked(pm); }		
	}
}
