/*
 * Starts SplashActivity, waits until registration has stored a GUID, then checks the no-landlord
 * welcome text, the background colour taken from the stored colour scheme, and that a tap opens
 * SelectAssociationActivity; a second start must keep the same GUID.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

import uk.gov.pelvalin.hfa.activities.SelectAssociationActivity;
import uk.gov.pelvalin.hfa.activities.SplashActivity;
import uk.gov.pelvalin.hfa.vo.ColourScheme;

/** Start and register. */
public class StartTest extends AppTestCase {

	@Test
	public void splashInDefaultSchemeRegistersOnceAndTapOpensAssociationChoice() {
		SplashActivity splash = start(SplashActivity.class);
		waitUntil(() -> App.getSettings().guid() != null);
		String guid = App.getSettings().guid();

		ColourScheme scheme = App.getSettings().getColourScheme();
		android.view.View root = splash.findViewById(R.id.aboutText).getRootView();
		assertNotNull(findText(root, splash.getString(R.string.welcome_nolandlord)));
		// The colour is read from aboutText's parent, which is also the view tapped next; its
		// background must be a ColorDrawable.
		android.view.View content = (android.view.View) splash.findViewById(R.id.aboutText).getParent();
		assertEquals(scheme.getSplashBg(), ((ColorDrawable) content.getBackground()).getColor());

		content.performClick();
		Intent next = nextStarted(splash);
		assertEquals(SelectAssociationActivity.class.getName(), next.getComponent().getClassName());

		// A second start keeps the stored GUID: no second registration.
		start(SplashActivity.class);
		assertEquals(guid, App.getSettings().guid());
	}
}
