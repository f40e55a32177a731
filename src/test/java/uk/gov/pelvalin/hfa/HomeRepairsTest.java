/*
 * Drives the home repairs screens of InsideReports against StandInServer, with the device
 * registered and partner 381 chosen before each test. Reports are set up through WebService
 * loaders, and the screens are then worked through the fragment on top of
 * SingleFragmentActivity.MAIN_VIEW_ID. open starts a fresh activity, pick and click find rows and
 * views by their text, and back returns, each idling the looper until the expected view exists.
 * The tests cover the report list and its icons, the category tree and form, reading, closing and
 * reopening, comments and photos, with Gallery serving the picture that a gallery pick reads.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import uk.gov.pelvalin.common.outsidereports.PhotoFragment;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.fragments.AddCommentForm;
import uk.gov.pelvalin.hfa.fragments.InsideReportForm;
import uk.gov.pelvalin.hfa.fragments.MyReport;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.ReportContentsRow;
import uk.gov.pelvalin.hfa.uibits.Row4;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.app.LoadImageActivity;
import uk.gov.pelvalin.lib.app.SingleFragmentActivity;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

/** Home repairs in InsideReports for partner 381, against the stand-in. */
public class HomeRepairsTest extends AppTestCase {

	private static final String ACK = "Thank you for your report. Our repairs team will contact you to arrange a visit";

	/**
	 * Replaced by every call to open(); top, view, text and click all act on the latest activity.
	 */
	private InsideReports activity;

	@Before
	public void registerAndChoose381() throws Exception {
		registerAndChoose(381);
	}

