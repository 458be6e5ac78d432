// Stand-in for the ad service library: it shows no ads. Each call logs what it was given under
// the tag "NMALib", so a run or a test can see what the game asked for.
package com.zenlelor.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

public class NMALib
{
	public enum Store { NONE, GOOGLE_PLAY, SAMSUNG, AMAZON, BARNES_NOBLE }

	private static final String TAG = "NMALib";

	public static void init(String appId, Store store, Activity activity, RelativeLayout layout)
	{
		Log.i(TAG, "init " + appId + " " + store + " " + (layout != null ? "layout" : "no layout"));
	}

	public static void setBannerAlign(int gravity) { Log.i(TAG, "setBannerAlign " + gravity); }

	public static void setLocalInterstitialsFolder(String folder) { Log.i(TAG, "setLocalInterstitialsFolder " + folder); }

	public static void setLocalInterstitialsEnabled(boolean enabled) { Log.i(TAG, "setLocalInterstitialsEnabled " + enabled); }

	public static void setBannersVisible(boolean visible) { Log.i(TAG, "setBannersVisible " + visible); }

	public static void launchInterstitial(Activity activity, String placementId) { Log.i(TAG, "launchInterstitial " + placementId); }

	public static void onStart() { Log.i(TAG, "onStart"); }

	public static void onStop() { Log.i(TAG, "onStop"); }

	public static void onPause() { Log.i(TAG, "onPause"); }

	public static void onResume() { Log.i(TAG, "onResume"); }

	public static void onDestroy() { Log.i(TAG, "onDestroy"); }
}
