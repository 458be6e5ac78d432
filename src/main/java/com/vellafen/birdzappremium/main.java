/*
 * Runs a game whose core lives in the native "birdzapper" library, inside a single Activity. On a
 * fresh create it reads the store type from an XML resource and reports new version codes to
 * Flurry. It then builds the GL surface view and hands the layout to NMALib. Lifecycle callbacks
 * are forwarded to IAPManagerGame (unless the nook build flag is set), to NMALib and to the
 * renderer. Resume runs once both onResume and focus gain have arrived, in either order. Pause
 * runs only when focus is lost after onPause. The static instance and store type are shared with
 * static helpers such as launchInterstitial and getIdentifier.
 */
package com.vellafen.birdzappremium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zenlelor.ads.NMALib;
import com.vellafen.birdzapfreemium.R;
import com.vellafen.birdzappremium.drm.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.xmlpull.v1.XmlPullParserException;

public class main extends Activity
{
	/**
	 * Set only by the first fresh onCreate and null before that, so static helpers that
	 * dereference it need onCreate to have run.
	 */
	private static main instance		= null;
	static
	{
        // Runs when the class is first loaded, before any instance exists, so the renderer's
        // native methods have their library ready.
        System.loadLibrary("birdzapper");
    }
	/**
	 * The no-argument Handler binds to the looper of whichever thread first loads this class.
	 */
	public static Handler mainHandler = new Handler();
	
	private static String appVersion = null;

	boolean	justStarted			= true;

	public mainGLSurfaceView mGLView;
	public FrameLayout fl;
	public RelativeLayout rl;
	
	private SensorManager mSensorManager;
	
	/**
	 * These three flags pair lifecycle calls with window focus changes. executePauseApp and
	 * executeResumeApp run only after both halves of a pair have been seen.
	 */
	private boolean m_bOnPauseCalled = false;
	private boolean m_bOnResumeCalled = false;
	private boolean m_bOnWindowFocusChangedTrueCalled = false;
	
	/**
	 * Set only when the store type is barnesnoble. addIAP reads it to turn off every
	 * IAPManagerGame call.
	 */
	boolean	m_bIsBuildNook = false;
	
	/**
	 * Stays NONE unless LoadBuildSettings matches a store tag. Because it is static, it outlives a
	 * recreated Activity in the same process.
	 */
	private static NMALib.Store s_StoreType = NMALib.Store.NONE;
	
	public static String LOG = "";
	
	public static main getInstance() { return instance; }
 
	private static final String BUILD_TAG			= "store";

    private static final String BUILD_AMAZON_TAG		= "amazon";
    private static final String BUILD_BARNES_NOBLE_TAG	= "barnesnoble";
    private static final String BUILD_GOOGLE_PLAY_TAG	= "googleplay";
    private static final String BUILD_SAMSUNG_TAG	= "samsung";

    private static final String BUILD_TAG_TYPE_ATT	= "type";   

    
    /**
     * Key in this Activity's private preferences that holds the last version code reported. The
     * default of 0 is read as never reported.
     */
    private static final String SP_KEY_VERSION_CODE = "BirdZapperVerisionCodeInfo";
    
