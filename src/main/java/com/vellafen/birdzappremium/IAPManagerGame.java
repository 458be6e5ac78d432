package com.vellafen.birdzappremium;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zenlelor.iap.IAPManager;

/**
 * The game's billing glue. Product 450 unlocks the full version; any other id is a pack of that
 * many batteries. The request is pending (mainRenderer.pendingRequestID) until the store answers.
 */
public class IAPManagerGame
{
	public static final int FULL_VERSION_ID = 450;

	public static boolean m_bRestoreCalled = false;
	public static boolean IS_PURCHASED = false;

	private static Activity s_Activity = null;

	public static void onCreate(Activity activity)
	{
		s_Activity = activity;
	}

	// The billing service needs no other lifecycle calls.
	public static void onStart(RelativeLayout layout) {}
	public static void onStop() {}
	public static void onPause() {}
	public static void onResume() {}
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public static void onDestroy()
	{
		s_Activity = null;
	}

	/**
	 * Asks the store for the products already owned; an owned unlock is applied.
	 */
	public static void Init(boolean bDebug)
	{
		IAPManager.setDebugEnabled(bDebug);
		IAPManager.restore(new IAPManager.Listener() {
			public void onResult(int productId, boolean paid) {
				if (paid && productId == FULL_VERSION_ID)
					unlockFullVersion();
			}
		});
	}

	public static void RequestProduct(int id)
	{
		mainRenderer.pendingRequestID = id;
		mainRenderer.pendingRequestTime = System.currentTimeMillis();
		IAPManager.purchase(s_Activity, id, new IAPManager.Listener() {
			public void onResult(int productId, boolean paid) {
				main.LOG += "product " + productId + (paid ? " paid\n" : " not paid\n");
				mainRenderer renderer = main.getInstance().mGLView.mRenderer;
				// Taken like onDrawFrame, so the engine is not called from two threads at once.
				synchronized (renderer) {
					if (paid && productId == FULL_VERSION_ID)
						unlockFullVersion();
					else if (paid)
						renderer.nativeAddBatteries(productId);
					mainRenderer.pendingRequestID = -1;
					mainRenderer.pendingRequestTime = 0;
				}
			}
		});
	}

	private static void unlockFullVersion()
	{
		IS_PURCHASED = true;
		// The next onDrawFrame stores "freemium" = "true".
		mainRenderer.shouldWriteFreemiumValue = 1;
	}
}