	@Test
	public void myReportsShowTheirStatusOrTheEmptyViewWithTheEmergencyWarning() throws Exception {
		open();
		assertNotNull(findText(view(), text(R.string.no_inside_reports)));
		assertNotNull(findText(view(), text(R.string.ir_add_report)));
		// The warning is a single text line, the string followed by a space and the number, and
		// tapping it starts a dial intent for that number.
		findText(view(), text(R.string.inside_reports_warning_381) + " 08000000381").performClick();
		Intent dial = nextStarted(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:08000000381", dial.getDataString());
		// A notification's report, while the list holds none, opens nothing.
		activity.onNewIntent(new Intent().putExtra(GCMReceiver.EXTRA_REPORT_ID, 1));
		// An always-true condition idles the looper once, so the new intent is handled before the
		// check.
		waitUntil(() -> true);
		assertFalse(top() instanceof MyReport);

		// Three reports are sent through the service rather than the form: the first is set FIXED,
		// the second is marked read and the third is left alone.
		int closed = report("Kitchen|Sink or taps", null).getReportId();
		int read = report("Bathroom|Toilet", null).getReportId();
		report("Electrics|Lights", null);
		load(WebService.updateReportStatus(closed, "FIXED"));
		load(WebService.markReportRead(read));
		// Opened again so the list reloads with the new statuses.
		open();
		assertEquals(R.drawable.icon_report_closed, icon("Kitchen|Sink or taps"));
		assertEquals(R.drawable.icon_report_read, icon("Bathroom|Toilet"));
		assertEquals(R.drawable.icon_report_unread, icon("Electrics|Lights"));
		// An unread report's title is shown in bold.
		assertEquals(Typeface.DEFAULT_BOLD, row("Electrics|Lights").getTextView().getTypeface());
		ListView list = find(view(), ListView.class);
		assertEquals(1, list.getFooterViewsCount());
		// Position 3 comes after the three reports, so it is the footer, which repeats the add
		// button and the warning.
		View footer = list.getAdapter().getView(3, null, list);
		assertNotNull(findText(footer, text(R.string.ir_add_report)));
		assertNotNull(findText(footer, text(R.string.inside_reports_warning_381) + " 08000000381"));
		// Keys move the selection down the reports but not onto the footer; enter opens the last report.
		list.requestFocus();
		// Five presses are more than the three report rows, so the selection must stop on the last
		// report for the enter key to open it.
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
			activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		waitUntil(() -> top() instanceof MyReport);
	}

	@Test
	public void aRepairIsReportedThroughTheCategoryTreeAndTheForm() throws Exception {
		open();
		click(text(R.string.ir_add_report));
		// This category answers with a warning alert instead of a subcategory, and the category
		// tree is held in App.getData once it has loaded.
		pick("Smell of gas");
		assertEquals("If you smell gas, leave your home and phone the gas emergency line at once.", alertMessage());
		dismissAlert();
		assertNotNull(App.getData().getInsideReportRootCategory());
		pick("Kitchen");
		pick("Electrics in the kitchen");
		assertTrue(position("Sockets or switches") >= 0);
		// Back leaves the kitchen electrics list for Kitchen's list, where Sink or taps is then
		// picked.
		back();
		pick("Sink or taps");
		assertTrue(top() instanceof InsideReportForm);

		click(text(R.string.ir_submit));
		// An empty form gives one alert that lists every missing field, one per line, in this
		// order.
		assertEquals(text(R.string.ir_details_required) + "\n" + text(R.string.ir_firstname_required) + "\n"
				+ text(R.string.ir_lastname_required) + "\n" + text(R.string.ir_address_required) + "\n"
				+ text(R.string.ir_postcode_required) + "\n" + text(R.string.ir_email_required) + "\n"
				+ text(R.string.ir_phone_required), alertMessage());
		dismissAlert();
		// Nine edits in screen order. The blank fifth value leaves a field that is not required
		// empty, and the phone number is last, at index 8.
		String[] values = {"Tap drips", "Ann", "Jones", "1 High Street", "", "Llandudno", "LL30 2AB",
				"ann@example.org", "01492 000000"};
		List<EditText> edits = all(view(), EditText.class);
		for (int i = 0; i < values.length; i++) {
			edits.get(i).setText(values[i]);
			// all but the phone number take text from the keyboard
			assertEquals(i < 8 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE,
					edits.get(i).getInputType() & InputType.TYPE_MASK_CLASS);
		}
		// each weekday row holds PM then AM; in only on Monday morning and Thursday afternoon
		List<ToggleButton> toggles = all(view(), ToggleButton.class);
		// With PM first in each row, index 1 is the first row's AM and index 6 the fourth row's
		// PM. Every other toggle is clicked, and the reply later names exactly those two times.
		for (int i = 0; i < toggles.size(); i++) {
			if (i != 1 && i != 6) {
				toggles.get(i).performClick();
			}
		}
		click(text(R.string.ir_submit));
		// A successful submit finishes the activity and shows the created toast.
		waitUntil(() -> activity.isFinishing());
		assertEquals(text(R.string.ir_report_created), ShadowToast.getTextOfLatestToast());
		// neither what was sent nor the device's credentials reach the device log
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			assertFalse(line.msg, line.msg.contains("ann@example.org") || line.msg.contains("Authorization"));
		}

		// The new report's page shows the acknowledgement followed by the chosen times.
		open();
		pick("Kitchen|Sink or taps");
		waitUntil(() -> position(ACK + " on Monday morning, Thursday afternoon.") >= 0);
		back();
		click(text(R.string.ir_add_report));
		pick("Something else");
		// The next form comes back with the details cleared and the contact fields kept, but the
		// blank field is gone: Llandudno moves up from index 5 to 4 and the blank follows it.
		String[] saved = {"", "Ann", "Jones", "1 High Street", "Llandudno", "", "LL30 2AB", "ann@example.org", "01492 000000"};
		edits = all(view(), EditText.class);
		for (int i = 0; i < saved.length; i++) {
			assertEquals(saved[i], edits.get(i).getText().toString());
		}
		edits.get(0).setText("The back door sticks");
		click(text(R.string.ir_submit));
		waitUntil(() -> activity.isFinishing());
		open();
		// The second report appears in the list under its category.
		assertTrue(position("Something else") >= 0);
	}