    private static final String NMA_APP_ID = "110049";
	
    
    /**
     * Walks the XML events and looks at each tag named "store" (case-insensitive) for a "type"
     * attribute. The first matching value in a tag ends that tag's scan. A later store tag can
     * still overwrite an earlier match, and an unknown value leaves the store type unchanged.
     * Parse and IO errors are swallowed, keeping whatever was set so far. The parser is closed in
     * every case.
     */
    private void LoadBuildSettings(int xmlFileId)
    {
        final Resources res = getResources();
        XmlResourceParser productsDataXML = res.getXml(xmlFileId);
        
        try
        {
	        int eventType = -1;
	        do
	        {
	        	eventType = productsDataXML.next();
	        	if(eventType == XmlResourceParser.END_DOCUMENT)
	        		break;
	        	else if (eventType == XmlResourceParser.START_DOCUMENT)
	        		continue; 
	        	else if (eventType == XmlResourceParser.START_TAG)
	        	{
		    		String strName = productsDataXML.getName();
		    		
	        		if (strName.equalsIgnoreCase(BUILD_TAG))
	        		{
	        			//Parsing the struct
	        			for(int i = 0; i < productsDataXML.getAttributeCount(); i++)
	        			{
	    					String attrname = productsDataXML.getAttributeName(i);
	    					String attrvalue = productsDataXML.getAttributeValue(i);
	    					
	    					if(attrname.equals(BUILD_TAG_TYPE_ATT))
	    					{
	    						// Values are lowercased before comparing, so type="GooglePlay"
	    						// matches "googleplay".
	    						if(attrvalue.toLowerCase().equals(BUILD_GOOGLE_PLAY_TAG))
	    						{
	    							s_StoreType = NMALib.Store.GOOGLE_PLAY;
	    							break;
	    						}
	    						else if (attrvalue.toLowerCase().equals(BUILD_SAMSUNG_TAG))
	    						{
	    							s_StoreType = NMALib.Store.SAMSUNG;
	    							break;
	    						}
	    						else if (attrvalue.toLowerCase().equals(BUILD_AMAZON_TAG))
	    						{
	    							s_StoreType = NMALib.Store.AMAZON;
	    							break;
	    						}
	    						else if (attrvalue.toLowerCase().equals(BUILD_BARNES_NOBLE_TAG))
	    						{
	    							s_StoreType = NMALib.Store.BARNES_NOBLE;
	    							// Besides the store type, this sets the nook flag. That
	    							// disables IAP, and onCreate then forces the freemium layout.
	    							m_bIsBuildNook = true;
	    							break;
	    						}
	    					}
	        			}
	        		}
	        	}
	        } while(true);
        } 
        catch(XmlPullParserException e) 
        {
        } 
        catch(IOException e)
        {
        }
        finally
        {
        	productsDataXML.close();
        }
    } 
		

