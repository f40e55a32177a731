/*
 * Drives MyAreaActivity and OutsideReports against StandInServer, with Robolectric shadows for
 * location, geocoding, dialogs and toasts. Tests give the device a last-known GPS fix or none,
 * read reports through list adapters and GoogleMap markers, and move through screens by clicking
 * views, tapping through the window and running the main looper. The sending test hands a report
 * to the server and then finds it again in My area, so its second half depends on the server
 * keeping what was sent. DeviceGeocoder replaces Geocoder for the whole class.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.gov.pelvalin.common.outsidereports.OutsideReportForm;
import uk.gov.pelvalin.hfa.activities.MyAreaActivity;
import uk.gov.pelvalin.hfa.activities.OutsideReports;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.lib.app.SingleFragmentActivity;

/** My area, and reporting a street problem. */
@Config(shadows = StreetReportsTest.DeviceGeocoder.class)
public class StreetReportsTest extends AppTestCase {

	/**
	 * The device's geocoder: every reverse lookup gives the address set here. (ShadowGeocoder keeps
	 * its addresses per Geocoder object, and the app makes a new one for each lookup.)
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Shared by every Geocoder object; a test sets it before the lookup it wants answered, and
		 * nothing here resets it between tests.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		/**
		 * The coordinates and maxResults are ignored, so every point resolves to this same list.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	@Test
	public void myAreaShowsNearbyReportsOnMapAndListAndTheFilterLeavesACategoryOut() {
		// Set before start so the fix is already there when the activity asks for it.
		giveLastKnownLocation(51.4816, -3.1791);
		MyAreaActivity activity = start(MyAreaActivity.class);
		ListView list = activity.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		List<String> places = places(list);
		// Reports near the given point must be listed, and the one far from it must not.
		assertTrue(places.containsAll(Arrays.asList(
				"Westgate Street, Cardiff", "Queen Street, Cardiff", "Tudor Street, Cardiff")));
		assertFalse(places.contains("Wind Street, Swansea"));
		GoogleMap map = map(activity);
		// Map and list show the same set: one marker for each row.
		assertEquals(list.getAdapter().getCount(), map.getMarkers().size());

		// The list and map buttons switch between two views of the same reports; the map is shown
		// again for the marker tap later.
		activity.findViewById(R.id.listViewButton).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		activity.findViewById(R.id.mapViewButton).performClick();

		// Filter: leave Graffiti out.
		activity.findViewById(R.id.filterButton).performClick();
		idle();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		ListView types = filter.findViewById(R.id.listView);
		// The dialog fills its eight categories asynchronously; Graffiti's row is found by name,
		// so the order of the categories does not matter.
		waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 8);
		int graffitiRow = -1;
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			if ("Graffiti".equals(((OutsideReportCategory) types.getAdapter().getItem(i)).getName())) {
				graffitiRow = i;
			}
		}
		// Clicking that row with its built view, then the positive button, must store Graffiti as
		// the only excluded category.
		types.performItemClick(types.getAdapter().getView(graffitiRow, null, types), graffitiRow, graffitiRow);
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Collections.singletonList("Graffiti"), App.getSettings().getOutsideReportExcludes());
		// The list reloads without the Graffiti report, and the marker count follows the new row
		// count.
		waitUntil(() -> list.getAdapter().getCount() > 0 && !places(list).contains("Queen Street, Cardiff"));
		assertTrue(places(list).contains("Westgate Street, Cardiff"));
		assertEquals(list.getAdapter().getCount(), map.getMarkers().size());

		// A tap on the Street Lighting marker (just above its point) opens its popup, "more" the report.
		Marker lighting = null;
		for (Marker m : map.getMarkers()) {
			// Matches the marker by latitude to within 1e-6 degrees; if none matches, lighting
			// stays null and the projection call below fails.
			if (Math.abs(m.getPosition().latitude - 51.4770) < 1e-6) {
				lighting = m;
			}
		}
		Point pin = map.getProjection().toScreenLocation(lighting.getPosition());
		// Screen y grows downward, so pin.y - 10 lies ten pixels above the marker's anchor point.
		tap(mapView(activity), new Point(pin.x, pin.y - 10));
		idle();
		// The marker's popup is a dialog, and its moreButton replaces the main fragment with the
		// report's details.
		View popup = ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView);
		assertEquals("Street Lighting", ((TextView) popup).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.moreButton).performClick();
		idle();
		View display = top(activity).getView();
		assertNotNull(findText(display, "Lamp out by the bridge."));
		assertNotNull(findText(display, "CF-1187"));
	}

	@Test
	public void postcodeSearchAlertsOnEmptyTextAndUnknownPostcode() {
		giveLastKnownLocation(51.4816, -3.1791);
		MyAreaActivity activity = start(MyAreaActivity.class);
		activity.findViewById(R.id.showSearchButton).performClick();
		// Searching with the box still empty gives location_name_empty.
		activity.findViewById(R.id.searchButton).performClick();
		assertEquals(activity.getString(R.string.location_name_empty), alertMessage());
		shownAlert().dismiss();

		((EditText) activity.findViewById(R.id.searchEditText)).setText("CF99 9ZZ");
		// a keyboard's action other than search, which comes without a key event, searches nothing
		((EditText) activity.findViewById(R.id.searchEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		// Only this check, made after the looper has run, shows that the DONE action started no
		// search.
		assertNull(shownAlert());
		activity.findViewById(R.id.searchButton).performClick();
		// An unknown postcode is only known after asking the server, so the alert is waited for
		// rather than read at once.
		assertAlert(activity.getString(R.string.error_nopostcode));
	}

	@Test
	public void aPinnedReportWithItsExtraFieldsIsSentAndThenShownInMyArea() {
		giveLastKnownLocation(51.5842, -2.9977);
		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "1 Commercial Street");
		address.setAddressLine(1, "Newport");
		// Every reverse lookup in this test now returns this one address, whose lines the screen
		// joins with a comma and a space.
		DeviceGeocoder.addresses = Collections.singletonList(address);

		OutsideReports activity = start(OutsideReports.class);
		ListView categories = find(activity.getWindow().getDecorView(), ListView.class);
		// Eight categories come from the server; row 0, the one picked next, must be Abandoned
		// Vehicle.
		waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 8);
		assertEquals("Abandoned Vehicle", ((OutsideReportCategory) categories.getAdapter().getItem(0)).getName());
		categories.performItemClick(null, 0, 0);
		idle();

		// The device location places the pin; its address is looked up.
		waitUntil(() -> "1 Commercial Street, Newport".equals(
				((TextView) activity.findViewById(R.id.addressTextView)).getText().toString()));
		activity.findViewById(R.id.doneButton).performClick();
		idle();

		View form = top(activity).getView();
		assertTrue(top(activity) instanceof OutsideReportForm);
		// all keeps only VISIBLE views in tree order, so on this category's form index 0 is the
		// description and 1 the second text field, as the checks in My area later show.
		List<EditText> edits = all(form, EditText.class);
		edits.get(0).setText("Burnt out car on the verge");
		edits.get(1).setText("AB12 CDE");
		List<Spinner> spinners = all(form, Spinner.class);
		// Spinner position 2 is the choice shown later as Red.
		spinners.get(0).setSelection(2);
		find(form, CheckBox.class).performClick();
		findText(form, activity.getString(R.string.r_submit)).performClick();
		// Sending has finished once the or_report_created toast appears; the activity finishes
		// itself after it.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.or_report_created), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		MyAreaActivity myArea = start(MyAreaActivity.class);
		ListView list = myArea.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Around this fix My area lists only the report just sent, named by its geocoded address.
		assertEquals(Collections.singletonList("1 Commercial Street, Newport"), places(list));
		list.performItemClick(null, 0, 0);
		idle();
		View display = top(myArea).getView();
		assertNotNull(findText(display, "Abandoned Vehicle"));
		assertNotNull(findText(display, "Burnt out car on the verge"));
		assertNotNull(findText(display, "AB12 CDE"));
		assertNotNull(findText(display, "Red"));
	}

	@Test
	public void doneWithoutAPinAndAnEmptyCommentGiveTheirAlerts() {
		// No fix yet: the user places the pin by tapping the map.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled but no last-known location is given, so the pin must be placed by hand.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		OutsideReports activity = start(OutsideReports.class);
		ListView categories = find(activity.getWindow().getDecorView(), ListView.class);
		waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 8);
		// Row 7 is the last of the eight categories.
		categories.performItemClick(null, 7, 7);
		idle();

		// Through the window, as a finger would: the map and Done must both be on the screen.
		tapOnScreen(activity, activity.findViewById(R.id.doneButton));
		assertEquals(activity.getString(R.string.location_needed_to_proceed), alertMessage());
		shownAlert().dismiss();

		// A tap on the middle of the map places the pin; Done then opens the form, and submitting
		// it empty gives or_details_required.
		tapOnScreen(activity, mapView(activity));
		idle();
		tapOnScreen(activity, activity.findViewById(R.id.doneButton));
		idle();
		View form = top(activity).getView();
		findText(form, activity.getString(R.string.r_submit)).performClick();
		assertEquals(activity.getString(R.string.or_details_required), alertMessage());
	}

	private static void idle() {
		// Runs only the main-looper tasks that are due now; tasks delayed into the future stay
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits past any progress dialog for the alert with the message. */
	private static void assertAlert(String message) {
		waitUntil(() -> message.equals(alertMessage()));
	}

