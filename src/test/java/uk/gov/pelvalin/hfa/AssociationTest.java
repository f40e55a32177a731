/*
 * Checks the association screen end to end: its list fills from the server, and a tap saves
 * partner 381 with a colour scheme and hands over to the splash, whose welcome names the partner.
 * A second test shows the server refusing an unregistered device, with the refusal reaching the
 * user as an alert.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.activities.SelectAssociationActivity;
import uk.gov.pelvalin.hfa.activities.SplashActivity;
import uk.gov.pelvalin.hfa.vo.Partner;

/** Choose your association, and the server's errors document shown to the user. */
public class AssociationTest extends AppTestCase {

	@Test
	public void pickingAPartnerSavesItWithItsThemeAndRestartsAtTheSplash() {
		SelectAssociationActivity activity = start(SelectAssociationActivity.class);
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		// The list loads asynchronously; at least two rows show that it has arrived.
		waitUntil(() -> list.getAdapter().getCount() >= 2);
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Partner) list.getAdapter().getItem(i)).getId() == 381) {
				position = i;
			}
		}
		TextView row = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1);
		assertEquals("Bryn Derw Housing", row.getText().toString());

		// Fresh settings hold no partner, so the non-null partner seen later can only come from
		// the tap.
		assertNull(App.getSettings().getPartner());
		list.performItemClick(null, position, position);
		waitUntil(() -> App.getSettings().getPartner() != null);
		Partner partner = App.getSettings().getPartner();
		assertEquals(381, partner.getId());
		assertNotNull(partner.getColourScheme());
		Intent next = nextStarted(activity);
		// The splash is then started with the very intent the list sent.
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

		SplashActivity splash = start(SplashActivity.class, next);
		// The welcome text is the format string filled in with the partner's name.
		assertEquals(String.format(splash.getString(R.string.welcome_format), "Bryn Derw Housing"),
				((TextView) splash.findViewById(R.id.aboutText)).getText().toString());
	}

	@Test
	public void theServersErrorsDocumentIsShownInAnAlert() throws Exception {
		// A partner chosen, but the device never registered: the reports request is refused.
		Partner partner = uk.gov.pelvalin.lib.utils.SimpleXmlUtils.fromXML(Partner.class,
				"<partner id='381' name='Bryn Derw Housing' url=''/>");
		App.getSettings().setPartner(partner);
		start(InsideReports.class);
		assertEquals("This device is not registered. Please restart the app.", alertMessage());
	}
}
