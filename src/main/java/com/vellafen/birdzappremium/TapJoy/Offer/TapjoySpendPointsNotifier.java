/*
 * Callback for a points-spend request: success gives currency name and total, failure an error
 * message.
 */
package com.vellafen.birdzappremium.TapJoy.Offer;

public interface TapjoySpendPointsNotifier
{
	public void getSpendPointsResponse(String currencyName, int pointTotal);

	public void getSpendPointsResponseFailed(String error);
}
