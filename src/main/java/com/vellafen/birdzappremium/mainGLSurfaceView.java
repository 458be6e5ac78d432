/*
 * Wraps the game renderer in a GLSurfaceView and turns Android touch events into native touch
 * events. Each pointer id is shifted by START_POINTER_INDEX and paired with a down, up or move
 * code. Events are passed on only while the renderer reports native running. Pause, resume and
 * destroy are forwarded to the renderer. Destroy drops the renderer, after which the touch and key
 * handlers return false.
 */
package com.vellafen.birdzappremium;

import android.content.Context;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

class mainGLSurfaceView extends GLSurfaceView 
{
	/**
	 * Offsets pointer ids, so Android's first pointer id 0 reaches native code as 1.
	 */
	private static final int START_POINTER_INDEX		= 1;
	private static final int INVALID_POINTER_ID			= -1;
	private static final int MOUSE_DOWN					= 0;
	private static final int MOUSE_UP					= 1;
	private static final int MOUSE_MOVE					= 2;
	

    mainRenderer mRenderer;
	
	/**
	 * With touchPadH at 240, generatePressingForTouchPad uses circles of radius 40 centred at
	 * multiples of 60.
	 */
	float mCurrentTouchPadX = 0, mCurrentTouchPadY = 0, 
		touchPadW = 644, touchPadH = 240;
	
	SensorManager 		mSensorManager;
	