    /**
     * Only checks that an active network is reported. It does not ask whether that network is
     * connected.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    
    
    
    /**
     * Logs a "Version" event at most once per version code: when nothing is stored yet or the
     * stored code differs, it reports and then saves the current code. With no network it does
     * nothing, so the report waits for a later online launch.
     */
    private void flurryReportStoreAndVersion()
    {
		if(isNetworkAvailable())
		{
	    	PackageInfo info = null;
	    	
	    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    	int savedVersionCode = settings.getInt(SP_KEY_VERSION_CODE, 0);
	    	
	    	try {
	    	    info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				
	    	} catch (NameNotFoundException e) {
	    	    e.printStackTrace();
	    	}
	    	
    		// Check version code
    		if(info == null || savedVersionCode == 0 || info.versionCode != savedVersionCode)
    		{
	    		//This is a different version than the preference store. We should report the new version
	    		String storeString = null;
	    		if(s_StoreType ==  NMALib.Store.GOOGLE_PLAY)
	    			storeString = "GooglePlay";
	    		else if(s_StoreType ==  NMALib.Store.SAMSUNG)
	    			storeString = "Samsung";
	    		else if(s_StoreType ==  NMALib.Store.BARNES_NOBLE)
	    			storeString = "BarnesAndNoble";
	    		else if(s_StoreType ==  NMALib.Store.AMAZON)
	    			storeString = "Amazon";
	
	    		
	    		// With the store still NONE the label is "Other". A version code of 12 then yields
	    		// "Version Code 12Other", because no separator is added.
	    		if(storeString == null)
	    			storeString = "Other";
	    	    Map<String, String> versioning = new HashMap<String, String>();
	    	    versioning.put("VersionCode", "Version Code " + Integer.toString(info.versionCode) + storeString);
	    	    versioning.put("VersionName", "Version Name " + info.versionName + storeString);
	    	    versioning.put("Store", storeString);
	    	    FlurryAgent.logEvent("Version", versioning);
	    	    
	    	    SharedPreferences.Editor editor = settings.edit();
	    	    editor.putInt(SP_KEY_VERSION_CODE, info.versionCode);
	    	    editor.commit();    
    		}
		}
    }
    
    
    
    
	/**
	 * All setup runs only when there is no saved state. On a recreation with a saved Bundle,
	 * mGLView stays null, so the key handlers return false and pause and resume skip the view.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("BZ","onCreate()");
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) 
		{
			Log.i("BZ", "savedInstanceState is NULL");
			
		    if (instance == null) 
		    {
		    	instance = this;
		    }
				    
	    	// Order matters here. The store type and nook flag must be loaded before the version
	    	// report and before addIAP is first called just below.
	    	LoadBuildSettings(R.xml.build_settings);
	    	flurryReportStoreAndVersion();

		    if (addIAP()) 
		    {
		    	IAPManagerGame.onCreate(this);
		    }
		    
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			
			// requestWindowFeature must come before setContentView, which is called further down;
			// Android throws if the order is reversed.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
			// Clears the window background, so nothing is drawn behind the full-screen GL surface.
			getWindow().setBackgroundDrawable(null);  

			mGLView = new mainGLSurfaceView(this);
			mGLView.setMainObject(this);    

			mGLView.setFocusable(true);
			mGLView.setFocusableInTouchMode(true);
			// The renderer receives the sensor manager and the default accelerometer.
			// getDefaultSensor gives null on a device with no accelerometer.
			mGLView.mRenderer.mSensorManager				= mSensorManager;
			mGLView.mRenderer.mAccelerometer				= mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			PackageInfo info = null;
	    	try {
			    info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			} catch (NameNotFoundException e) {
			    e.printStackTrace();
			}
			
			if(info != null)
    		   mGLView.mRenderer.nativeSetVersionName(info.versionName);
	    	
	    	
			
			// The barnesnoble store forces the shared AppConfig freemium flag on before the layout
			// is chosen.
			if(NMALib.Store.BARNES_NOBLE == s_StoreType) 
			{
				AppConfig.FREEMIUM_VERSION = true;
			}
			
			// The freemium layout wraps the GL view in rl. In the other branch rl stays null, and
			// that null reaches NMALib.init here and IAPManagerGame.onStart later.
			if (AppConfig.FREEMIUM_VERSION ) 
			{
				rl = new RelativeLayout(this);
				rl.addView(mGLView);
				setContentView(rl);
				
				if(s_StoreType != NMALib.Store.SAMSUNG)
					Log.i( "AdBar", "init"); 
			}
			else 
			{
				fl = new FrameLayout(this);
				setContentView(fl);	
				
				LinearLayout mainView = new LinearLayout(this);
				mainView.addView(mGLView);
				fl.addView(mainView);
			}
			NMALib.init(NMA_APP_ID, s_StoreType, this, rl);
	
			// Only the SAMSUNG store gets right-aligned banners and local interstitials.
			// SetAdVisible likewise acts only for this store.
			if(NMALib.Store.SAMSUNG == s_StoreType)
			{
				NMALib.setBannerAlign(Gravity.RIGHT);
				NMALib.setLocalInterstitialsFolder("NBNR_AdManager");
				NMALib.setLocalInterstitialsEnabled(true);

			}
		}
		Log.i("BZ","Finish on Create");
	} 
	
	/**
	 * Treats both the silent and the vibrate ringer modes as silent. Any exception while querying
	 * the audio service yields false.
	 */
	public boolean isSilent()
	{
		boolean bIsSilent = false;
		
		try
		{
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode();
			bIsSilent = ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
		}
		catch(Exception e)
		{
			
		}
		
		return bIsSilent;
	}
	
	public boolean isBuildNook(){
		return m_bIsBuildNook;
	}
	
	/**
	 * IAP is enabled for every build except one with the nook flag. Each lifecycle forwarder to
	 * IAPManagerGame checks this.
	 */
	public boolean addIAP(){
		return ( !isBuildNook() );
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
        // ignore orientation/keyboard change
        super.onConfigurationChanged(newConfig);
	}
	
