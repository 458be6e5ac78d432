/*
 * Provides the base licensing adaptor that subclasses extend: onCreate stores the DRMLicensing
 * activity, and the send methods pass decisions on to it. displayResult and handleNoLicense do
 * nothing here, so subclasses override them.
 */
package com.vellafen.birdzappremium.drm;

import android.util.Log;

////////////////////////////////////////////////////////////////////////////////////////
// Adaptor to use by other DRM system
////////////////////////////////////////////////////////////////////////////////////////
public class BaseDRM 
{
	/**
	 * Stays null until onCreate runs, and every send method dereferences it, so onCreate must come
	 * first.
	 */
	DRMLicensing licAct = null;
    public void onCreate(DRMLicensing act)
    {
    	Log.i("BZ", "BaseDRM onCreate");
    	licAct = act;
    }
    
    public void displayResult(String result)
    {
    }
    
    public void handleNoLicense()
    {
    	
    }
    
	public void sendAllow(int res) 
    {
		Log.i("BZ", "lictAct send allow");
        // Codes 0 and 1 allow the app. Any other code only records a mismatch event and neither
        // allows nor refuses the app.
        switch (res) 
        {
        case 0:
        case 1:
        	licAct.allowApp();
            break;
        default:
        	DRMLicensing.flurryHelper(DRMLicensing.DRM_VALIDATION_EVENT + "MISMATCH", DRMLicensing.DRM_STR, "RESPONSE MISMATCH");
            break;
        }
    }
	
	public void sendDontAllow() 
    {    		
		Log.i("BZ", "Base DRM sendDontAllow");
		licAct.dontAllowApp();    		
    }
    
	public void sendError(String error) 
    {
		Log.i("BZ", "Base DRM sendError");
    	licAct.error(error);
    }
    
    public void sendNoConnection() 
    {
    	licAct.noConnection();
    }						
}
