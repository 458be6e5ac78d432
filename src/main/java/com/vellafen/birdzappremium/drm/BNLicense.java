/*
 * Gates app start on a licence reply that arrives by broadcast, and falls back to a stored count
 * of grace runs while the device is offline. onCreate either shows a retry screen or shows a
 * progress screen, registers a receiver and broadcasts an authorization request. The receiver
 * records the reply and, after 4 seconds on a background thread, calls continueApp. continueApp
 * then allows or refuses the app through the BaseDRM send methods. The static fields isRetrying,
 * m_bIsOnline and m_nGraceRuns carry state from one activity instance to the next, and the grace
 * count is also saved to shared preferences.
 */
package com.vellafen.birdzappremium.drm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellafen.birdzapfreemium.R;
import com.vellafen.birdzappremium.main;

public class BNLicense extends BaseDRM
{
	private Button retryButton;
	private Button exitButton;
	public Display display;
	
	private static final String LOG_TAG = "BNLicense";
	private ProgressBar progress;
	private TextView textView;
    public static int authErrorValue;
    /**
     * Both values are set by the receiver, and a missing extra reads as 0, which continueApp
     * treats as not authorized.
     */
    public static int authValue;
    long currentTime;
    /**
     * Set only on the validation path, then read by the next onCreate's retry path to choose its
     * layout.
     */
    public static boolean m_bIsOnline = false;
    public static int m_nGraceRuns = 0;
	private IntentFilter mBNAuthCheckIntentFilter;
	private BroadcastReceiver mBNAuthCheckReceiver;
    final Handler mHandler = new Handler();
    /**
     * Static, so it survives the activity restart and tells the next onCreate to show the retry
     * screen.
     */
    private static boolean isRetrying = false;
    
    static BNLicense currentInstance;
    