    /**
     * Device statistics and the package checks are sent only when FLURRY_ENABLED is set.
     * Connectivity is refreshed on every start whether or not that flag is set.
     */
    @Override
    public void onStart()
    {
		Log.i("BZ","start OnStart()");
        super.onStart();
        
	    if (addIAP()) 
	    {
	    	IAPManagerGame.onStart(rl);
	    }
        
        NMALib.onStart();
        
        if (AppConfig.FLURRY_ENABLED) 
        {
	        // The three maps are rebuilt on each start, so every start sends fresh device, model
	        // and OS values.
	        flurry_device_map_device = new HashMap<String, String>();
	        flurry_device_map_device.put("DEVICE TYPE", Build.DEVICE);
	        
	        flurry_device_map_model = new HashMap<String, String>();
	        flurry_device_map_model.put("DEVICE MODEL", Build.MODEL);
	
	        flurry_device_map_os = new HashMap<String, String>();
	        flurry_device_map_os.put("OS VERSION", Build.VERSION.RELEASE);
	        
	        FlurryAgent.onEvent("device_stats_device", flurry_device_map_device);
	        FlurryAgent.onEvent("device_stats_model", flurry_device_map_model);
	        FlurryAgent.onEvent("device_stats_os", flurry_device_map_os);
	
	        // start DRM
	        validatePath();
	
	        validateSignature();
	        
	    	HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
	    	flurry_game_map_mode.put("launched", "in_app");
	    	FlurryAgent.onEvent("app_launched_version_2", flurry_game_map_mode);
    	}
    	Log.i("BZ","Finish onStart()");
    	
    	refreshNetConnectivityStatus();
    }

    
    @Override
    protected void onRestart()
    {
    	
        super.onRestart();
    }

    /**
     * Pauses the renderer directly on stop, independent of the flag pairing in executePauseApp.
     */
    @Override
    protected void onStop()
    {
    	Log.d("BZ","main onStop");
        super.onStop();
        
		if (addIAP()) 
		{
			IAPManagerGame.onStop();
		}
		
        NMALib.onStop();

		if(mGLView != null && mGLView.mRenderer != null)
		{
			mGLView.mRenderer.onPause();		
		}
    }

   /**
    * Only records the call. The actual pause happens when onWindowFocusChanged later reports focus
    * loss.
    */
   @Override
    public void onPause()
    {

    	super.onPause();
    	
	    m_bOnPauseCalled = true;
	    m_bOnResumeCalled = false;
    }

    
    /**
     * Resumes right away if focus has already returned; otherwise onWindowFocusChanged does it
     * when focus arrives.
     */
    @Override
    public void onResume()
    {
		super.onResume();
		
	    m_bOnPauseCalled = false;
	    m_bOnResumeCalled = true;
	    	    
	    if(m_bOnWindowFocusChangedTrueCalled)
	    {
	    	executeResumeApp();	    	
	    }
    }


    public static void SetAdVisible(boolean bVisible)
    {
		if(NMALib.Store.SAMSUNG == s_StoreType)
				NMALib.setBannersVisible(bVisible);
    }
    
    /**
     * When the renderer reports freemium value 1, "_paid" is appended, so "game_resume" becomes
     * "game_resume_paid". Requires instance and its mGLView to be non-null.
     */
    public static void launchInterstitial(String placementId)
    {
		int freemium = main.getInstance().mGLView.mRenderer.getFremium();
		if (freemium == 1) {
			placementId += "_paid";
		}

		NMALib.launchInterstitial(main.getInstance(), placementId);
	}
	

    /**
     * Returns -1 before any instance exists. Otherwise Resources.getIdentifier returns 0 for a
     * name it cannot find.
     */
    public static int getIdentifier(String name, String defType)
    {
    	int retID = -1;
    	
    	if(instance != null)
    		retID = instance.getResources().getIdentifier(name, defType, instance.getPackageName());
    	
    	return retID;
    }

	
	private HashMap<String, String>	flurry_device_map_device;
	private HashMap<String, String>		flurry_device_map_model;
	private HashMap<String, String>		flurry_device_map_os;
	