	private static void giveLastKnownLocation(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static List<String> places(ListView list) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads each row's location name straight from the adapter's OutsideReport items, in
			// adapter order.
			result.add(((OutsideReport) list.getAdapter().getItem(i)).getLocationName());
		}
		return result;
	}

	private static Fragment top(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(SingleFragmentActivity.MAIN_VIEW_ID);
	}

	private static MapView mapView(FragmentActivity activity) {
		// The MapView is taken to be the first child of mapContainer.
		return (MapView) ((ViewGroup) activity.findViewById(R.id.mapContainer)).getChildAt(0);
	}

	private static GoogleMap map(FragmentActivity activity) {
		GoogleMap[] map = new GoogleMap[1];
		// The map comes through a callback; idle runs it and the one-element array carries the map
		// out of the lambda. If the callback has not run by then, null is returned.
		mapView(activity).getMapAsync(m -> map[0] = m);
		idle();
		return map[0];
	}

	/** A finger down and up at the point. */
	private static void tap(View view, Point p) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0);
		// Both events share one down time; the up is stamped 50 ms later.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	/** A tap dispatched to the window at the middle of the view, which must lie on the screen. */
	private static void tapOnScreen(FragmentActivity activity, View view) {
		View window = activity.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// getLocationInWindow gives the top-left in window coordinates, plus half the size gives
		// the centre: a view at (0, 700) sized 480 by 100 is tapped at (240, 750). The assert
		// fails if that point lies below the window's bottom edge.
		Point middle = new Point(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		assertTrue("off the screen", middle.y < window.getHeight());
		tap(window, middle);
	}

	private static <V extends View> List<V> all(View root, Class<V> type) {
		List<V> result = new ArrayList<V>();
		// Depth first, parent before children; only VISIBLE views of the type are kept, but the
		// children of a hidden group are still visited.
		if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
			result.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				result.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return result;
	}
}
