/*
 * Runs the whole app in one Robolectric test. launch() starts RomDbServer, points the stored
 * server URL at it and sets the Build fields the app reports. It then builds MainActivity from the
 * launcher intent and fires the boot receiver. It runs the service that the receiver started, then
 * polls the check-in status until it leaves pending. After that it reads the ViewPager and draws
 * the window into a PNG. text and printTexts only turn views into printed lines.
 */
package com.solmeno.romdb.devtool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.solmeno.romdb.devtool.receivers.OnBootReceiver;

import romdb.RomDbServer;
import unnamed.CheckInPrefs;

/**
 * Starts the app as a user opens it, with Robolectric as its host: the ROM-database stand-in runs on
 * 127.0.0.1, the app's server setting points at it, the launcher intent opens MainActivity and the
 * check-in runs as the boot broadcast would start it. Prints the status line, the page titles and
 * the text of the page shown, and writes target/screenshot.png. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * No assertion is made: the test passes when no step throws, even if the check-in is still
	 * pending when the 30-second wait ends.
	 */
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RomDbServer server = new RomDbServer();
		server.start();
		try {
			// Stored before anything starts, so every later read of the server setting sees the
			// local server.
			CheckInPrefs.putString(app, CheckInPrefs.KEY_SERVER_URL, server.checkInUrl());
			// Build fields are static finals, so they are set reflectively; DISPLAY takes the
			// system property romdb.ddName when given, else DevROM-1.0.
			ReflectionHelpers.setStaticField(Build.class, "DEVICE", "robolectric");
			ReflectionHelpers.setStaticField(Build.class, "DISPLAY", System.getProperty("romdb.ddName", "DevROM-1.0"));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// setup() takes the activity through create, start, resume and visible, as a real
			// launch would.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			System.out.println("Before check-in: " + text(activity.findViewById(R.id.ROMdBStatus)));

			// The check-in starts as the boot broadcast starts it when the device is online.
			new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
			// Robolectric only records a startService call; getNextStartedService takes the intent
			// the receiver started, and the service is built from it and given flags 0 and start
			// id 1.
			Robolectric.buildService(CheckInService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			long deadline = System.currentTimeMillis() + 30000;
			// Each round idles the main looper so posted results run, then sleeps 100 ms so the
			// background work can advance; the loop ends at the first status other than pending or
			// after 30000 ms, about 300 rounds.
			while (CheckInPrefs.getStatus(app) == CheckInPrefs.STATUS_PENDING && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			// One more idle applies any UI updates posted together with the final status change.
			shadowOf(Looper.getMainLooper()).idle();

			ViewPager pager = MainActivity.getViewPager(activity);
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				// Titles are joined with " | " and nothing goes before the first, e.g. "A | B |
				// C".
				titles.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
			}
			System.out.println(text(activity.findViewById(R.id.ROMdBStatus)));
			System.out.println("Pages: " + titles);
			System.out.println("Page shown: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
			// The page is looked up by a tag equal to its Integer position; if no view has that
			// tag the result is null and printTexts prints nothing.
			printTexts(pager.findViewWithTag(Integer.valueOf(pager.getCurrentItem())));

			View root = activity.getWindow().getDecorView();
			// Measuring and laying out at exactly 480x800 makes the drawn view fill the bitmap
			// created below.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// Under GraphicsMode NATIVE this draw produces real pixels in the bitmap.
			root.draw(new Canvas(bitmap));
			File png = new File("target/screenshot.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			// The server is stopped in finally, so a failed step does not leave it running.
			server.stop();
		}
	}

	/**
	 * Throws if the view is null or is not a TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void printTexts(View view) {
		// A TextView is printed only when it is itself VISIBLE and its text is not empty; the
		// visibility of its parents is not checked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + text(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
