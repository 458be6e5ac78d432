/*
 * Holds build switches, identifiers, store links and status codes for the licensing code, all as
 * fields of one class. Most are static final constants that the compiler inlines. FLURRY_ENABLED,
 * FREEMIUM_VERSION and ENABLE_DRM are static but not final, so any code can change them while the
 * app runs. The fields from SUBMIT_TIMEOUT onward are neither static nor final, so they can only
 * be read through an AppConfig instance.
 */
package com.vellafen.birdzappremium.drm;

public class AppConfig {

	public final static boolean IS_SE_ZEUS = true;

	public final static String PROJECT_SERIES = "NBGI";
	public final static String PROJECT_DEVICE = "seK810";
	
	public static final boolean DEBUG = false;
	public final static String NODRM_NOMNG		= "no_drm_no_mng";
	public final static String VCASTDRM_NOMNG		= "vcast_drm_no_mng";
	
	// ONLY SET TO TRUE TO ENABLE FLURRY
	public static boolean FLURRY_ENABLED = false;
	public final static String flurryKey			= "YOUR_FLURRY_KEY";
	public final static String flurryKey_DEMO 		= "YOUR_FLURRY_DEMO_KEY";
	
	public final static boolean DISABLE_MNG_FROM_MENU = false;
	/**
	 * Not final, so every reader sees whatever value was last assigned at run time.
	 */
	public static boolean FREEMIUM_VERSION = true;
	public static boolean ENABLE_DRM = false;
	public final static boolean QA_BUILD 				= false;
	public final static boolean DEMO_VERSION 			= false; 
	public final static boolean USE_ONLINE 				= true;
	public final static boolean USE_VOLUME_CONTROL 	= false;
	
 	public final static String STANDARD 				= "standard";
 	public final static String PACKAGE 				= "namco.pacman.ce";
 	public final static int GRACERUNS 					= 2;
 	
	public final static int MNG_URL_ID 				= 0;
	public final static int BUY_URL_ID 				= 1;
	public final static String MNG_URL 					= "market://search?q=pub:\"Sample Publisher\"";
	public final static String BUY_URL 					= "market://search?q=pname:namco.birdzapper";
	
	int SUBMIT_TIMEOUT 			= 30;		
	
	int ACH_TOTAL_ICON 			= 12;
	
	int TOTAL_SCORE_ITEMS			= 50;
	
	/* Submit High Score Constants */
	
	
	int SUBMIT_STATUS_NEED_SEND 				= -1;
	int SUBMIT_STATUS_CONNECTING 				= 0;
	int SUBMIT_STATUS_ERROR						= 1;
	int SUBMIT_STATUS_ERROR_HANDLED 			= 2;
	int SUBMIT_STATUS_DONE						= 3;
	int SUBMIT_STATUS_DONE_HANDLED 				= 4;
	
}
