package com.vellafen.birdzappremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.licensing.ValidationException;
import com.bn.nook.AuthorizationCheckReceiver;
import com.vellafen.birdzapfreemium.R;
import com.vellafen.birdzappremium.drm.AppConfig;
import com.vellafen.birdzappremium.drm.BNLicense;
import com.vellafen.birdzappremium.drm.CustomObfuscator;
import com.vellafen.birdzappremium.drm.DRMLicensing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrmTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("BN_DRM", 0);

	@Before
	public void enableDrm()
	{
		// ENABLE_DRM is static, and when it is false DRMLicensing starts the game at once. Each
		// test therefore sets it here, and disableDrm clears it for other test classes.
		AppConfig.ENABLE_DRM = true;
		// isRetrying is a static of BNLicense, so it is reset here instead of being carried over
		// from an earlier test.
		Game.setStatic(BNLicense.class, "isRetrying", false);
	}

	@After
	public void disableDrm()
	{
		AppConfig.ENABLE_DRM = false;
		CustomObfuscator.androidId = null;
	}

	private DRMLicensing launch()
	{
		return Robolectric.buildActivity(DRMLicensing.class).setup().get();
	}

	/** Starts the screen with the authorization stand-in installed and waits out BNLicense's decision. */
	private DRMLicensing decided() throws InterruptedException
	{
		AuthorizationCheckReceiver service = new AuthorizationCheckReceiver();
		// The receiver listens for the REQUEST action that BNLicense broadcasts, so the check gets
		// an answer. It is unregistered once the decision is in.
		app.registerReceiver(service, new IntentFilter(AuthorizationCheckReceiver.REQUEST));
		DRMLicensing screen = launch();
		Game.idle();
		// A name-prefix match also catches BNLicense's inner and anonymous thread classes, whose
		// names start with BNLicense$.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(BNLicense.class.getName()))
				thread.join(); // BNLicense's four seconds before it decides
		// allowApp posts its start through runOnUiThread, so the main looper must run again after
		// the thread ends.
		Game.idle();
		app.unregisterReceiver(service);
		return screen;
	}

	private String graceRuns() throws ValidationException
	{
		return DRMLicensing.obfuscator.unobfuscate(prefs.getString("GraceRunOne", ""));
	}

	private static String text(DRMLicensing screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartValidatesAndSendsTheCheck() throws Exception
	{
		DRMLicensing screen = launch();
		assertEquals(app.getString(R.string.drm_validating), text(screen, R.id.drm_menu_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
		assertEquals(AuthorizationCheckReceiver.REQUEST, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("6", graceRuns());
	}

	@Test
	public void refusedWhileOnlineShowsTheErrorThenRetryAndExit() throws Exception
	{
		DRMLicensing screen = decided();
		assertEquals(app.getString(R.string.bn_drm_error), text(screen, R.id.drm_menu_text));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// A launch after a refusal shows the error layout. Retry starts DRMLicensing afresh and
		// finishes this screen, while exit only finishes it.
		DRMLicensing retry = launch();
		assertNotNull(retry.findViewById(R.id.bn_error));
		retry.findViewById(R.id.retry_button).performClick();
		assertEquals(DRMLicensing.class.getName(), shadowOf(retry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(retry.isFinishing());

		decided();
		DRMLicensing exit = launch();
		exit.findViewById(R.id.exit_button).performClick();
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void refusedWhileOfflineUsesAGraceRunOrAsksToRetry() throws Exception
	{
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Game.setNetwork(net, ConnectivityManager.TYPE_MOBILE, false);
		// With mobile and wifi both disconnected, the refusal counts as offline: it spends one
		// grace run, 6 to 5, and still starts main.
		Game.setNetwork(net, ConnectivityManager.TYPE_WIFI, false);
		DRMLicensing screen = decided();
		assertEquals(main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5", graceRuns());

		BNLicense.m_nGraceRuns = 0;
		// Persisting zero grace runs leaves nothing to spend, so the next offline refusal starts
		// nothing and a later launch asks to retry.
		BNLicense.savePrefs(app);
		screen = decided();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNotNull(launch().findViewById(R.id.retry_text));
	}

	@Test
	public void tamperedGraceRunsAreReset() throws Exception
	{
		// A stored value that does not validate is replaced by the full count of 6 on the next
		// launch.
		prefs.edit().putString("GraceRunOne", "1\0\0\0\0;0").commit();
		launch();
		assertEquals(6, BNLicense.m_nGraceRuns);
		assertEquals("6", graceRuns());
	}

	@Test
	public void obfuscatorRules() throws Exception
	{
		CustomObfuscator obfuscator = new CustomObfuscator();
		assertEquals(5, CustomObfuscator.unobfuscateType2(CustomObfuscator.obfuscateType2("abc", 5, 3), "ABC"));
		// The type-2 check accepts a key that differs only in letter case, and returns -1001 for a
		// different key.
		assertEquals(-1001, CustomObfuscator.unobfuscateType2(CustomObfuscator.obfuscateType2("abc", 5, 3), "abd"));

		CustomObfuscator.androidId = "a1b2c3";
		String stored = obfuscator.obfuscate("12");
		assertFalse(stored.startsWith("12"));
		assertEquals("12", obfuscator.unobfuscate(stored));
		// Both malformed forms must throw ValidationException: the part before the first ; with ;0
		// added, and the whole stored value with ;0 appended.
		for (String bad : new String[] {stored.substring(0, stored.indexOf(';')) + ";0", stored + ";0"}) {
			try {
				obfuscator.unobfuscate(bad);
				fail(bad);
			} catch (ValidationException expected) {
			}
		}
	}
}