    /**
     * The renderer is created before setRenderer, because setRenderer takes it for the GL thread
     * it starts.
     */
    public mainGLSurfaceView(Context context) 
    {
        super(context);
        mRenderer = new mainRenderer(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        setRenderer(mRenderer);
        setId(12345);

        Log.i("mainGLSurfaceView","construct()");
    }

    public void setMainObject(main o)  
    { 
        mRenderer.setMainObject(o);         
    }
    
    /**
     * Compares squared distances to avoid a square root. The test is strict, so a point exactly on
     * the rim counts as outside.
     */
    boolean isInsideCircle(float centerX, float centerY, float x, float y, float distance)
    {
    	return ((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y) < (distance * distance));
    }
    
    /**
     * Tests four circles in order: left centred at (60,120), up at (120,180), right at (180,120)
     * and down at (120,60), each with radius 40 for the default size. Adjacent centres are about
     * 85 apart, more than twice the radius, so at most one circle can match.
     */
    boolean generatePressingForTouchPad(float x, float y)
    {
    	if(mRenderer == null)
    		return false;
    	
    	float distance = touchPadH / 6;
    	
		if(isInsideCircle(touchPadH / 4, touchPadH * 2/ 4, x, y, distance))
		{
			mRenderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_LEFT);
			return true;
		}
		else if(isInsideCircle(touchPadH * 2 / 4, touchPadH * 3 / 4, x, y, distance))
		{
			mRenderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_UP);
			return true;
		}
		else if(isInsideCircle(touchPadH * 3/ 4, touchPadH * 2 / 4, x, y, distance))
		{
			mRenderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		}
		else if(isInsideCircle(touchPadH * 2 / 4, touchPadH / 4, x, y, distance))
		{
			mRenderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
			return true;
		}
		else
			return false;
    }
    
    @Override 
    public boolean onTouchEvent(final MotionEvent event)
    {
    	if(mRenderer == null)
    		return false;

    	// The base handler is called, but its result is ignored. The method returns true whenever
    	// a renderer exists, consuming every touch.
    	super.onTouchEvent(event);
    	
		final int action = event.getAction();

    	// The mask strips the pointer-index bits, so secondary pointer actions match the cases
    	// below.
    	switch(action & MotionEvent.ACTION_MASK)
    	{
    	// A first finger down always belongs to pointer index 0.
    	case MotionEvent.ACTION_DOWN:
    	{
	     final float x = event.getX(), y = event.getY();
	     
	     System.out.println(" DN 0: ("+x+", "+y+"  IDX:0");

	     if (mRenderer.m_bNativeRunning) 
		    mRenderer.collectNativeTouchEvent( event.getPointerId(0)+START_POINTER_INDEX, MOUSE_DOWN, x, y );
	     break;
    	}
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_CANCEL:
    	{

			 final float x = event.getX(), y = event.getY();
			 
			 System.out.println(" UP 0: ("+x+", "+y+"  IDX:0");
			 
			 if (mRenderer.m_bNativeRunning) 
				mRenderer.collectNativeTouchEvent( event.getPointerId(0)+START_POINTER_INDEX, MOUSE_UP, x, y ); 

    		
    		break;
    	}
    	case MotionEvent.ACTION_MOVE:
    	{
	         // A move event carries every active pointer, so each is reported with its own id and
	         // coordinates.
	         for(int i = 0; i < event.getPointerCount(); ++i)
	         {
	        	 int pointer_id = event.getPointerId(i);
	        	  if(pointer_id == INVALID_POINTER_ID)
	        		  continue;

	        	  final float x = event.getX(i), y = event.getY(i);
	        	  System.out.println(" MV "+pointer_id+": ("+x+", "+y+"  IDX:"+i);
	        	  
	        	  if (mRenderer.m_bNativeRunning)
					  mRenderer.collectNativeTouchEvent( pointer_id+START_POINTER_INDEX, MOUSE_MOVE, x, y ); 
 	         }
    		break;
    	}
    	case MotionEvent.ACTION_POINTER_DOWN:
    	{
	        // The pointer index is encoded in the action's upper bits. A second finger going down
	        // as index 1 is extracted here as 1.
	        final int pointer_index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        final int pointer_id =  event.getPointerId(pointer_index);
	          
	        if(pointer_id == INVALID_POINTER_ID)
	           break;
	        
	        // Secondary pointer coordinates are truncated to whole pixels by the int cast, unlike
	        // the primary down and up cases.
	        final float x = (int)event.getX(pointer_index), y = (int)event.getY(pointer_index);

	        System.out.println("MDN "+pointer_id+": ("+x+", "+y+"  IDX:"+pointer_index);

			 if (mRenderer.m_bNativeRunning) 
	    		 mRenderer.collectNativeTouchEvent( pointer_id+START_POINTER_INDEX, MOUSE_DOWN, x, y ); 

	         break;
	    }
     	case MotionEvent.ACTION_POINTER_UP:
	    {
	         final int pointer_index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	         final int pointer_id = event.getPointerId(pointer_index);
	         if(pointer_id == INVALID_POINTER_ID)
	        	 break;
	          
	          final float x = (int)event.getX(pointer_index), y = (int)event.getY(pointer_index);
	          System.out.println("MUP "+pointer_id+": ("+x+", "+y+"  IDX:"+pointer_index);

				if (mRenderer.m_bNativeRunning) 
	     		  	mRenderer.collectNativeTouchEvent( pointer_id+START_POINTER_INDEX, MOUSE_UP, x, y ); 
	         
	         break;
	    }
    	}
        return true;
    }

    /**
     * Forwards the pause to the renderer only while one is attached.
     */
    @Override
    public void onPause() 
    {
    	if(mRenderer != null){
    		mRenderer.onPause();	
	        Log.i("mainGLSurfaceView","onPause()");
    	}
    }

    @Override
    public void onResume() 
    {
    	if(mRenderer != null){
	        mRenderer.onResume();
	        Log.i("mainGLSurfaceView","onResume()");
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (mRenderer == null) {
    		return false;
    	} else {
    		Log.i("mainGLSurfaceView", "onKeyDown()");
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    /**
     * Passes closeAppClean to the renderer and then drops it, so repeated calls do nothing. main
     * clears mRenderer before calling this, so from there the body is skipped.
     */
    public void onDestroy(boolean closeAppClean) 
    {
  	
    	if(mRenderer != null){
    		mRenderer.appDestroy(closeAppClean);	
	        Log.i("mainGLSurfaceView","onDestroy()");
	        mRenderer = null;
    	}
    }
}
