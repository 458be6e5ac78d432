/*
 * Drives a launch through the licensing launcher into the main activity, then reads back what the
 * engine's native entry points, the ad library and the billing library recorded. The prints show
 * every recorded call; the assertions check the launcher handed off and finished, the engine got
 * the APK path and files directory first, and ads and billing were set up.
 */
package com.vellafen.birdzappremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vellafen.birdzappremium.drm.DRMLicensing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android would: the launcher activity, then main with the intent it started,
 * then the GL thread's first calls. Prints what reached the engine, ad and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherStartsTheGame()
	{
		DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		Game.idle();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(main.class.getName(), started.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		main game = Game.running(started);
		Game.frame(game);

		for (String method : new String[] {"nativeInit", "nativeSetVersionName", "nativeResize", "nativeRender"}) {
			String calls = Game.engine(method);
			// Each recorded call ends in a newline, so counting newlines gives the number of
			// calls.
			System.out.println(method + " (calls: " + calls.replaceAll("[^\n]", "").length() + "): " + calls.trim());
		}
		System.out.print("ads:\n" + Game.log("NMALib") + "billing:\n" + Game.log("IAPManager"));

		String apk = game.getApplicationInfo().sourceDir;
		// nativeInit's arguments begin with the APK path, then the files directory, separated by
		// spaces.
		assertTrue(Game.engine("nativeInit").startsWith(apk + " " + game.getFilesDir().getAbsolutePath() + " "));
		assertEquals("1.2.0\n", Game.engine("nativeSetVersionName"));
		// A single empty line means nativeRender ran once with no recorded arguments.
		assertEquals("\n", Game.engine("nativeRender"));
		// Ads must be initialised before any other ad call, with the app id, the Google Play store
		// and a layout.
		assertTrue(Game.log("NMALib").startsWith("init 110049 GOOGLE_PLAY layout\n"));
		assertTrue(Game.log("IAPManager").contains("restore\n"));
	}
}
