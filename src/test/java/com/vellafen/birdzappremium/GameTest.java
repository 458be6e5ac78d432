/*
 * Tests main and mainRenderer as the engine's host: lifecycle signals, surface and frame calls,
 * input, sounds, ads and store links, device queries, APK reading, the version report and the
 * start-time analytics checks. Engine calls are read back with Game.engine at one line per call,
 * so "\n" means one call without arguments. The input and sound commands here take effect only on
 * the next frame.
 */
package com.vellafen.birdzappremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.vellafen.birdzapfreemium.R;
import com.vellafen.birdzappremium.drm.AppConfig;
import com.zenlelor.ads.NMALib;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	@Test
	public void resumeAndPauseNeedBothSignals()
	{
		main game = Game.running();
		mainRenderer renderer = Game.renderer(game);
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(renderer));
		assertEquals("", Game.engine("nativeResume")); // resumed before the engine ran
		assertFalse(Game.log("NMALib").contains("launchInterstitial"));

		// Pausing needs both onPause and the loss of window focus. Only then is the engine paused
		// and the sensor listener unregistered.
		Game.controller.pause();
		assertEquals("", Game.engine("nativePause"));
		Game.controller.windowFocusChanged(false);
		assertEquals("\n", Game.engine("nativePause"));
		assertFalse(shadowOf(sensors).hasListener(renderer));

		// Focus alone does not resume either. onResume completes the pair, registers the listener
		// again and launches the game_resume interstitial.
		Game.controller.windowFocusChanged(true);
		assertEquals("", Game.engine("nativeResume"));
		Game.controller.resume();
		assertEquals("\n", Game.engine("nativeResume"));
		assertTrue(shadowOf(sensors).hasListener(renderer));
		assertTrue(Game.log("NMALib").endsWith("launchInterstitial game_resume\n"));

		// This chain adds two nativePause calls to the one logged above, three in all.
		Game.controller.pause().windowFocusChanged(false).stop();
		assertEquals("\n\n\n", Game.engine("nativePause"));
	}

	@Test
	public void destroyReleasesSoundStopsTheEngineAndEndsTheProcess()
	{
		mainRenderer renderer = Game.renderer(Game.running());
		renderer.loadSounds();
		// The security manager turns System.exit into an exception that carries the status, so
		// appDestroy's exit code can be checked without ending the test JVM. checkPermission is
		// emptied so no other check fails, and the finally block removes the manager again.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			renderer.appDestroy(true);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Before exiting, appDestroy has cleared the sound pool, marked the engine as not running
		// and called nativeDestroy once.
		assertNull(mainRenderer.soundPool);
		assertFalse(renderer.m_bNativeRunning);
		assertEquals("\n", Game.engine("nativeDestroy"));
	}

	@Test
	public void surfaceCallsAndFramesDriveTheEngine()
	{
		main game = Game.start(new Intent());
		mainRenderer renderer = Game.renderer(game);
		// A resize before the surface exists is not passed on. After onSurfaceCreated it is passed
		// on as width and height.
		renderer.onSurfaceChanged(null, 480, 800);
		assertEquals("", Game.engine("nativeResize"));
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		assertEquals("480 800\n", Game.engine("nativeResize"));

		renderer.onSurfaceCreated(null, null); // the GL context was lost and made again
		String files = game.getFilesDir().getAbsolutePath();
		// Across both surface creations, nativeInit and nativeStoreFilePaths run once each, and
		// the textures are removed and reloaded once.
		assertEquals(1, Game.engine("nativeInit").split("\n").length);
		assertEquals(files + "\n", Game.engine("nativeStoreFilePaths"));
		assertEquals("\n", Game.engine("nativeRemoveTextures"));
		assertEquals("\n", Game.engine("nativeReloadTextures"));

		Game.frame(game);
		assertEquals("\n", Game.engine("nativeRender"));
		// No sensor event has arrived yet, so the frame sends an accelerometer reading of 0 0 0.
		assertEquals("0 0 0\n", Game.engine("nativeUpdateAccelerometer"));
	}

	@Test
	public void touchesKeysAndAccelerometerReachTheEngine()
	{
		main game = Game.running();
		mainRenderer renderer = Game.renderer(game);
		game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		game.mGLView.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		game.mGLView.onTouchEvent(twoPointers(MotionEvent.ACTION_MOVE));
		game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 12, 22, 0));
		// The view queues touch events and sends them on the next frame.
		assertEquals("", Game.engine("nativeTouchEvent"));
		Game.frame(game);
		// Four events give five lines. Pointer id 0 appears as 1 and id 3 as 4. The pointer-down
		// event sends only the pointer that went down, the move sends both pointers, and cancel is
		// sent with action code 1.
		assertEquals("1 0 10 20\n4 0 30 40\n1 2 10 20\n4 2 30.5 40.5\n1 1 12 22\n", Game.engine("nativeTouchEvent"));

		renderer.m_bNativeRunning = false;
		game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		renderer.m_bNativeRunning = true;
		Game.frame(game);
		// A touch while m_bNativeRunning is false is dropped rather than queued, so the count
		// stays at five lines.
		assertEquals(5, Game.engine("nativeTouchEvent").split("\n").length);

		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// Back, menu and search are all consumed, but only back (4) and dpad left (21) reach
		// nativeKeyPressed. The back release reaches nativeKeyReleased.
		assertEquals("4\n21\n", Game.engine("nativeKeyPressed"));
		assertEquals("4\n", Game.engine("nativeKeyReleased"));

		int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
		for (int rotation : rotations) {
			shadowOf(renderer.d).setRotation(rotation);
			renderer.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] {1, 2, 3}).setTimestamp(0).build());
			Game.frame(game);
		}
		// The reading (1, 2, 3) is remapped by display rotation: 0 keeps it, 90 gives (-2, 1, 3),
		// 180 gives (-1, -2, 3) and 270 gives (2, -1, 3), with z staying 3.
		assertTrue(Game.engine("nativeUpdateAccelerometer").endsWith("1 2 3\n-2 1 3\n-1 -2 3\n2 -1 3\n"));
	}

	private static MotionEvent twoPointers(int action)
	{
		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords(), second = new MotionEvent.PointerCoords();
		first.x = 10; first.y = 20; second.x = 30.5f; second.y = 40.5f;
		return MotionEvent.obtain(0, 0, action, 2, new int[] {0, 3}, new MotionEvent.PointerCoords[] {first, second}, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void soundCommandsTakeEffectOnTheNextFrame()
	{
		main game = Game.running();
		mainRenderer renderer = Game.renderer(game);
		// Gives every data source default media info, so the shadowed MediaPlayer can prepare
		// music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		renderer.loadSounds();
		assertEquals(0, mainRenderer.loadedSounds[0]); // music is not loaded into the pool
		assertTrue(mainRenderer.loadedSounds[7] != 0);
		renderer.setPlaySound(7);
		// Sound 7 plays sfx_01 from the pool and sound 0 starts looping music, but neither happens
		// before the frame.
		renderer.setPlaySound(0);
		assertFalse(shadowOf(mainRenderer.soundPool).wasResourcePlayed(R.raw.sfx_01));
		Game.frame(game);
		assertTrue(shadowOf(mainRenderer.soundPool).wasResourcePlayed(R.raw.sfx_01));
		MediaPlayer first = mainRenderer.musicPlayer;
		assertTrue(first.isPlaying() && first.isLooping());

		// Starting another music index ends the previous player.
		renderer.setPlaySound(1);
		Game.frame(game);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(mainRenderer.musicPlayer.isPlaying());
		renderer.setPauseSound(1);
		Game.frame(game);
		assertFalse(mainRenderer.musicPlayer.isPlaying());

		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// While the ringer is silent, resuming all sounds leaves music paused, but resuming sound
		// 1 on its own plays it.
		renderer.setResumeAllSounds();
		Game.frame(game);
		assertFalse(mainRenderer.musicPlayer.isPlaying());
		renderer.setResumeSound(1);
		Game.frame(game);
		assertTrue(mainRenderer.musicPlayer.isPlaying());

		game.m_bIsBuildNook = true; // a silent Nook plays nothing
		renderer.setPlaySound(8);
		Game.frame(game);
		assertFalse(shadowOf(mainRenderer.soundPool).wasResourcePlayed(R.raw.sfx_02));
		// Stopping all sounds leaves musicPlayer null.
		renderer.setStopAllSounds();
		Game.frame(game);
		assertNull(mainRenderer.musicPlayer);
	}

	@Test
	public void adsAndStoreLinks()
	{
		main game = Game.running();
		mainRenderer renderer = Game.renderer(game);
		renderer.launchInterstitial("level_end");
		renderer.setNamcoBarVisible(true); // only a Samsung build shows the bar
		// Before the store type changes, rate-me is offered (1) and the bar call is not logged.
		// After the change, rate-me is 0 and setBannersVisible false is logged right after the
		// interstitial.
		assertEquals(1, renderer.shouldShowRateMe());
		Game.setStatic(main.class, "s_StoreType", NMALib.Store.SAMSUNG);
		renderer.setNamcoBarVisible(false);
		assertEquals(0, renderer.shouldShowRateMe());
		assertTrue(Game.log("NMALib").endsWith("launchInterstitial level_end\nsetBannersVisible false\n"));

		// Index 0 searches the store by publisher, 1 searches by a package name, and 2 starts
		// nothing.
		renderer.goToMarketPlace(0);
		assertEquals("market://search?q=pub:\"Example Publisher\"", shadowOf(game).getNextStartedActivity().getDataString());
		renderer.goToMarketPlace(1);
		assertEquals("market://search?q=pname:namco.birdzapper", shadowOf(game).getNextStartedActivity().getDataString());
		renderer.goToMarketPlace(2);
		assertNull(shadowOf(game).getNextStartedActivity());
		// openURLInBrowser starts an ACTION_VIEW intent with the given URL.
		renderer.openURLInBrowser("http://localhost/help");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/help", browser.getDataString());
	}

	@Test
	public void deviceAndAppInfo()
	{
		main game = Game.running();
		mainRenderer renderer = Game.renderer(game);
		ConnectivityManager net = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		Game.setNetwork(net, ConnectivityManager.TYPE_WIFI, true);
		Game.setNetwork(net, ConnectivityManager.TYPE_MOBILE, false);
		renderer.connectivityStatus();
		Game.setNetwork(net, ConnectivityManager.TYPE_MOBILE, true);
		renderer.connectivityStatus();
		Game.setNetwork(net, ConnectivityManager.TYPE_WIFI, false);
		Game.setNetwork(net, ConnectivityManager.TYPE_MOBILE, false);
		renderer.connectivityStatus();
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Game.setNetwork(net, ConnectivityManager.TYPE_MOBILE, true);
		renderer.connectivityStatus();
		// Expected codes: wifi connected gives 2, only mobile connected gives 1, neither gives 0,
		// and no wifi info at all with mobile connected gives 1.
		assertTrue(Game.engine("nativeSetConnectivityStatus").endsWith("2\n1\n0\n1\n"));

		assertEquals("1.2.0", renderer.getVersion());
		// Game.start leaves ENABLE_DRM false, so this game reports 0.
		assertEquals(0, renderer.isDRMBuild());
		renderer.vibrate(50);
		assertEquals(50, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Vibrate mode counts as silent just as silent mode does. Only normal mode does not.
		assertTrue(game.isSilent());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(game.isSilent());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(game.isSilent());

		assertEquals(R.raw.m_intro, main.getIdentifier("m_intro", "raw"));
		assertEquals(0, main.getIdentifier("no_such_sound", "raw"));
		Game.setStatic(main.class, "instance", null);
		// A known raw name gives its resource id, an unknown one gives 0, and -1 comes back when
		// no main instance is set.
		assertEquals(-1, main.getIdentifier("m_intro", "raw"));
	}

	@Test
	public void apkEntriesReachTheEngine() throws Exception
	{
		main game = Game.start(new Intent());
		mainRenderer renderer = Game.renderer(game);
		// Before onSurfaceCreated no archive is open: zero entries, an empty name, size -1 and
		// null bytes.
		assertEquals(0, renderer.zip_getNumOfEntries());
		assertEquals("", renderer.zip_getEntryName(0));
		assertEquals(-1, renderer.zip_getFileSize(0));
		assertNull(renderer.zip_getFileBytes(0));

		// Creating the surface opens the app's own APK from sourceDir, and its entry count must
		// match.
		renderer.onSurfaceCreated(null, null);
		assertEquals(new java.util.zip.ZipFile(game.getApplicationInfo().sourceDir).size(), renderer.zip_getNumOfEntries());
		int index = 0;
		while (!renderer.zip_getEntryName(index).equals("m_intro.wav"))
			index++;
		// m_intro.wav is stored at the archive root, and its bytes must equal the file under
		// res/raw.
		byte[] sound = Files.readAllBytes(Paths.get("src/main/res/raw/m_intro.wav"));
		assertEquals(sound.length, renderer.zip_getFileSize(index));
		assertArrayEquals(sound, renderer.zip_getFileBytes(index));
	}

	@Test
	public void versionIsReportedOncePerVersionCodeWithANetwork()
	{
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = net.getActiveNetworkInfo();
		// With no active network and both types disconnected, start reports nothing. Once the
		// network returns, the next start sends the Version event and the start after that sends
		// nothing, because that version code was already reported.
		shadowOf(net).setActiveNetworkInfo(null);
		Game.setNetwork(net, ConnectivityManager.TYPE_WIFI, false);
		Game.setNetwork(net, ConnectivityManager.TYPE_MOBILE, false);
		Game.start(new Intent());
		assertEquals("", Game.log("FlurryAgent"));
		shadowOf(net).setActiveNetworkInfo(active);
		Game.start(new Intent());
		String report = Game.log("FlurryAgent");
		assertTrue(report.startsWith("Version {") && report.contains("VersionCode=Version Code 12GooglePlay"));
		assertTrue(report.contains("VersionName=Version Name 1.2.0GooglePlay") && report.contains("Store=GooglePlay"));
		Game.start(new Intent());
		assertEquals("", Game.log("FlurryAgent"));
	}

	@Test
	public void flurryChecksRunOnStart()
	{
		main game = Game.running();
		AppConfig.FLURRY_ENABLED = true;
		ShadowLog.clear();
		Game.controller.stop().start();
		String events = Game.log("FlurryAgent");
		// With FLURRY_ENABLED on, a restart logs device stats first and the launch event last. No
		// drm_check events appear while the checked package is absent.
		assertTrue(events.startsWith("device_stats_device") && events.endsWith("app_launched_version_2 {launched=in_app}\n"));
		assertFalse(events.contains("drm_check"));

		// Installs the checked package with an app-private path and one signature.
		PackageInfo checked = new PackageInfo();
		checked.packageName = "namco.pacman.ce";
		checked.applicationInfo = new ApplicationInfo();
		checked.applicationInfo.packageName = checked.packageName;
		checked.applicationInfo.sourceDir = "/data/app-private/namco.pacman.ce-1.apk";
		checked.signatures = new Signature[] {new Signature("0102")};
		shadowOf(game.getPackageManager()).installPackage(checked);
		// The expected signature value is the CRC32 of the bytes of the signature's text form,
		// 0102.
		CRC32 crc = new CRC32();
		crc.update("0102".getBytes());
		Game.controller.stop().start();
		assertTrue(Game.log("FlurryAgent").contains("package_path_drm_check {PATH=valid}\nsignature_drm_check {SIGNATURE=" + crc.getValue() + "}"));
		// After moving to a plain data/app path, the same package is reported as PATH=invalid.
		checked.applicationInfo.sourceDir = "/data/app/namco.pacman.ce-1.apk";
		shadowOf(game.getPackageManager()).installPackage(checked);
		Game.controller.stop().start();
		assertTrue(Game.log("FlurryAgent").contains("package_path_drm_check {PATH=invalid}"));
	}
}
