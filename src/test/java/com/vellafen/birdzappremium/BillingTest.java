/*
 * Tests the purchase flow on a started game: a paid unlock, a paid battery pack, unpaid answers, a
 * second request while one is pending, the restore on the first frame, the ten-minute timeout for
 * an unanswered pack, and a game with m_bIsBuildNook set. Each test gets a fresh game from
 * Game.running, which clears the billing statics an earlier test left behind.
 */
package com.vellafen.birdzappremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlelor.iap.IAPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private final main game = Game.running();
	private final mainRenderer renderer = Game.renderer(game);

	@Test
	public void paidUnlockGivesTheFullVersion()
	{
		Game.frame(game);
		assertEquals(0, renderer.getFremium());
		assertEquals(0, renderer.isPurchased());
		// Marks product 450 as paid, so the answer to the next purchase is paid.
		IAPManager.payForTest(450);
		renderer.startBilling(450);
		// idle delivers the store's answer on the main thread, and the following frame applies the
		// unlock.
		Game.idle();
		Game.frame(game);
		assertEquals(1, renderer.getFremium());
		assertEquals(1, renderer.isPurchased());
		assertEquals(-1, mainRenderer.pendingRequestID);
		assertTrue(Game.log("NMALib").contains("setLocalInterstitialsEnabled false\n"));
		assertEquals("\n", Game.engine("nativeRefreshMainMenu"));
		renderer.launchInterstitial("game_resume");
		assertTrue(Game.log("NMALib").endsWith("launchInterstitial game_resume_paid\n"));
		assertEquals("product 450 paid\n", renderer.getBillingLog());
	}

	@Test
	public void paidBatteryPackIsAddedOnce()
	{
		IAPManager.payForTest(5);
		renderer.startBilling(5);
		assertEquals(5, mainRenderer.pendingRequestID);
		Game.idle();
		Game.frame(game);
		assertEquals("5\n", Game.engine("nativeAddBatteries"));
		assertEquals(-1, mainRenderer.pendingRequestID);
		assertEquals(0, renderer.getFremium());
	}

	@Test
	public void unpaidGrantsNothing()
	{
		renderer.startBilling(450);
		Game.idle();
		renderer.startBilling(5);
		Game.idle();
		// 600001 ms is one millisecond past ten minutes. Both answers already came back unpaid, so
		// crossing the timeout must still add no batteries.
		mainRenderer.pendingRequestTime -= 600001;
		Game.frame(game);
		assertEquals(-1, mainRenderer.pendingRequestID);
		assertEquals("", Game.engine("nativeAddBatteries"));
		assertEquals(0, renderer.getFremium());
		assertEquals(0, renderer.isPurchased());
	}

	@Test
	public void requestWhilePendingIsRefused()
	{
		renderer.startBilling(5);
		renderer.startBilling(7);
		Game.idle();
		assertEquals("Please wait for the last transaction to finish", ShadowToast.getTextOfLatestToast());
		// The log holds one line per IAPManager call, so splitting on purchase gives one more
		// piece than there are calls: one call yields two pieces.
		assertEquals(1, Game.log("IAPManager").split("purchase").length - 1);
	}

	@Test
	public void firstFrameRestoresAnOwnedUnlockOnce()
	{
		IAPManager.payForTest(450);
		Game.frame(game);
		Game.frame(game);
		Game.frame(game);
		assertEquals(1, renderer.getFremium());
		assertEquals(1, renderer.isPurchased());
		assertEquals(1, Game.log("IAPManager").split("restore").length - 1);
	}

	@Test
	public void packWhoseAnswerNeverCameIsAddedAfterTenMinutes()
	{
		renderer.startBilling(5);
		// Game.idle is not run, so the answer is not delivered and the first frame leaves the pack
		// pending.
		renderer.onDrawFrame(null);
		assertEquals("", Game.engine("nativeAddBatteries"));
		mainRenderer.pendingRequestTime -= 600001;
		renderer.onDrawFrame(null);
		assertEquals("5\n", Game.engine("nativeAddBatteries"));
		assertEquals(-1, mainRenderer.pendingRequestID);
	}

	@Test
	public void nookBuildHasNoBillingAndTheFullVersion()
	{
		// m_bIsBuildNook is set after start, so startBilling makes no IAPManager call and the
		// frame grants the full version.
		game.m_bIsBuildNook = true;
		renderer.startBilling(5);
		Game.frame(game);
		assertEquals("", Game.log("IAPManager"));
		assertEquals(1, renderer.getFremium());
		assertEquals(1, renderer.isPurchased());
	}
}