    @Override
    public void onCreate(DRMLicensing act)
    {
    	super.onCreate(act);
    	// This must run before loadPrefs, because loadPrefs' failure path saves through
    	// currentInstance.
    	currentInstance = this;
    	loadPrefs(licAct.getApplication());
    	if(isRetrying)
    	{
    		//display try again screen
    		if(m_bIsOnline)
    		{
    			//they have internet connection, but validation failed
    			licAct.setContentView(R.layout.bn_retry_fail);
    			textView = (TextView)licAct.findViewById(R.id.bn_error);
    		}
    		else
    		{
    			//they have no internet connection, and are out of grace runs! 
    			licAct.setContentView(R.layout.bn_retry_no_net);
    			textView = (TextView)licAct.findViewById(R.id.retry_text);
    		}

        	display = licAct.getWindowManager().getDefaultDisplay();

    		retryButton = (Button)licAct.findViewById(R.id.retry_button);
    		//Sets the visibilty of the button to visible
    		retryButton.setVisibility(View.VISIBLE);
    		// Each button takes half the screen width, so the two fit side by side.
    		retryButton.setWidth(display.getWidth()/2);
    		retryButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isRetrying = false;
					//quit this activity, and start a new one so the code reloads
					licAct.finish();
					// isRetrying was cleared above, so the relaunched activity takes the
					// validation branch.
					Intent intent = new Intent(licAct, DRMLicensing.class);
					licAct.startActivity(intent);
				}
			});
    		exitButton = (Button)licAct.findViewById(R.id.exit_button);
    		exitButton.setVisibility(View.VISIBLE);
    		exitButton.setWidth(display.getWidth()/2);
    		exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isRetrying = false;
					licAct.finish();
				}
			});

    	}
    	else
    	{	
    		// Connectivity is sampled once, before the request, and continueApp uses this value
    		// rather than the state at reply time.
    		m_bIsOnline = isOnline();
			licAct.setContentView(R.layout.drmmenu);		
			progress = (ProgressBar)licAct.findViewById(R.id.progress_bar);
			textView = (TextView)licAct.findViewById(R.id.drm_menu_text);

	        // The receiver is registered before the broadcast, so a quick reply is not lost.
	        setupBNAuthCheckIntentReceiver();
	        
	        // ask the nook authorization service to check this app
	        Intent pcIntent = new Intent("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST");
	        pcIntent.putExtra("com.bn.nook.intent.extra.APP_EAN", "2940043354457");
	        pcIntent.putExtra("com.bn.nook.intent.extra.APP_PACKAGE", main.class.getPackage().getName());
	        pcIntent.putExtra("com.bn.nook.intent.extra.APP_CLASS", "com.vellafen.birdzappremium.main");
	        licAct.sendBroadcast(pcIntent);	
		
			progress.setVisibility(View.VISIBLE);
			textView.setText(licAct.getResources().getString(R.string.drm_validating));
    	}
    }
   
	@Override
	public void displayResult(final String result) 
    {
    	super.displayResult(result);
		// The text and progress views are updated in a Runnable on mHandler, which belongs to the
		// thread that built this object, not the caller's thread.
		mHandler.post(new Runnable() {
		public void run() 
    	{
			textView.setText(result);
			progress.setVisibility(View.GONE);
		}
		});
    }   
    
    private void setupBNAuthCheckIntentReceiver()
    {
    	mBNAuthCheckReceiver = new BroadcastReceiver() 
    	{
            @Override
            public void onReceive(Context context, Intent intent) 
            {
            	authValue = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION",0);             
            	//1 = success and authorized
            	authErrorValue = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON",0);
            	Log.i(LOG_TAG, "--------------------------start onReceiveIntent---------------------");
            	Log.i(LOG_TAG, "authValue= " + authValue);
            	Log.i(LOG_TAG, "authErrorValue= " + authErrorValue);
            	Log.i(LOG_TAG, "--------------------------end onReceiveIntent---------------------");

            	// After the 4 s pause, continueApp runs on this background thread through
            	// currentInstance.
            	Thread continueThread = new Thread()
			    {
			    	@Override
					public void run() 
			    	{
			    		try {
			                sleep(4000);
			             } catch (Exception e) { }
			             currentInstance.continueApp();
			    	}
			    };
			    continueThread.start();
            }
    	};

        // ADD Intent filter to receive license response
        mBNAuthCheckIntentFilter = new IntentFilter("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE.com.vellafen.birdzappremium.main");  
        licAct.registerReceiver(mBNAuthCheckReceiver, mBNAuthCheckIntentFilter); 
    }  
	
	protected void continueApp()
	{
		// Unregistering here makes each registration handle only one reply.
		licAct.unregisterReceiver(mBNAuthCheckReceiver);
		if(authValue == 1)
		{
			//we got a validation response good for our app, so we're good to go
			m_nGraceRuns = 6;
			savePrefs(licAct.getApplication());
			sendAllow(0);
		}
		else
		{
			// check if they are online right now
			// if not, decrease grace run, and continue on
			if(!m_bIsOnline)
			{
				if(m_nGraceRuns > 0)
				{
					m_nGraceRuns--;
					savePrefs(licAct.getApplication());
					//they have still grace runs left, so let them play without checking internet
					//because they don't have internet now
					sendAllow(0);
				}
				else
				{
					//if there was an error, and they aren't online, we let them retry.
					isRetrying = true;
					sendDontAllow();
				}
			}
			else
			{
				//online but not authorized, so we aren't allowing them onward
				isRetrying = true;
				sendDontAllow();
			}
		}		
	}
	
	public boolean isOnline() 
	{
	      ConnectivityManager connec =  (ConnectivityManager)licAct.getSystemService(Context.CONNECTIVITY_SERVICE);
	      // a network type may be missing on the device (e.g. wifi-only)
	      NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	      NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	      // getNetworkInfo can return null for a missing type, so null counts as offline.
	      boolean isOnline = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
	      boolean isOnline1 = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		  return ((isOnline)||(isOnline1));
	}
	
    public static void savePrefs(Context context) 
	{
    	try {
        	SharedPreferences pref = context.getSharedPreferences("BN_DRM", 0);
        	SharedPreferences.Editor editor = pref.edit();
    		String drmGraceRunObfuscated = DRMLicensing.obfuscator.obfuscate(String.valueOf(m_nGraceRuns));
    	    editor.putString("GraceRunOne", drmGraceRunObfuscated);   
    	    editor.commit();  
	 	} 
       catch (Exception e) 
	    {
	       System.out.println(e.toString());
	    }
	}
    
    public static void loadPrefs(Context context) 
	{
    	try {
          	SharedPreferences pref = context.getSharedPreferences("BN_DRM", 0);
        	String drmGraceRunObfuscated = pref.getString("GraceRunOne", "");
        	// On first launch the key is absent and the empty default fails to decode or parse,
        	// which sends control to the catch block.
        	m_nGraceRuns = Integer.valueOf(DRMLicensing.obfuscator.unobfuscate(drmGraceRunObfuscated));
	 	}
	    catch (Exception e) 
	    {
	    	// Any load failure grants a full 6 runs and writes the count back.
	    	m_nGraceRuns = 6;
	    	savePrefs(currentInstance.licAct.getApplication());
	    }
	}
     
	@Override
	public void handleNoLicense()
    {
		displayResult(licAct.getResources().getString(R.string.bn_drm_error));
	}
}
