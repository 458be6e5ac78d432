package com.vellafen.birdzappremium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.vellafen.birdzappremium.drm.AppConfig;
import com.zenlelor.ads.NMALib;
import com.zenlelor.iap.IAPManager;
import com.zenlelor.utils.DatabaseManager;

import java.lang.reflect.Field;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Does the host's part for tests: starts main as Android would and drives the GL thread's calls. */
class Game
{
	static ActivityController<main> controller;

	/** Clears what a previous test left in statics, then creates, starts, resumes and focuses main. */
	static main start(Intent intent)
	{
		setStatic(main.class, "instance", null);
		setStatic(main.class, "s_StoreType", NMALib.Store.NONE);
		DatabaseManager store = (DatabaseManager) getStatic(mainRenderer.class, "mDBmanager");
		if (store != null)
			store.close();
		setStatic(mainRenderer.class, "mDBmanager", null);
		((Set<?>) getStatic(IAPManager.class, "paidProducts")).clear();
		mainRenderer.shouldWriteFreemiumValue = -1;
		mainRenderer.pendingRequestID = -1;
		mainRenderer.lastPlayedMusic = -1;
		mainRenderer.musicPlayer = null;
		mainRenderer.soundPool = null;
		IAPManagerGame.m_bRestoreCalled = false;
		IAPManagerGame.IS_PURCHASED = false;
		AppConfig.FLURRY_ENABLED = false;
		AppConfig.ENABLE_DRM = false;
		main.LOG = "";
		System.getProperties().keySet().removeIf(key -> key.toString().startsWith("native"));
		ShadowLog.clear();
		controller = Robolectric.buildActivity(main.class, intent).setup().windowFocusChanged(true);
		return controller.get();
	}

	static main running()
	{
		return running(new Intent());
	}

	/** main started with that intent, with its surface created and sized by the GL thread. */
	static main running(Intent intent)
	{
		main game = start(intent);
		renderer(game).onSurfaceCreated(null, null);
		renderer(game).onSurfaceChanged(null, 480, 800);
		return game;
	}

	static mainRenderer renderer(main game)
	{
		return game.mGLView.mRenderer;
	}

	/** One frame on the GL thread, then what it posted to the main thread. */
	static void frame(main game)
	{
		renderer(game).onDrawFrame(null);
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached the engine stand-in's method, one line a call. */
	static String engine(String method)
	{
		return System.getProperty(method, "");
	}

	static String log(String tag)
	{
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			text.append(item.msg).append('\n');
		return text.toString();
	}

	static void setNetwork(ConnectivityManager net, int type, boolean connected)
	{
		shadowOf(net).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
	}

	static Object getStatic(Class<?> type, String name)
	{
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setStatic(Class<?> type, String name, Object value)
	{
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
