/*
 * Boots the app from the launcher intent with every permission the manifest requests already
 * granted, waits until registration has stored a GUID, then draws the splash window's decor view
 * into a bitmap and saves it as a PNG under the working directory.
 */
package uk.gov.pelvalin.hfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uk.gov.pelvalin.hfa.activities.SplashActivity;

/**
 * Starts the app as Android's launcher would, against the stand-in web services, and writes a
 * picture of its window to target/splash.png. Run by the README's start command; not part of the
 * test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestCase {

	@Test
	public void launch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// Every permission listed in the manifest, read here with GET_PERMISSIONS, is granted, so
		// the run behaves as on a device where the user allowed them all.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity splash = start(SplashActivity.class, intent);
		waitUntil(() -> App.getSettings().guid() != null);
		System.out.println("Registered with GUID " + App.getSettings().guid());

		View window = splash.getWindow().getDecorView();
		// NATIVE graphics mode is what makes draw put real pixels into this bitmap; the size comes
		// from the already laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/splash.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + png.getAbsolutePath());
	}
}