	/**
	 * Scans every installed application whose sourceDir contains the fixed package name. Each
	 * match logs "valid" if the path contains "app-private" and "invalid" otherwise. No match logs
	 * nothing.
	 */
	public void validatePath() 
    {
    	String s = "namco.pacman.ce";
		final List <ApplicationInfo> apps = this.getApplicationContext().getPackageManager().getInstalledApplications(0);
		final Iterator<ApplicationInfo> itr = apps.iterator();
		while (itr.hasNext()) {
			final ApplicationInfo appInfo = itr.next();
			if (appInfo.sourceDir.contains(s)) {
				if (appInfo.sourceDir.contains("app-private")) {


	            	HashMap<String, String> flurry_package_path = new HashMap<String, String>();
	            	flurry_package_path.put("PATH", "valid");
	            	FlurryAgent.onEvent("package_path_drm_check", flurry_package_path);
					
				} else {


	            	HashMap<String, String> flurry_package_path = new HashMap<String, String>();
	            	flurry_package_path.put("PATH", "invalid");
	            	FlurryAgent.onEvent("package_path_drm_check", flurry_package_path);					
				}
			}
		}
    }
	
	/**
	 * Reads the signatures of the fixed package and logs the CRC32 of each signature's character
	 * string as one event per signature. If the package is not installed, nothing is logged.
	 */
	public void validateSignature()
    {
    	try{
	    	PackageInfo pInfo = this.getApplicationContext().getPackageManager().getPackageInfo("namco.pacman.ce", PackageManager.GET_SIGNATURES);
	    	Signature[] sig = pInfo.signatures;
	
			for (int i = 0; i < sig.length; i++) 
			
			{
	            CRC32 crc32_signature = new CRC32();
	            crc32_signature.reset();
	            crc32_signature.update(sig[i].toCharsString().getBytes());
	            
	        	HashMap<String, String>	flurry_signature_drm_check = new HashMap<String, String>();
	        	// CRC32.getValue holds an unsigned 32-bit value in a long, so the logged decimal
	        	// string is never negative.
	        	flurry_signature_drm_check.put("SIGNATURE", Long.valueOf(crc32_signature.getValue()).toString());
	        	
	        	FlurryAgent.onEvent("signature_drm_check", flurry_signature_drm_check); 
				
			}
    	}catch (NameNotFoundException e) {
    		
    	}

    }
   
	public void onWindowFocusChanged (boolean hasFocus)
	{

		super.onWindowFocusChanged(hasFocus);
		
		if(!hasFocus)
		{
			// Losing focus cancels a pending resume, so a later onResume alone will not restart
			// the game.
			m_bOnWindowFocusChangedTrueCalled = false;
			
			if(m_bOnPauseCalled)
			{
				executePauseApp();
			}
		}
		else
		{
			// Focus came back before onResume. The flag lets onResume finish the resume once it
			// arrives.
			if(!m_bOnResumeCalled)
			{
				m_bOnWindowFocusChangedTrueCalled = true;
			}
			else
			{
				executeResumeApp();
			}
				
		}		
	}
	
	private void executePauseApp()
	{
	    // Clearing the flag first means a second focus loss without a new onPause does not pause
	    // again.
	    m_bOnPauseCalled = false;
	    Log.i("BZ", "executePauseApp()" );
	    if(mGLView != null)
	    {
			if (addIAP()) 
			{
				IAPManagerGame.onPause();
			}
			
	        NMALib.onPause();
	        mGLView.onPause();
			mGLView.mRenderer.stopSimulation(); 
	    }
	}
	
	/**
	 * Lets the first resume after launch skip the interstitial; every later resume shows one.
	 */
	private boolean firstResume = true;
	
