/*
 * Bridges an Android GL surface to a native game engine through JNI, and serves that engine's
 * audio, vibration, touch, accelerometer, billing-state and APK-reading needs. The GL thread
 * drives everything through the renderer callbacks: the first onSurfaceCreated initialises the
 * engine with the APK path and display size, later ones reload textures, and each onDrawFrame
 * forwards sensor and touch input, renders, then carries out the sound and vibration requests
 * recorded since the last frame. Sound requests are flag arrays indexed by sound number, set by
 * the setXxxSound methods and cleared as each request is carried out. Touch events are queued by
 * collectNativeTouchEvent and drained in arrival order before each render.
 */
package com.vellafen.birdzappremium;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.zenlelor.ads.NMALib;
import com.zenlelor.iap.IAPManager;
import com.zenlelor.utils.DatabaseManager;
import com.vellafen.birdzapfreemium.R;
import com.vellafen.birdzappremium.drm.AppConfig;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Several static fields (sound players, request lists, the database handle, the pending-request
 * values) are shared by all instances, so a second instance sees and changes the same audio and
 * billing state.
 */
public class mainRenderer implements GLSurfaceView.Renderer, SensorEventListener {
 	/**
 	 * Set by onResume or setResumeAllSounds and cleared by resumeAllSounds on the next frame where
 	 * native code is running and JNI setup is done.
 	 */
 	boolean resumeAll = false;
 	boolean stopAll = false;
 	boolean purchased = false;
 	int connectionType = 0;
 	/**
 	 * Reset to 0 just before each render, so only a setVibrate made during that frame's native
 	 * render causes a vibration afterwards.
 	 */
 	int vibrateTime = 0;
 	/**
 	 * Gates the per-frame sound processing; it only becomes true after nativeInit has run.
 	 */
 	boolean jniMethodsInit = false;
 	
	/**
	 * Picks full engine initialisation in onSurfaceCreated; once cleared, later surface creations
	 * only refresh paths and textures.
	 */
	public boolean firstRun = true;
 	private int marketRequestWaitTime = 600000;// 10 minutes
	
	public boolean needRemove = false;
	ApplicationInfo appInfo = null;
	String apkFilePath = null;
	/**
	 * Filled by collectNativeTouchEvent and emptied by updateTouchEvent on the GL thread; both
	 * lock on this vector.
	 */
	Vector<TEvent>	m_collectEvent = new Vector<TEvent>();
	IOSupport m_ioSupport;
	
	// SENSOR OPs////////////////////
	private float				mSensorX;
	public SensorManager 		mSensorManager;
	public Sensor 				mAccelerometer;
	private float				mSensorY;
	private float				mSensorZ;
	public Display 				d;
	//end SENSOR OPs////////////////////
	
	FrameworkAudioManager audioManager;
	public  boolean 				m_bNativeRunning = false;
	public static final int 		SOUNDS_NB = 41;
	/**
	 * Sound index i maps to the raw resource id START_SOUND_ADR + i, so the SOUNDS_NB sound
	 * resources must have consecutive ids starting here.
	 */
	private static final int 		START_SOUND_ADR = R.raw.m_easy_loop;
	Context 						context;
	private final static String 	m_SfreemiumStateKey = "freemium";
	public static SoundPool 		soundPool;
	public static MediaPlayer	 	musicPlayer;
	/**
	 * SoundPool sample ids per index; entries for music indices stay 0 because music is streamed
	 * through MediaPlayer instead.
	 */
	public static int[] 			loadedSounds = new int[SOUNDS_NB]; 	
	/**
	 * Stream ids returned by SoundPool.play, used later to stop, pause or resume that exact
	 * playback.
	 */
	public static int[]				playedSounds = new int[SOUNDS_NB];
	/**
	 * Each list holds a nonzero entry for a sound index with a pending request; these lists are
	 * allocated only in the first onSurfaceCreated, so setXxxSound needs that to have run.
	 */
	public static int[]				m_pPlayList = null;
	public static int[]				m_pStopList = null;
	public static int[]				m_pPauseList = null;
	public static int[]				m_pResumeList = null;
	public static int[]				m_pIsPlayingState = null;
	/**
	 * Static so the database is opened once per process; its "freemium" key holds "true" or
	 * "false".
	 */
	private static DatabaseManager	mDBmanager = null;

