package uk.gov.pelvalin.hfa.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.activities.HomeActivity;
import uk.gov.pelvalin.hfa.activities.SelectAssociationActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

/**
 * The splash fragment, shown on start-up. Tapping it enters the app;
 * the device is registered first if that has not been done yet.
 */
public class Splash extends BaseFragment  {
	private final static int REGISTER_DEVICE_LOADER = 1;
	@InjectView(R.id.logo) AsyncImageView logo;
	@InjectView(R.id.aboutText) TextView aboutText;
	/**
	 * Bound by ButterKnife.inject in onCreateView; null before that.
	 */
	@InjectView(R.id.clickToEnterText) TextView clickToEnter;
	
	@Override
	public void onStart() {
	    super.onStart();
	    ((AppActivity) getActivity()).trackView(R.string.ga_screen_splash);
	}
	
	/**
	 * register the device - may show an error dialog
	 */
	private void doRegisterDevice() {
		// On success the returned string is stored as the guid, so later starts skip registration.
		// A load error and a cancelled load both end in an alert whose cancel finishes the
		// activity.
		startSingleUseLoader(REGISTER_DEVICE_LOADER, R.string.registering_application, WebService.registerDevice(App.getSettings().installationId()), new OnLoaderResultListener<String>() {
			@Override
			public void onLoaderResult(Loader<String> loader,
					String result) {
				App.getSettings().setGuid(result);				
			}
			
			@Override
			public void onLoaderError(Loader<String> loader, Exception error) {
				showAlertDialog(getActivity().getText(R.string.failed_to_register_application) + "\n" + error.getLocalizedMessage()).setOnCancelListener(new OnCancelFinishActivityListener());
			}
			
		}, new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				showAlertDialog(R.string.failed_to_register_application).setOnCancelListener(new OnCancelFinishActivityListener());
			}
		});
	}
	
	/**
	 * perform checks and updates. Note this may show an alert dialog,
	 * so it is called at the very end of onCreateView to ensure that
	 * it displays correctly
	 */
	private void performChecksAndUpdates() {
		// need to register the device?
		if (getActivity() != null && App.getSettings().guid() == null) {
			// A null guid means the device has not been registered yet. The activity check covers
			// a fragment that is no longer attached.
			doRegisterDevice();
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.splash_layout, container, false);
		view.setBackgroundColor(App.getSettings().getColourScheme().getSplashBg());
		
		ButterKnife.inject(this, view);
		
		logo.getImageView().setAdjustViewBounds(true);
		String logoUrl = App.getSettings().getColourScheme().getLogoUrl();
		// A null url is still passed to load; the default drawable is then set directly on the
		// image view.
		logo.load(logoUrl);
		//if there is no logo set the default
		if (logoUrl == null) {
			logo.getImageView().setImageResource(R.drawable.default_logo);
		}
		
		String aboutString;
		// A null partner means no association has been chosen yet. The same test picks
		// SelectAssociationActivity or HomeActivity as the click target below.
		if (App.getSettings().getPartner() == null) {
			aboutString = getString(R.string.welcome_nolandlord);
		} else {
			aboutString = String.format(getString(R.string.welcome_format), App.getSettings().getPartner().getName());
		}
		aboutText.setText(aboutString);
		aboutText.setTextColor(App.getSettings().getColourScheme().getSplashFg());
		
		// set the target activity depending on whether the landlord has been set
		view.setOnClickListener(new OnClickActivityStarter(App.getSettings().getPartner() == null ? SelectAssociationActivity.class : HomeActivity.class));
		clickToEnter.setText(R.string.click_to_enter);
		clickToEnter.setTextColor(App.getSettings().getColourScheme().getSplashFg());
		performChecksAndUpdates();
		return view;
	}

	// ======================================================================================
	
	public static Fragment newInstance() {
		return new Splash();
	}
}
