/*
 * Gives the app's Robolectric tests a shared base: StandInServer is started once per test class,
 * and static helpers start activities, search view trees, read alerts and run loaders.
 * Asynchronous work is observed by polling through waitUntil, which idles the main looper between
 * checks, so every helper that waits depends on it. load hooks a listener onto a loader, starts it
 * and waits for either callback. register and registerAndChoose use load to put the settings in
 * the state the splash and association screens would leave.
 */
package uk.gov.pelvalin.hfa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

/**
 * Base of the app's tests: the stand-in web services run on this machine, and the app's
 * loaders run for real, so each test waits for the main looper to settle on what it expects.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	protected static void waitUntil(Callable<Boolean> condition) {
		// Ten seconds of wall-clock time. A condition that is already true returns after a single
		// idle, which is why callers pass () -> true just to drain the looper.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// Gives threads other than the main one time to post their results before the next
				// idle.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition or from the sleep is wrapped and thrown, so the test
			// fails at once instead of retrying.
			throw new RuntimeException(e);
		}
		fail("condition not met in time");
	}

	protected static <A extends Activity> A start(Class<A> activityClass, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent);
		// setup() takes the activity through create, start and resume; the idle then runs whatever
		// those steps posted.
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	protected static <A extends Activity> A start(Class<A> activityClass) {
		return start(activityClass, null);
	}

	/** Waits for an alert (not a progress dialog) and returns the message of the newest one shown. */
	protected static String alertMessage() {
		waitUntil(() -> shownAlert() != null);
		return shadowOf(shownAlert()).getMessage().toString();
	}

	/** The newest alert still showing, progress dialogs left aside, or null. */
	protected static AlertDialog shownAlert() {
		java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		// Walks the list from its end, so the last-listed matching dialog is the one returned.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			android.app.Dialog dialog = dialogs.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** The next activity the given one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Finds the first view showing the given text below the root. */
	protected static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Finds the first view of the given type below the root. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs one of the app's loaders to its end and returns its result, or throws its error. */
	protected static <D> D load(uk.gov.pelvalin.lib.app.Loader<D> loader) throws Exception {
		// Slot 0 holds the result and slot 1 the outcome, either TRUE on success or the exception,
		// so a null result still ends the wait.
		final Object[] outcome = new Object[2];
		loader.setListener(new uk.gov.pelvalin.lib.app.OnLoaderResultListener<D>() {
			@Override
			public void onLoaderResult(uk.gov.pelvalin.lib.app.Loader<D> l, D result) {
				outcome[0] = result;
				outcome[1] = Boolean.TRUE;
			}

			@Override
			public void onLoaderError(uk.gov.pelvalin.lib.app.Loader<D> l, Exception error) {
				outcome[1] = error;
			}
		});
		loader.start();
		// Only slot 1 is polled, so a loader that calls neither callback makes the wait fail after
		// ten seconds.
		waitUntil(() -> outcome[1] != null);
		if (outcome[1] instanceof Exception) {
			throw (Exception) outcome[1];
		}
		@SuppressWarnings("unchecked")
		D result = (D) outcome[0];
		return result;
	}

	/** Registers the device as the splash does. */
	protected static void register() throws Exception {
		// Stores the value the registration loader returns as the guid in the settings.
		App.getSettings().setGuid(load(uk.gov.pelvalin.hfa.service.WebService.registerDevice(
				App.getSettings().installationId())));
	}

	/** Registers the device and chooses the partner, as the splash and the association list do. */
	protected static void registerAndChoose(int partnerId) throws Exception {
		register();
		// Needs the registration first; the partner stored is whatever the association request
		// returns for that id.
		App.getSettings().setPartner(load(uk.gov.pelvalin.hfa.service.WebService.getAssociation(partnerId)));
	}
}
