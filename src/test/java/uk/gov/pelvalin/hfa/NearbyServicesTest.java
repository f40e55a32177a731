/*
 * Exercises the nearby-services list, a service page and AsyncImageView loading against
 * StandInServer. Location fixes are pushed through Robolectric's shadow LocationManager, lists are
 * read through their adapters, and time is moved on by advancing the main looper to reach
 * timeouts. The image tests stop the server part way to show a second load is served from a local
 * store, and reload one view with a new url to show a late image for the old url is dropped.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import uk.gov.pelvalin.hfa.activities.NearbyServices;
import uk.gov.pelvalin.hfa.activities.Service;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.SingleFragmentActivity;
import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.utils.Streams;

/** Nearby services, a partner service page, and images. */
public class NearbyServicesTest extends AppTestCase {

	@Test
	public void servicesNearTheDeviceAreListedAndAPickOpensItsPage() throws Exception {
		NearbyServices activity = start(NearbyServices.class);
		// The fix is simulated after start, so it reaches any location listener the activity
		// registered while starting.
		simulateFix(51.4816, -3.1791);

		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		// The wait ends only once all four services for this point are in the adapter.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		list.layout(0, 0, 480, 800);
		assertEquals("City Centre Jobs Hub", title(list, 0));
		assertEquals("Riverside Food Bank", title(list, 1));

		// A null view with position 1 picks the second row; the page it opens appears as a WebView
		// in the activity's window.
		list.performItemClick(null, 1, 1);
		waitUntil(() -> find(activity.getWindow().getDecorView(), WebView.class) != null);
		WebView page = find(activity.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8381/microsites/riverside-food-bank", url);
		// Robolectric's WebView loads nothing, so the page's content is checked by fetching the
		// same url straight from the server.
		String html = new String(Streams.readFully(new URL(url).openStream()), "UTF-8");
		assertTrue(html.contains("<title>Riverside Food Bank</title>"));
	}

	@Test
	public void nothingNearGivesAnEmptyListAndNoAlert() {
		NearbyServices activity = start(NearbyServices.class);
		// The server lists nothing near this point; waiting for loader 1 to finish, not for a row
		// count, tells an empty result apart from one not yet arrived.
		simulateFix(52.4153, -4.0829);
		BaseFragment nearby = (BaseFragment) activity.getSupportFragmentManager()
				.findFragmentById(SingleFragmentActivity.MAIN_VIEW_ID);
		waitUntil(() -> nearby.getLoader(1) != null && nearby.getLoader(1).isFinished());
		assertEquals(0, find(activity.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
		assertNull(shownAlert());
	}

	@Test
	public void withoutAFixInTimeTheNoLocationAlertShows() {
		NearbyServices activity = start(NearbyServices.class);
		// With no fix simulated, eleven seconds of main-looper time pass the activity's wait for a
		// location.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(activity.getString(R.string.no_location), alertMessage());
		// Cancelling the alert and then running the looper must leave the activity finishing.
		shownAlert().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aServicePageShowsUnderItsTitle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Service.class)
				.putExtra(Service.EXTRA_URL, "http://127.0.0.1:8381/pages/pay-rent-381")
				.putExtra(Service.EXTRA_NAME, "Pay your rent");
		Service activity = start(Service.class, intent);
		View root = activity.getWindow().getDecorView();
		assertNotNull(findText(root, "Pay your rent"));
		assertEquals("http://127.0.0.1:8381/pages/pay-rent-381", shadowOf(find(root, WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void anImageIsFetchedOnceThenReadFromTheStoreWithoutTheServer() throws Exception {
		String url = "http://127.0.0.1:8381/images/news.png";
		AsyncImageView first = new AsyncImageView(RuntimeEnvironment.getApplication());
		first.load(url);
		waitUntil(() -> first.getImageView().getDrawable() != null);

		// With the server down, the second view can only get the image from what the first load
		// stored; the finally restarts the server so later tests can reach it.
		StandInServer.stop();
		try {
			AsyncImageView second = new AsyncImageView(RuntimeEnvironment.getApplication());
			second.load(url);
			waitUntil(() -> second.getImageView().getDrawable() != null);
			assertEquals(96, ((BitmapDrawable) second.getImageView().getDrawable()).getBitmap().getWidth());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void anImageThatFailsIsHiddenUntilAWorkingOneLoadsAndAReplacedUrlsImageIsNotShown() {
		AsyncImageView row = new AsyncImageView(RuntimeEnvironment.getApplication());
		row.load("http://127.0.0.1:8381/images/missing.png");
		waitUntil(() -> {
			// Each poll advances the main looper half a second so delayed work after the failed
			// load, such as hiding the image, gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return row.getImageView().getVisibility() == View.GONE;
		});
		row.load("http://127.0.0.1:8381/images/forum.png");
		waitUntil(() -> row.getImageView().getDrawable() != null);
		assertEquals(View.VISIBLE, row.getImageView().getVisibility());

		// A row given another url before its first image came shows only the new url's image.
		AsyncImageView reused = new AsyncImageView(RuntimeEnvironment.getApplication());
		AsyncImageView other = new AsyncImageView(RuntimeEnvironment.getApplication());
		reused.load("http://127.0.0.1:8381/images/pay-rent.png");
		other.load("http://127.0.0.1:8381/images/pay-rent.png");
		// reused switches to a failing url before its first image arrives; once other, which asked
		// for the same first image, has it, reused must still show nothing.
		reused.load("http://127.0.0.1:8381/images/missing.png");
		waitUntil(() -> other.getImageView().getDrawable() != null);
		assertNull(reused.getImageView().getDrawable());
	}

	private static void simulateFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Builds the row afresh from the adapter with no convertView and reads its text; every row is
	 * assumed to be a Row1.
	 */
	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((uk.gov.pelvalin.hfa.uibits.Row1) row).getTextView().getText().toString();
	}
}
