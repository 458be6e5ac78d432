// Stand-in for the billing service library: no store is reached. Every purchase is answered
// unpaid and every restore finds nothing owned, posted to the main thread as a store's answer
// would be. Only a test's own call to payForTest makes it answer paid for a product.
package com.zenlelor.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IAPManager
{
	public interface Listener
	{
		void onResult(int productId, boolean paid);
	}

	private static final String TAG = "IAPManager";
	private static final Set<Integer> paidProducts = new HashSet<Integer>();

	public static void payForTest(int productId)
	{
		paidProducts.add(productId);
	}

	public static void setDebugEnabled(boolean enabled)
	{
		Log.i(TAG, "setDebugEnabled " + enabled);
	}

	public static void purchase(Activity activity, final int productId, final Listener listener)
	{
		Log.i(TAG, "purchase " + productId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onResult(productId, paidProducts.contains(productId));
			}
		});
	}

	public static void restore(final Listener listener)
	{
		Log.i(TAG, "restore");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (int productId : paidProducts)
					listener.onResult(productId, true);
			}
		});
	}
}
