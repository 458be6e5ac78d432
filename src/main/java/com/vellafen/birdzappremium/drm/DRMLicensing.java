package com.vellafen.birdzappremium.drm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.licensing.Obfuscator;
import com.flurry.android.FlurryAgent;
import com.vellafen.birdzappremium.main;

import java.util.HashMap;

/**
 * The launcher activity. Without DRM it starts the game at once; with it, BNLicense draws on this
 * activity and decides whether the game may start.
 */
public class DRMLicensing extends Activity
{
	public static final String DRM_VALIDATION_EVENT = "DRM_VALIDATION_";
	public static final String DRM_STR = "DRM";
	private static final String NO_CONNECTION = "No network connection";

	public static Obfuscator obfuscator = new CustomObfuscator();

	private BaseDRM drm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!AppConfig.ENABLE_DRM)
		{
			allowApp();
			return;
		}
		drm = new BNLicense();
		drm.onCreate(this);
	}

	public static void flurryHelper(String event, String key, String value)
	{
		if (AppConfig.FLURRY_ENABLED)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key, value);
			FlurryAgent.logEvent(event, map);
		}
	}

	/** Called from BNLicense's background thread as well as the UI thread. */
	public void allowApp()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(DRMLicensing.this, main.class));
				finish();
			}
		});
	}

	public void dontAllowApp()
	{
		drm.handleNoLicense();
	}

	public void error(String message)
	{
		drm.displayResult(message);
	}

	public void noConnection()
	{
		drm.displayResult(NO_CONNECTION);
	}
}
