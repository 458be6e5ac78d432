// Stand-in for the Nook authorization service (a licence server): it answers every check
// request with the response broadcast the app listens for, and always refuses it
// (authorization 0). A run or test registers it, as the device would have the service installed.
package com.bn.nook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AuthorizationCheckReceiver extends BroadcastReceiver
{
	public static final String REQUEST = "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST";
	private static final int FAILURE_NOT_AUTHORIZED = 1;

	@Override
	public void onReceive(Context context, Intent request)
	{
		Intent response = new Intent(request.getAction().replace("REQUEST", "RESPONSE") + "."
				+ request.getStringExtra("com.bn.nook.intent.extra.APP_CLASS"));
		response.putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0);
		response.putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", FAILURE_NOT_AUTHORIZED);
		context.sendBroadcast(response);
	}
}