	@Test
	public void readingAReportMarksItReadAndItCanBeClosedAndReopened() throws Exception {
		File photo = new File(App.getApp().getCacheDir(), "tap.jpg");
		// A 200 by 100 JPEG in the cache directory goes with the first report.
		jpeg(photo, 200, 100, ExifInterface.ORIENTATION_NORMAL);
		int id = report("Kitchen|Sink or taps", photo.getPath()).getReportId();
		report("Bathroom|Toilet", null);
		open();
		pick("Kitchen|Sink or taps");
		waitUntil(() -> position(ACK + " on Monday morning.") >= 0);
		assertNotNull(findText(view(), "Tap drips"));
		// Opening the report marks it read on the server, which is polled until it agrees. The
		// local list and the unread count then follow, leaving one unread for the second report.
		waitUntil(() -> !serverReport(id).isUnreadComments());
		assertFalse(activity.getMyReports().findById(id).isUnreadComments());
		assertEquals(1, App.getSettings().getUnreadReportCount());
		// The thumbnail opens PhotoFragment with the server's photo URL as its url argument.
		find(view(), ReportContentsRow.class).getImageView().performClick();
		waitUntil(() -> top() instanceof PhotoFragment);
		assertEquals(serverReport(id).getPhotoUrl(), top().getArguments().getString("url"));
		back();

		// Closing sets the tenant status to FIXED and removes the add comment button. Reopening
		// sets it to OPEN and brings the button back, and the icon returns to read, not unread.
		click(text(R.string.ir_close));
		waitUntil(() -> "FIXED".equals(serverReport(id).getTenantStatus()));
		assertNull(findText(view(), text(R.string.add_comment)));
		back();
		assertEquals(R.drawable.icon_report_closed, icon("Kitchen|Sink or taps"));
		pick("Kitchen|Sink or taps");
		click(text(R.string.ir_reopen));
		waitUntil(() -> "OPEN".equals(serverReport(id).getTenantStatus()));
		assertNotNull(findText(view(), text(R.string.add_comment)));
		back();
		assertEquals(R.drawable.icon_report_read, icon("Kitchen|Sink or taps"));
	}

	@Test
	public void aCommentNeedsTextAndIsThenShownOnTheReport() throws Exception {
		report("Kitchen|Sink or taps", null);
		open();
		pick("Kitchen|Sink or taps");
		click(text(R.string.add_comment));
		// Submitting with no text gives an alert, and the form stays on top.
		click(text(R.string.mr_submit));
		assertEquals(text(R.string.mr_enter_text), alertMessage());
		dismissAlert();

		// Text with an apostrophe and non-ASCII letters, which must come back unchanged in the
		// report's list.
		find(view(), EditText.class).setText("Pryd fyddwch chi'n dod? Siân");
		click(text(R.string.mr_submit));
		waitUntil(() -> top() instanceof MyReport);
		assertEquals(text(R.string.mr_comment_added), ShadowToast.getTextOfLatestToast());
		waitUntil(() -> position("Pryd fyddwch chi'n dod? Siân") >= 0);
	}

	@Test
	public void aPhotoIsTakenOrChosenShownAsAThumbnailAndRemoved() throws Exception {
		report("Kitchen|Sink or taps", null);
		open();
		pick("Kitchen|Sink or taps");
		click(text(R.string.add_comment));
		assertTrue(top() instanceof AddCommentForm);
		Button take = (Button) findText(view(), text(R.string.r_take_photo));
		Button remove = (Button) findText(view(), text(R.string.r_remove_photo));

		// the camera writes where it is asked; its photo is turned by its EXIF orientation
		click(text(R.string.r_take_photo));
		Intent camera = nextStarted(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes the camera's picture at the path of the output URI.
		File image = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		image.getParentFile().mkdirs();
		// The file is 400 by 200 with ROTATE_90; the app rewrites it upright, so the file
		// afterwards measures 200x400.
		jpeg(image, 400, 200, ExifInterface.ORIENTATION_ROTATE_90);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> remove.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, take.getVisibility());
		assertEquals("200x400", size(image));
		Bitmap thumbnail = ((BitmapDrawable) remove.getCompoundDrawables()[0]).getBitmap();
		// The thumbnail is a fifth of each side: 200 / 5 = 40 and 400 / 5 = 80.
		assertEquals("40x80", thumbnail.getWidth() + "x" + thumbnail.getHeight());

		remove.performClick();
		assertEquals(View.VISIBLE, take.getVisibility());
		// Removing the photo deletes the file and shows the take button again.
		assertFalse(image.exists());

		// the gallery pick goes through LoadImageActivity, which hands back the picture's file
		click(text(R.string.r_load_photo));
		Intent load = nextStarted(activity);
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "garden.jpg");
		picture.getParentFile().mkdirs();
		jpeg(picture, 300, 600, ExifInterface.ORIENTATION_NORMAL);
		// Gallery is registered under the media authority, so the media store query for picture 7
		// returns this file's path.
		Robolectric.setupContentProvider(Gallery.class, "media").path = picture.getPath();
		LoadImageActivity chooser = start(LoadImageActivity.class, load);
		Intent pick = nextStarted(chooser);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertTrue(chooser.isFinishing());
		// The chooser's result is handed to InsideReports as if it had returned there; the picked
		// picture is written into the same image file, which now measures 300x600.
		shadowOf(activity).receiveResult(load, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitUntil(() -> remove.getVisibility() == View.VISIBLE);
		assertEquals("300x600", size(image));

		find(view(), EditText.class).setText("Here is the tap");
		click(text(R.string.mr_submit));
		waitUntil(() -> top() instanceof MyReport && position("Here is the tap") >= 0);
		ListView list = find(view(), ListView.class);
		View comment = list.getAdapter().getView(position("Here is the tap"), null, list);
		// The saved comment's row shows its image view because the comment carries a photo.
		assertEquals(View.VISIBLE, find(comment, AsyncImageView.class).getVisibility());
	}

