/*
 * Fragment for one service whose url and name are held in its arguments, so both survive
 * recreation; it must be built through newInstance, because getUrl and getName read those
 * arguments. onStart reports the service screen to the hosting AppActivity.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.utils.Collections;

public class Service extends BaseFragment {
	@Override
	public void onStart() {
		super.onStart();
		((AppActivity) getActivity()).trackView(R.string.ga_screen_service);
	}
	
	public String getUrl() {
		return getArguments().getString("url");
	}
	
	public String getName() {
		return getArguments().getString("name");
	}
	
	public static Service newInstance(String url, String name) {
		Bundle args = Collections.bundleWithKeysAndValues("url", url, "name", name);
		Service result = new Service();
		result.setArguments(args);
		return result;
	}
}