	/**
	 * A value other than -1 asks the next frame to persist the freemium state, keeping the write
	 * on the GL thread under the renderer lock.
	 */
	public static int 				shouldWriteFreemiumValue = -1;
	/**
	 * A request id other than -1 or 450 is credited by nativeAddBatteries once
	 * marketRequestWaitTime has passed since pendingRequestTime.
	 */
	public static int 				pendingRequestID = -1;
	public static long 				pendingRequestTime = 0;
	public static int 				lastPlayedMusic = -1;
			
	// SOUNDS indices
	static final int 				EASY_LOOP = 17;
	static final int 				GAMEBG = 22;
	static final int 				HARD_LOOP = 24;
	static final int 				HARD2_LOOP = 26;
	static final int 				INTRO = 29;
	static final int 				MAIN_THEME_LOOP = 34;
	static final int 				MEDIUM_LOOP = 36;

	
	public mainRenderer(Context context) {
		this.context = context;
		// The first instance in a process creates the database and resets the freemium key to
		// "false"; later instances reuse it without resetting.
		if(mDBmanager == null) 	{
			mDBmanager = new DatabaseManager(this.context, "BZDB");
			mDBmanager.insertOrReplace(mainRenderer.m_SfreemiumStateKey, "false");	
		}
	}

	main mainActivity;
	public void setMainObject(main mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Later surface creations happen when the EGL context is recreated, which loses GL
		// resources, so that branch reloads textures rather than reinitialising the engine.
		if (firstRun) {
			Log.i("BZ", "onSurfaceCreated(GL)");
			packMgmr = context.getPackageManager();
			try {
				appInfo = packMgmr.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// sourceDir is the installed APK path; the archive is opened from it so the zip_
			// methods can read bundled files.
			apkFilePath = appInfo.sourceDir;
			
			String filesPath = context.getFilesDir().getAbsolutePath();
			
			m_ioSupport = new IOSupport();
			m_ioSupport.openArchive(apkFilePath);
			
			// The display is kept for onSensorChanged, which reads its rotation to remap
			// accelerometer axes.
			if(d == null) d = mainActivity.getWindowManager().getDefaultDisplay();
			
			if ( d == null ) appDestroy(true);

			int w = d.getWidth();
			int h = d.getHeight();
			
			Log.i("BZ", "filesPath = " + filesPath);
			// The engine is sized from the display, not from the surface; onSurfaceChanged later
			// passes the real surface size to nativeResize.
			nativeInit(apkFilePath, filesPath, w, h);
			
			
			jniMethodsInit = true;
			m_bNativeRunning = true;
				
			NMALib.Store storeType = main.getStoreType();

			audioManager = new FrameworkAudioManager(context);
				// All five request lists start at 0, meaning no pending sound requests.
				m_pIsPlayingState = new int[SOUNDS_NB];
				m_pStopList = new	int[SOUNDS_NB];
				m_pPlayList = new	int[SOUNDS_NB];
				m_pResumeList = new int[SOUNDS_NB]; 
				m_pPauseList = new 	int[SOUNDS_NB];
				
				for (int i = 0; i < SOUNDS_NB; i++) {
					m_pIsPlayingState[i] = 0;
					m_pStopList[i] = 0;		
					m_pPlayList[i] = 0;
					m_pResumeList[i] = 0;		
					m_pPauseList[i] = 0;
				}
			
			vibrateTime = 0;
			
		}else {
			try {
				appInfo = packMgmr.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			apkFilePath = appInfo.sourceDir;
			
			String filesPath = context.getFilesDir().getAbsolutePath();
			
			m_ioSupport = new IOSupport();
			m_ioSupport.openArchive(apkFilePath);
			
			// Only file paths are refreshed here because the engine state from nativeInit is still
			// alive.
			nativeStoreFilePaths(filesPath);
			
			needRemove = true;	   
			// Textures are dropped and then reloaded in that order so the engine rebuilds them in
			// the new GL context.
			nativeRemoveTextures();
			
			nativeReloadTextures();
			
			firstRun = false;
		}
		
		// Re-sends the last connectivity value stored by setConnectivity, so the engine keeps it
		// across surface recreation.
		nativeSetConnectivityStatus(connectionType);
	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h) {		
		if (m_bNativeRunning) {
			// The first resize after initialisation clears firstRun, so any later onSurfaceCreated
			// takes the reload branch.
			if (firstRun) {
				firstRun = false;
			}
			
			nativeResize(w, h);
		}
			
		Log.i("BZ", "onSurfaceChanged(GL)");
					
	}
	
	PackageManager packMgmr;
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		
		if ( mainActivity.addIAP() )
		{
			// The static flag makes the purchase-state check start only once; the init runs on the
			// main handler, off the GL thread.
			if ( !IAPManagerGame.m_bRestoreCalled )
			{
				IAPManagerGame.m_bRestoreCalled = true;
				
				//Check Purchased state
				main.mainHandler.post(new Runnable() {
	                public void run() 
	                {
	                	IAPManagerGame.Init( false );
	        	   		IAPManager.setDebugEnabled(false);
	                }
	            });
			}
		}
		
		// Holds the renderer lock while pending billing writes, rendering and sound requests are
		// handled.
		synchronized (this) {
			
			//Write freemium value
			if ( shouldWriteFreemiumValue != -1){
				// Resetting to -1 after the write keeps the next frame from writing the same value
				// again.
				writeFremiumState(shouldWriteFreemiumValue);
				shouldWriteFreemiumValue = -1;
			}
			
			//Add batteries value
			if ( pendingRequestID != -1 && pendingRequestID != 450)
			{
				Log.d("BillingService Backup", "Waiting..");	
				// Example: a request stored at time T with the 600000 ms wait is credited on the
				// first frame after T + 600000, then cleared so it is credited once.
				if ( System.currentTimeMillis() - pendingRequestTime > marketRequestWaitTime){
					nativeAddBatteries( pendingRequestID );
					Log.d( "BillingService", "Waited 10 minutes for request to complete..Adding " + pendingRequestID + "bateries" );
					pendingRequestID = -1;
					pendingRequestTime = 0;
				}
			}
			
			///////////
			if( m_bNativeRunning ){
				vibrateTime = 0;
				
				try  {
					// Input is passed before nativeRender so that frame sees the latest tilt and
					// touches.
					nativeUpdateAccelerometer(mSensorX, mSensorY, mSensorZ);
					updateTouchEvent();
					nativeRender();									
				}catch( Exception ex ) {
					ex.printStackTrace();
				}
				

			    try {
			    	if( m_bNativeRunning ) {
			    		// vibrateTime was zeroed before the render, so a nonzero value here came
			    		// from this frame.
			    		if( vibrateTime > 0 ) {
			    			vibrate( vibrateTime );
			    		}
			    	}
			    } catch ( Exception e ) {
			    	e.printStackTrace();
			    }
				
				
				
			    if( jniMethodsInit ) {
					
			    	try {				    	
			    		// Global stop and resume run before the per-index lists, so a single
			    		// request queued in the same frame still applies after them.
			    		if (stopAll){
		    				stopAllSounds();
			    		}
			
			    		
	
					    if (resumeAll) {	    			
			    			resumeAllSounds();
			    		}
			    		
			    		
							// Requests are carried out in the order stop, pause, resume, play;
							// each handler clears its own entry, so each request runs once.
							for( int i = 0; i < SOUNDS_NB; i++ ) {
								if( m_pStopList[i] != 0 ) {
									stopSound( i );
								}
							}
		
							for( int i = 0; i < SOUNDS_NB; i++ ) {
								if( m_pPauseList[i] != 0 ) {
									pauseSound( i );
								}
							}
		
							for( int i = 0; i < SOUNDS_NB; i++ ) {
								if( m_pResumeList[i] != 0 ) {
									resumeSound( i );
								}
							}
							
							// Loop 0 is passed, but music always loops through MediaPlayer and
							// SoundPool effects play once regardless.
							for( int i = 0; i < SOUNDS_NB; i++ ) {
								if( m_pPlayList[i] != 0 ) {
									playSound( i, 0 );
								}
							}

					} catch ( Exception ex ) {
						ex.printStackTrace();
					} 	
			    }  
			}
		}

	}	
	
	public void onPause() {
 	    try {
			if( m_bNativeRunning ) {
				nativePause();
			}
		} catch ( Exception e ) {
			appDestroy( true );
		}
		// Stopping releases the music player, so pausing loses the track position; playback starts
		// again only when a play request arrives.
		stopAllSounds();
	}
		
    public void onResume() {
    	try {
			if( m_bNativeRunning ) {
				nativeResume();
			}
		} catch ( Exception e ) {
			appDestroy( true );
		}
		// Only sets the flag; resumeAllSounds runs on a later frame from the GL thread.
		resumeAll = true;
	}
	
	/**
	 * closeAppClean false still releases audio and calls onDestroy, but leaves native frames
	 * running.
	 */
	public void appDestroy( boolean closeAppClean ) {
		if( closeAppClean ) {
			m_bNativeRunning = false;
		}

		
		try {
	            // Fields are nulled after release so later stopSound, playSound and resumeSound
	            // calls see no player.
	            if( soundPool != null ) {
	            	soundPool.release();
	            	soundPool = null;
	            }

	        if( musicPlayer != null ) {
	        	musicPlayer.release();
	        	musicPlayer = null;
	        } 
		}catch ( Exception ex ) {
			ex.printStackTrace();
		}
		
    	((main) this.context).onDestroy();
		Log.i("mainRenderer", "appDestroy()");
	}
	
	public void setPlaySound( int id ) {
		// Play and stop clear each other, so whichever of the two is set last for an index is the
		// one carried out.
		m_pPlayList[id] = 1;
		m_pStopList[id] = 0;
	}
	
	public void setStopSound( int id ) {
		m_pStopList[id] = 1;
		m_pPlayList[id] = 0;
	}
	
	public void setPauseSound( int id ) {
		m_pPauseList[id] = 1;
	}
	
	public void setResumeSound( int id ) {
		m_pResumeList[id] = 1;
	}
	
	public void setResumeAllSounds() {
		resumeAll = true;
		
	}
	
	public void setStopAllSounds() {
		stopAll = true;
		
	}
	
	public void loadSounds () {
		loadSounds(this.context);
	}

	public void loadSounds (Context context) {
		// Up to 10 SoundPool streams can play at once on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        
	    for (int i = 0; i < loadedSounds.length; i++){
	    	int id = START_SOUND_ADR + i;
	    	// Music indices are skipped here and loaded into MediaPlayer only when played.
	    	if (!isMusic(i)){
            loadedSounds[i] = soundPool.load(context, id, 1);
	    	}
        }
	}
	
	// Music resources are the raw entries whose name contains "m_"
	private boolean isMusic(int resourceIdx) {
		// Each check is a resource-name lookup, so it runs on every stop, pause, resume and play
		// call.
		String resourceName = mainActivity.getResources().getResourceName(START_SOUND_ADR+resourceIdx);
 
		if (resourceName.contains("m_")) 
			return true;
		else 
			return false;
	}
	
	
	public void playSound(int idx, int loop) {
		// Requests with an index at or past SOUNDS_NB, or on a silent device when isBuildNook
		// holds, are ignored and leave their play entry set.
		if ( idx >= SOUNDS_NB 
				|| 
				( mainActivity != null 
					&& ( (mainActivity.isSilent() && mainActivity.isBuildNook()) ) 
				) 
			) 	{
			return;
		}
		if (isMusic(idx)){
			try{
				// The same looping track is not restarted when it is already playing; a new track
				// first releases the current player.
				if (musicPlayer == null || lastPlayedMusic != idx || !musicPlayer.isPlaying()){
					stopSound(idx);
					musicPlayer = MediaPlayer.create(context, START_SOUND_ADR + idx);
					musicPlayer.setLooping(true);
					musicPlayer.start();
					lastPlayedMusic = idx;
				}
			} catch (Exception ex) {
				lastPlayedMusic = -1;
				ex.printStackTrace();
			} 
		} else {
			// An earlier playback of the same effect is stopped first, so each index has at most
			// one stream.
			stopSound(idx);
			playedSounds[idx] = soundPool.play(loadedSounds[idx], 1, 1, 1, 0, 1.0f);
		}
		// Clears the request so onDrawFrame does not play it again next frame.
		m_pPlayList[idx] = 0;
	}
	
	
	public void stopSound (int idx) {
		// For any music index this releases whichever track is playing, since only one MediaPlayer
		// exists.
		if (isMusic(idx) ) {
			if(musicPlayer != null){
				try {

						musicPlayer.release(); 
						
					} catch(Exception ex) {
						ex.printStackTrace();
					} finally {
						musicPlayer = null;
						lastPlayedMusic = -1;
					}
				} 
		} else {
			if (soundPool != null){
				soundPool.stop(playedSounds[idx]);
			}
		}
		// Clearing here also cancels a stop request when stopSound is called directly from
		// playSound.
		m_pStopList[idx] = 0;
	}

	public void pauseSound (int idx) {
		if (isMusic(idx)){
			if(musicPlayer != null){
				try {
			       musicPlayer.pause();	
				}catch (Exception ex) {
					lastPlayedMusic = -1;
					ex.printStackTrace();
				}
			}
		} else {
			if (soundPool != null){
				soundPool.pause(playedSounds[idx]);
			}
		}
		m_pPauseList[idx] = 0;
	}

	public void resumeSound ( int idx) {
		if (isMusic(idx)){
			if(musicPlayer != null){
				try {
			       musicPlayer.start();
				}catch (Exception ex) {
					lastPlayedMusic = -1;
					ex.printStackTrace();
				}
			}
		} else { 
			if (soundPool != null){
				soundPool.resume(playedSounds[idx]);
			}
		}
		m_pResumeList[idx] = 0;
	}
	
	public void pauseAllSounds() {
		for (int i = 0; i < loadedSounds.length; i++){
			pauseSound(i);
		}
	}
	
	public void stopAllSounds() {
		for (int i = 0; i < SOUNDS_NB; i++){
			stopSound(i);
		}
		stopAll = false;
	}
	
	public void resumeAllSounds() {
		// Resume is skipped on a silent device, but the flag is still cleared, so the request is
		// not retried.
		if ((mainActivity != null && !mainActivity.isSilent())){
			
			for (int i = 0; i < loadedSounds.length; i++){
				resumeSound(i);
			}
		}
		resumeAll = false;
	}

	/**
	 * JNI entry points into the native engine, which must be loaded before any is called.
	 */
	public native void nativeInit(Object appPath, String appDataPath, int width, int height);
	public native void nativeStoreFilePaths(String appDataPath);
	public native void nativeRender();
	public native void nativePause();
	public native void nativeResume();
	public native void nativeResize(int w, int h);
	public native void nativeTouchEvent(int finger_id, int finger_state, float x, float y);
	public native void nativeTouchKeyPressed(int key);
	public native void nativeDestroy();
	public native void nativeKeyPressed( int key );
	public native void nativeKeyReleased( int key );
	public native void nativeSetVersionName( String version );
	public native void nativeSetConnectivityStatus( int iConnectivity );
	public native void nativeUpdateAccelerometer(float x, float y, float z);
	public native void nativeRemoveTextures();
	public native void nativeReloadTextures();
	public native void nativeAddBatteries( int requestID );
	public native void nativeRefreshMainMenu();
	public native int nativeGetLanguage();

	public void writeFremiumState(int val) {
		String freemiumState = "false";
		
		// Only 1 means freemium; any other value stores "false", and local interstitials are
		// enabled exactly when the state is not freemium.
		if ( val == 1) {
			freemiumState = "true";
		}		
			
		if ( mainRenderer.mDBmanager != null) {
			Log.d("IAPManager", "mDBmanager is not null... writing value");

			NMALib.setLocalInterstitialsEnabled(val != 1);
			mDBmanager.delete(m_SfreemiumStateKey);
			mDBmanager.insertOrReplace(m_SfreemiumStateKey, freemiumState);	
		}else
		{
			Log.d("IAPManager", "mDBmanager is null");
		}
		
		// The main menu is refreshed whether or not the value could be stored.
		nativeRefreshMainMenu();
	}
	
	public int getFremium() {
  			int checkDB = 1;
  			if ( mainActivity.addIAP() )
  			{
  				// Returns 1 when IAP is off; otherwise 1 only when the stored value is "true" in
  				// any letter case, so the database must hold the key.
  				checkDB = mDBmanager.getValueForKey(m_SfreemiumStateKey).toLowerCase().equals("true")?1:0;
  				Log.d("BillingService", "JAVA getFremium checkDB = " + checkDB);
  			}
  			else
  			{
  				Log.d("BillingService", "JAVA getFremium checkDB = FULL VERSION");
  			}
  			return checkDB;
	}
	
	public int isPurchased ( )
	{
		int bReturn = 1;
		// Example: addIAP true and IS_PURCHASED false gives 0; every other combination gives 1.
		if( mainActivity.addIAP() && !IAPManagerGame.IS_PURCHASED )
		{
			bReturn = 0;	
		}
		return bReturn;
	}
	
	public int shouldShowRateMe() {
		int val = 1;
		// Returns 0 for the Samsung store and 1 for every other store.
		if (main.getStoreType() == NMALib.Store.SAMSUNG)
		{
			val = 0;
		}
		return val;
	}
	
	public void ignoreHomeKey(int level) {
	}

	public void allowTouchMove(boolean allowMove) {
	}
	
	public void openURLInBrowser(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	public void goToMarketPlace(int link) {
		// Any id other than the two known ones only logs and opens nothing.
		if (link == AppConfig.MNG_URL_ID) {
			openURLInBrowser("market://search?q=pub:\"Example Publisher\"");
		} else if(link == AppConfig.BUY_URL_ID) {
			openURLInBrowser(AppConfig.BUY_URL);
		} else {
			Log.i("BZ", "Bad link ID");
		}
	}
	
	public String getVersion() {
		// Stays null when the package lookup fails, so callers must handle null.
		String version = null;
		try {
			version = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}
	
	public void startBilling(int billingID) {
		if( mainActivity.addIAP() )
			mainActivity.startBillingActivity( billingID );
	}
	
	public void connectivityStatus() {
		mainActivity.refreshNetConnectivityStatus();
	}
	
	public String getBillingLog() {
		return main.LOG;
	}
	
	public void setVibrateA() {
	}
	
	public void setVibrate(int val) {
		vibrateTime = val;
	}
	
	public void vibrate(int time) {
		try {
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);	
			if (vibrator != null) {			
				vibrator.vibrate(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int isDRMBuild() {
		return 0;
	}
	
	public int zip_getNumOfEntries() {
		if( m_ioSupport == null ) return 0;
		
		return m_ioSupport.getNumOfEntries();
	}
	
	public String zip_getEntryName(int indexFile) {
		if( m_ioSupport == null ) return "";
		
		String tempPath = m_ioSupport.getEntryName(indexFile);
		
		// Keeps only the part after the last '/': "assets/img/a.png" becomes "a.png", and a name
		// without '/' is returned unchanged.
		int lastSlashIndex = tempPath.lastIndexOf('/');
		
		if(lastSlashIndex >= 0) {
			tempPath = tempPath.substring((lastSlashIndex + 1));
		}
		
		return tempPath;
	}
	
	public int zip_getFileSize(int indexFile) {		
		// Before the archive is opened, the size is -1 and getFileBytes returns null.
		if( m_ioSupport == null ) return -1; 
		
		return m_ioSupport.getFileSize(indexFile);
	}
	
	public byte[] zip_getFileBytes(int indexFile) {		
		if( m_ioSupport == null ) return null;
		
		return m_ioSupport.getFileBytes(indexFile);
	}
	
	public void setConnectivity(int iConnectivity) {
		// The value is stored as well as sent, so onSurfaceCreated can send it again after the
		// surface is recreated.
		this.connectionType = iConnectivity;
		nativeSetConnectivityStatus(iConnectivity);
	}	
	
	public void launchInterstitial(String type) {
		main.launchInterstitial(type);
	}
	
	public void setNamcoBarVisible(boolean visibility) {
		main.SetAdVisible(visibility);
	}
	
	static class TEvent {
		public int finger_id;
		public int finger_state;
		public float x;
		public float y;
	}
	
	/**
	 * Events go to native code oldest first and are removed after sending, so each touch reaches
	 * the engine once.
	 */
	public void updateTouchEvent() {
		synchronized( m_collectEvent ) {
			while( m_collectEvent.size() > 0 ) {
				TEvent pEvent = m_collectEvent.get(0);
				
				nativeTouchEvent(pEvent.finger_id, pEvent.finger_state, pEvent.x, pEvent.y);

				
				m_collectEvent.remove(0);
			}
		}
	}
	
	/**
	 * Records a copy of the touch so it can be delivered on the GL thread before the next render.
	 */
	public void collectNativeTouchEvent(int finger_id, int finger_state, float x, float y) {
		synchronized( m_collectEvent ) {
			TEvent pEvent = new TEvent();
			pEvent.finger_id = finger_id;
			pEvent.finger_state = finger_state;
			pEvent.x = x;
			pEvent.y = y;
			
			m_collectEvent.add( pEvent );
		}
	}
	
	public float updateAccelerometerX() { 
		
		return mSensorX;
		
	}
	
	public float updateAccelerometerY() { 
		
		return mSensorY;
		
	}
	
	/**
	 * mSensorManager and mAccelerometer must be set before this is called; readings arrive at the
	 * UI-rate delay.
	 */
	public void startSimulation() {

		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

	}

	public void stopSimulation() {

		mSensorManager.unregisterListener(this);

	}
	
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	
	public void onSensorChanged(SensorEvent event) {
		
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Axes are remapped so X and Y follow the screen in its current rotation; d must
			// already be set, which onSurfaceCreated does.
			switch (d.getOrientation()) {
    	    case Surface.ROTATION_0:			    	    	
    	    	mSensorX = event.values[0];
    	        mSensorY = event.values[1];
    	        mSensorZ = event.values[2];
    	        break;
    	    case Surface.ROTATION_90:
    	    	// Example at ROTATION_90: raw values (1, 2, 9.8) give X = -2, Y = 1, Z = 9.8.
    	    	mSensorX = -event.values[1];
    	        mSensorY = event.values[0];
    	        mSensorZ = event.values[2];
    	        break;
    	    case Surface.ROTATION_180:
    	    	mSensorX = -event.values[0];
    	        mSensorY = -event.values[1];
    	        mSensorZ = event.values[2];
    	        break;
    	    case Surface.ROTATION_270:
    	    	mSensorX = event.values[1];
    	        mSensorY = -event.values[0];
    	        mSensorZ = event.values[2];
    	        break;
    	}
		}
	}
		
}