	/** The device's media store, as far as a gallery pick reads it: one picture's file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test after the provider is created; query returns it for any URI or
		 * selection.
		 */
		String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor needs as many values in a row as the projection has columns, so only a
			// one-column projection can be served.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A report of a dripping tap sent by this device through the app's web service; in on Monday mornings. */
	private static InsideReport report(String category, String photo) throws Exception {
		// No UI is involved; the returned report carries the id the server gave it.
		return load(WebService.submitInsideReport(category, photo, "Tap drips", "Ann", "Jones",
				Arrays.asList("1 High Street"), "LL30 2AB", "ann@example.org", "01492 000000", Arrays.asList("mAM")));
	}

	private static InsideReport serverReport(int id) throws Exception {
		// Fetches the whole list on every call, so it can be polled inside waitUntil to watch the
		// server change.
		return load(WebService.myReports()).findById(id);
	}

	private void open() {
		activity = start(InsideReports.class);
		// The adapter is set once the reports have loaded.
		waitUntil(() -> find(view(), ListView.class).getAdapter() != null);
	}

	private Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(SingleFragmentActivity.MAIN_VIEW_ID);
	}

	private View view() {
		return top().getView();
	}

	private String text(int resId) {
		return activity.getString(resId);
	}

	private void click(String text) {
		// Waits for the view as well, since after a fragment change it may not exist yet; the
		// trailing idle runs whatever the click posted.
		waitUntil(() -> view() != null && findText(view(), text) != null);
		findText(view(), text).performClick();
		waitUntil(() -> true);
	}

	private void back() {
		activity.onBackPressed();
		waitUntil(() -> view() != null);
	}

	private static void dismissAlert() {
		// Closes the newest alert through its negative button, then idles so the dismissal is
		// handled.
		shownAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> true);
	}

	/** Taps the row of the list on screen that shows the text. */
	private void pick(String text) {
		waitUntil(() -> view() != null && position(text) >= 0);
		int position = position(text);
		// The same number is passed as both position and id.
		find(view(), ListView.class).performItemClick(null, position, position);
		waitUntil(() -> true);
	}

	private int position(String text) {
		ListView list = find(view(), ListView.class);
		// Checks each row by building it from the adapter, so rows off screen and footer rows
		// count too. Returns -1 when the list or its adapter is missing or when no row has the
		// text.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (findText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	private Row4 row(String title) {
		waitUntil(() -> position(title) >= 0);
		ListView list = find(view(), ListView.class);
		// A fresh row view from the adapter, cast to Row4 so its text and image views can be read.
		return (Row4) list.getAdapter().getView(position(title), null, list);
	}

	private int icon(String title) {
		// Compares by the resource id the drawable was made from, which the shadow records.
		return shadowOf(row(title).getImageView().getDrawable()).getCreatedFromResId();
	}

	private static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first, and a matching view is not searched further, so views nested inside a match
		// are left out.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** A JPEG as a camera writes it, with its EXIF orientation. */
	private static void jpeg(File file, int width, int height, int orientation) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A plain bitmap compressed at quality 90; only the orientation tag is added
			// afterwards.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	private static String size(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the header, giving the stored width and height without decoding the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options.outWidth + "x" + options.outHeight;
	}
}
