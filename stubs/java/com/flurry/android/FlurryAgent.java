// Stand-in for the analytics service library: it sends nothing. Each event is logged under the
// tag "FlurryAgent" with its parameters, so a run or a test can see what was reported.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void logEvent(String event, Map<String, String> parameters)
	{
		Log.i(TAG, event + " " + parameters);
	}

	public static void onEvent(String event, Map<String, String> parameters)
	{
		Log.i(TAG, event + " " + parameters);
	}
}