	private void executeResumeApp()
	{
		
	    // Both flags are cleared, so the next resume needs a fresh onResume and focus gain.
	    m_bOnResumeCalled = false;
	    m_bOnWindowFocusChangedTrueCalled = false;
	    
	    Log.i("BZ", "executeResumeApp()" );
	    
		if (addIAP()) 
		{
			IAPManagerGame.onResume();
		}
		
		NMALib.onResume();		
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	    if(mGLView != null)
	    {
	        mGLView.onResume();    
		    Log.i("BZ", "onResume()" );
	        
	        Display d = getWindowManager().getDefaultDisplay();
	        // The current default display is handed to the renderer on every resume, before the
	        // simulation restarts.
	        mGLView.mRenderer.d = d;
			mGLView.mRenderer.startSimulation(); 
	
			if(!this.firstResume)
			{
				launchInterstitial("game_resume");
			} else {
				this.firstResume = false;
			}
	    }
	    
	}

	/**
	 * Allows one purchase at a time. A negative pendingRequestID means nothing is pending;
	 * otherwise the user is told to wait, and the Toast is posted to the UI thread.
	 */
	public void startBillingActivity(int id){

		if(mainRenderer.pendingRequestID < 0)
			IAPManagerGame.RequestProduct( id );
		else{
			
			this.runOnUiThread(new Runnable(){
				public void run(){
					Toast.makeText(main.this, "Please wait for the last transaction to finish", Toast.LENGTH_SHORT ).show();
				}
				
			});
	
		}
	}
	
    /**
     * Back is sent to native code and consumed. Menu and search are consumed without being
     * forwarded. Every other key is sent to native code and then to default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (mGLView == null) {
    		return false;
    	} else {
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
    			mGLView.mRenderer.nativeKeyPressed(keyCode);
    			return true;
    		} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH ) {
    			System.out.println("menu");
    			return true;
    		} else {
    			Log.i("BZ", "onKeyDown");
    			mGLView.mRenderer.nativeKeyPressed(keyCode);
    			return super.onKeyDown(keyCode, event);
    		}
    	}
    }
    
	/**
	 * Codes are 0 for none, 2 for Wi-Fi and 1 for mobile. Mobile is checked last, so it wins when
	 * both are connected. A null mobile NetworkInfo throws inside the try and leaves the Wi-Fi
	 * result.
	 */
	public void refreshNetConnectivityStatus()
	{
		int 		connectionType = 0;
		ConnectivityManager netMng = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				
				
		NetworkInfo netInfoWiFi = netMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (netInfoWiFi != null && netInfoWiFi.isConnected())
			connectionType = 2;
		
		try {
			NetworkInfo netInfoMobile = netMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfoMobile.isConnected())
				connectionType = 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(mGLView != null && mGLView.mRenderer != null)
		{
			mGLView.mRenderer.setConnectivity(connectionType);
		}
	}
    
    /**
     * Every key release goes to native code, but only back is consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (mGLView == null) {
    		return false;
    	} else {
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
    			mGLView.mRenderer.nativeKeyReleased(keyCode);
    			return true;
    		} else {
    			mGLView.mRenderer.nativeKeyReleased(keyCode);
    			return super.onKeyUp(keyCode, event);
    		} 
    	} 
    }
    
    public void onDestroy()
	{
		if (isFinishing() == false) {
			finish();
		}
		
		if(mGLView != null)
		{
			// Locks on the view, then checks again inside the lock before tearing down the native
			// side and the view.
			synchronized(mGLView)
			{
				if(mGLView != null){
					if(mGLView.mRenderer != null){
						mGLView.mRenderer.nativeDestroy();
					}
					
					// The renderer reference is cleared before mGLView.onDestroy. The view's own
					// onDestroy therefore sees null and skips appDestroy.
					mGLView.mRenderer = null;
					mGLView.onDestroy(false);
					mGLView = null;
				}
				
			}
		}
		
        super.onDestroy();
		
		if (addIAP()) 
		{
			IAPManagerGame.onDestroy();
		}
		
        NMALib.onDestroy();
    	// Ends the whole process after the forwarders run, so static fields such as instance and
    	// s_StoreType do not carry over to a later launch.
    	System.exit(0);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
	    if (addIAP()) {
	    	IAPManagerGame.onActivityResult(requestCode, resultCode, data);
	    }
    }

	public static NMALib.Store getStoreType() {
		return s_StoreType;
	}
	
}
