/*
 * Activity whose layout holds a button that opens a YouTube video and which, while resumed, draws
 * thin translucent marker strips along the screen edges through the window manager. onResume
 * rereads eleven on/off flags from preferences and then runs one overlay pass: addOverlay with the
 * application-overlay window type on Android O and later, addOverlayLegacy before that. onPause
 * removes every attached marker again, so markers exist only while this activity is in the
 * foreground. Strip sizes come from the screen size measured once into fields, and one
 * LayoutParams object is rewritten for each marker in turn. Ads are set up only when the
 * application object reports them enabled.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.dialog.DialogManager;

public class firstrunview extends Activity{
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity instance;
	/**
	 * Marker views indexed by flag number, so buttons[i] belongs to flag buttonI; onCreate fills
	 * indices 0 to 10, the range every loop here walks.
	 */
	private ImageView[] buttons = new ImageView[12]; 
	/**
	 * Marker flags, reloaded from preferences on each resume before the overlay pass reads them.
	 */
	private boolean button0 = false;
	private boolean button1 = false;
	private boolean button2 = false;
	private boolean button3 = false;
	private boolean button4 = false;
	private boolean button5 = false;
	private boolean button6 = false;
	private boolean button7 = false;
	private boolean button8 = false;
	private boolean button9 = false;
	private boolean button10 = false;
	/**
	 * Created anew in each overlay pass and then edited for every marker in turn, which is why
	 * each block resets gravity, x and y before setting its own values.
	 */
	private WindowManager.LayoutParams mParams;
	/**
	 * Screen size in pixels, -1 until measureScreen runs.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	/**
	 * Measured marker: -1 means not measured yet; once measureScreen has stored a display width
	 * here, both overlay methods skip measuring and reuse the stored size.
	 */
	private int initial_height = -1;
	private WindowManager mWindowManager;
	/**
	 * Display density factor; 16 * mDensity is the strip thickness in pixels, e.g. 48 at density
	 * 3.0.
	 */
	private float mDensity;
	/**
	 * Only initAds assigns this, so it stays null when ads are disabled; every lifecycle method
	 * checks for null before using it.
	 */
	private AdView mAdView;
	private startprogram app;
	
	/**
	 * Runs from onCreate after setContentView, because the AdView is looked up in that layout; it
	 * initializes the ads SDK with the app id and loads one banner request.
	 */
	private void initAds(){
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	private void pauseTimers3(ViewGroup vg) {
		// pauses the timers of all WebViews in the process
		WebView w = null;
		if (vg != null)
			try {
				w = new WebView(this);
				w.pauseTimers();

			} catch (Exception e) {
			}
	}
	
	/**
	 * Reads the eleven flags from the private "button_position" preferences (mode 0). A missing
	 * key reads as false, so with nothing stored every flag is off and only the fallback marker of
	 * the active overlay method appears.
	 */
	private void loadPreferences() {
   		SharedPreferences settings = getSharedPreferences("button_position", 0);
   		button0 = settings.getBoolean("button0", false);
   		button1 = settings.getBoolean("button1", false);
   		button2 = settings.getBoolean("button2", false);
   		button3 = settings.getBoolean("button3", false);
   		button4 = settings.getBoolean("button4", false);
   		button5 = settings.getBoolean("button5", false);
   		button6 = settings.getBoolean("button6", false);
   		button7 = settings.getBoolean("button7", false);
   		button8 = settings.getBoolean("button8", false);
   		button9 = settings.getBoolean("button9", false);
   		button10 = settings.getBoolean("button10", false);
   	}

	private void pauseAllTimers(ViewGroup vg) {
	    WebView v;
	    for (int i = 0; i < vg.getChildCount(); i++) {
	        View child = vg.getChildAt(i);
	        if (child instanceof WebView) {
	            v = (WebView) child;
	            v.pauseTimers();
	        }
	        try {
	            pauseAllTimers((ViewGroup) child);
	        } catch (Exception e) {   
	        }
	    }
	}
	
	/**
	 * Pre-O overlay pass using TYPE_SYSTEM_ERROR windows. Each of the eleven markers is added, or
	 * updated if already attached. An enabled marker gets the button drawable, alpha 0.3 and a
	 * strip size; a disabled one gets zero size and alpha 0. add_top becomes true when any of
	 * buttons 1 to 10 is on, and button0, handled last, uses it to decide whether to appear.
	 */
	private void addOverlayLegacy() {
		// Assigned before measureScreen, which reads it to get the display metrics.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (initial_height == -1) {
		   measureScreen();
	   }	
		// Worked example for a 1080 by 1920 screen at density 3: button_width is 216,
		// button_height is 480, strip thickness is 48 and the side offsets mHeight / 3 are 640.
		int button_width = (mWidth) / 5;
		int button_height = (mHeight) / 4;
		boolean add_top = false;
		
	    // Flags: the windows take neither touches nor focus, so input reaches whatever lies
	    // beneath them. FLAG_LAYOUT_IN_SCREEN is set only on this pre-O path.
	    mParams = new WindowManager.LayoutParams(
	    		WindowManager.LayoutParams.MATCH_PARENT,
	    		WindowManager.LayoutParams.MATCH_PARENT,
	    		WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
	    		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE    		
	            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
	            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
	            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            PixelFormat.TRANSLUCENT);
	            
	            
	    // Button1 is a horizontal strip at the top start corner, button_width wide and 16 *
	    // mDensity pixels tall.
	    mParams.gravity = Gravity.START | Gravity.TOP;
		mParams.x = 0;
		mParams.y = 0;
		if (button1) {
			add_top = true;
			mParams.width = button_width;
			mParams.height = (int)((float)16 * mDensity);
   		 // The drawable set on the next line replaces this color background. A disabled marker
   		 // keeps only the green color, which zero size and alpha 0 hide.
   		 buttons[1].setBackgroundColor(Color.GREEN);
   		 buttons[1].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 // A disabled marker is still handed to the window manager, only with zero size and alpha
   		 // 0, so markers switched off since the last pass shrink when their layout is updated.
   		 mParams.width = 0;
   		 mParams.height = 0;
			 buttons[1].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		}
		 try {
		 // addView throws if the view is already attached. In that case the existing window's
		 // layout is updated instead. A view that was never attached, as when the overlay
		 // permission is missing, has no parent and is left out.
		 mWindowManager.addView(buttons[1], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[1].getParent() != null) mWindowManager.updateViewLayout(buttons[1], mParams);			 
		 }

		// Buttons 2 to 7 are vertical side strips, 16 * mDensity wide and button_height tall, with
		// even numbers on the end side and odd numbers on the start side. Their y offset is
		// -mHeight / 3 for 2 and 3, 0 for 4 and 5, and +mHeight / 3 for 6 and 7; on a 1920-pixel
		// screen that gives -640, 0 and 640.
		mParams.gravity = Gravity.END;
		mParams.x = 0;
   		mParams.y = 0;
		if (button2) {
			add_top = true;
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = -(mHeight / 3);
   		 buttons[2].setBackgroundColor(Color.GREEN);
   		 buttons[2].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 mParams.width = 0;
   		 mParams.height = 0;
		 mParams.y = -(mHeight / 3);
		 buttons[2].setBackgroundColor(Color.GREEN);
		 mParams.alpha = 0.0f;
		}
		 try {
		 mWindowManager.addView(buttons[2], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[2].getParent() != null) mWindowManager.updateViewLayout(buttons[2], mParams);			 
		 }
	
		// Button3 mirrors button2 on the start side with the same offset.
		mParams.gravity = Gravity.START;
		mParams.x = 0;
   		mParams.y = 0;
		if (button3) {
			add_top = true;
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = -(mHeight / 3);
   		 buttons[3].setBackgroundColor(Color.GREEN);
   		 buttons[3].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 mParams.width = 0;
   		 mParams.height = 0;
		 mParams.y = -(mHeight / 3);
		 buttons[3].setBackgroundColor(Color.GREEN);
		 mParams.alpha = 0.0f;
		}
		 try {
		 mWindowManager.addView(buttons[3], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[3].getParent() != null) mWindowManager.updateViewLayout(buttons[3], mParams);			 
		 }

		// Buttons 4 and 5 sit at offset 0, between the upper and lower pairs.
		mParams.gravity = Gravity.END;
		mParams.x = 0;
   		mParams.y = 0;
		if (button4) {
			add_top = true;
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = 0;
   		 buttons[4].setBackgroundColor(Color.GREEN);
   		 buttons[4].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[4].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		}
		 try {
		 mWindowManager.addView(buttons[4], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[4].getParent() != null) mWindowManager.updateViewLayout(buttons[4], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.START;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button5) {
			add_top = true;
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = 0;
   		 buttons[5].setBackgroundColor(Color.GREEN);
   		 buttons[5].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[5].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[5], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[5].getParent() != null) mWindowManager.updateViewLayout(buttons[5], mParams);			 
		 }
		 
		 // Buttons 6 and 7 use the positive offset, mirroring 2 and 3.
		 mParams.gravity = Gravity.END;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button6) {
			 add_top = true;
			 mParams.width = (int)((float)16 * mDensity);
			 mParams.height = button_height;
			 mParams.y = mHeight / 3;
   		 buttons[6].setBackgroundColor(Color.GREEN);
   		 buttons[6].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = mHeight / 3;
			 buttons[6].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
			 mWindowManager.addView(buttons[6], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[6].getParent() != null) mWindowManager.updateViewLayout(buttons[6], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.START;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button7) {
			 add_top = true;
			 mParams.width = (int)((float)16 * mDensity);
			 mParams.height = button_height;
			 mParams.y = mHeight / 3;
			 buttons[7].setBackgroundColor(Color.GREEN);
   		 buttons[7].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = mHeight / 3;
			 buttons[7].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
			 mWindowManager.addView(buttons[7], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[7].getParent() != null) mWindowManager.updateViewLayout(buttons[7], mParams);			 
		 }
		 
		 // Buttons 8 and 9 are horizontal strips at the bottom end and bottom start corners, sized
		 // like button1; button10 uses BOTTOM with no horizontal gravity.
		 mParams.gravity = Gravity.END | Gravity.BOTTOM;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button8) {
			 add_top = true;
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 mParams.y = 0;
			 buttons[8].setBackgroundColor(Color.GREEN);
   		 buttons[8].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[8].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[8], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[8].getParent() != null) mWindowManager.updateViewLayout(buttons[8], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.START | Gravity.BOTTOM;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button9) {
			 add_top = true;
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 mParams.y = 0;
			 buttons[9].setBackgroundColor(Color.GREEN);
   		 buttons[9].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[9].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[9], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[9].getParent() != null) mWindowManager.updateViewLayout(buttons[9], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.BOTTOM;
		 mParams.x = 0;
    	 mParams.y = 0;
		 if (button10) {
			 add_top = true;
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 mParams.x = 0;
			 buttons[10].setBackgroundColor(Color.GREEN);
   		 buttons[10].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.x = 0;
			 buttons[10].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[10], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[10].getParent() != null) mWindowManager.updateViewLayout(buttons[10], mParams);			 
		 }
		 
		 // Button0 is handled last so add_top already reflects buttons 1 to 10. For example, with
		 // every flag false, add_top stays false and button0 still appears at the top end corner.
		 mParams.gravity = Gravity.END | Gravity.TOP;
		 mParams.x = 0;
    	 mParams.y = 0;
    	 // shown when enabled itself or when no other button is enabled
    	 if ((button0) || (!add_top)) {
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 buttons[0].setBackgroundColor(Color.GREEN);
   		 buttons[0].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
    	 }
    	 else {
    		 mParams.width = 0;
    		 mParams.height = 0;
    		 buttons[0].setBackgroundColor(Color.GREEN);
    		 mParams.alpha = 0.0f;
    	 }
		 try {
		 mWindowManager.addView(buttons[0], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[0].getParent() != null) mWindowManager.updateViewLayout(buttons[0], mParams);			 
		 }
}
	
	private void resumeTimers3(ViewGroup vg) {
		// resumes the timers of all WebViews in the process
		WebView w = null;
		if (vg != null)
			try {
				w = new WebView(this);
				w.resumeTimers();
			} catch (Exception e) {
			}
	}
	
	/**
	 * Android O and later overlay pass. It matches addOverlayLegacy except for three points: the
	 * TYPE_APPLICATION_OVERLAY window type, no FLAG_LAYOUT_IN_SCREEN, and the fallback marker.
	 * Here button0 sets add_top like the others, and button2 is placed last, so button2 is the
	 * marker shown when nothing else is on.
	 */
	private void addOverlay() {
	     mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	     boolean add_top = false;
	     
	     // mWindowManager is assigned just above because measureScreen reads it.
	     if (initial_height == -1) {
		    measureScreen();
	    }	
		 int button_width = (mWidth) / 5;
		 int button_height = (mHeight) / 4;

	    mParams = new WindowManager.LayoutParams(
	    		WindowManager.LayoutParams.MATCH_PARENT,
	    		WindowManager.LayoutParams.MATCH_PARENT,
	    		WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
	    		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE    		
	            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
	            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            PixelFormat.TRANSLUCENT);
	            
	    mParams.gravity = Gravity.START | Gravity.TOP;
		mParams.x = 0;
   		mParams.y = 0;
		if (button1 == true) {
			add_top = true;
			mParams.width = button_width;
			mParams.height = (int)((float)16 * mDensity);
   		 buttons[1].setBackgroundColor(Color.GREEN);
   		 buttons[1].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 buttons[1].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		}
		 try {
		 mWindowManager.addView(buttons[1], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[1].getParent() != null) mWindowManager.updateViewLayout(buttons[1], mParams);			 
		 }

		// Button2 is skipped at this point and handled at the end of the method.
		mParams.gravity = Gravity.START;
		mParams.x = 0;
   		mParams.y = 0;
		if (button3 == true) {
			add_top = true;
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = -(mHeight / 3);
   		 buttons[3].setBackgroundColor(Color.GREEN);
   		 buttons[3].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 mParams.width = 0;
   		 mParams.height = 0;
		 mParams.y = -(mHeight / 3);
		 buttons[3].setBackgroundColor(Color.GREEN);
		 mParams.alpha = 0.0f;
		}
		 try {
		 mWindowManager.addView(buttons[3], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[3].getParent() != null) mWindowManager.updateViewLayout(buttons[3], mParams);			 
		 }

		mParams.gravity = Gravity.END;
		mParams.x = 0;
   		mParams.y = 0;
		if (button4 == true) {
			add_top = true;
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = 0;
   		 buttons[4].setBackgroundColor(Color.GREEN);
   		 buttons[4].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[4].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		}
		 try {
		 mWindowManager.addView(buttons[4], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[4].getParent() != null) mWindowManager.updateViewLayout(buttons[4], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.START;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button5 == true) {
			add_top = true;
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = 0;
   		 buttons[5].setBackgroundColor(Color.GREEN);
   		 buttons[5].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[5].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[5], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[5].getParent() != null) mWindowManager.updateViewLayout(buttons[5], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.END;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button6 == true) {
			 add_top = true;
			 mParams.width = (int)((float)16 * mDensity);
			 mParams.height = button_height;
			 mParams.y = mHeight / 3;
   		 buttons[6].setBackgroundColor(Color.GREEN);
   		 buttons[6].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = mHeight / 3;
			 buttons[6].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
			 mWindowManager.addView(buttons[6], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[6].getParent() != null) mWindowManager.updateViewLayout(buttons[6], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.START;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button7 == true) {
			 add_top = true;
			 mParams.width = (int)((float)16 * mDensity);
			 mParams.height = button_height;
			 mParams.y = mHeight / 3;
			 buttons[7].setBackgroundColor(Color.GREEN);
   		 buttons[7].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = mHeight / 3;
			 buttons[7].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
			 mWindowManager.addView(buttons[7], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[7].getParent() != null) mWindowManager.updateViewLayout(buttons[7], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.END | Gravity.BOTTOM;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button8 == true) {
			 add_top = true;
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 mParams.y = 0;
			 buttons[8].setBackgroundColor(Color.GREEN);
   		 buttons[8].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[8].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[8], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[8].getParent() != null) mWindowManager.updateViewLayout(buttons[8], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.START | Gravity.BOTTOM;
		 mParams.x = 0;
    	 mParams.y = 0;
		if (button9 == true) {
			 add_top = true;
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 mParams.y = 0;
			 buttons[9].setBackgroundColor(Color.GREEN);
   		 buttons[9].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.y = 0;
			 buttons[9].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[9], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[9].getParent() != null) mWindowManager.updateViewLayout(buttons[9], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.BOTTOM;
		 mParams.x = 0;
    	 mParams.y = 0;
		 if  (button10 == true) {
			 add_top = true;
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 mParams.x = 0;
			 buttons[10].setBackgroundColor(Color.GREEN);
   		 buttons[10].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
		 }
		 else {
   		 mParams.width = 0;
   		 mParams.height = 0;
			 mParams.x = 0;
			 buttons[10].setBackgroundColor(Color.GREEN);
			 mParams.alpha = 0.0f;
		 }
		 try {
		 mWindowManager.addView(buttons[10], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[10].getParent() != null) mWindowManager.updateViewLayout(buttons[10], mParams);			 
		 }
		 
		 mParams.gravity = Gravity.END | Gravity.TOP;
		 mParams.x = 0;
    	 mParams.y = 0;
    	 // Unlike the legacy path, button0 counts toward add_top and has no fallback role.
    	 if (button0 == true) {
			 add_top = true;
			 mParams.width = button_width;
			 mParams.height = (int)((float)16 * mDensity);
			 buttons[0].setBackgroundColor(Color.GREEN);
   		 buttons[0].setBackgroundResource(R.drawable.button);
			 mParams.alpha = 0.3f;
    	 }
    	 else {
    		 mParams.width = 0;
    		 mParams.height = 0;
    		 buttons[0].setBackgroundColor(Color.GREEN);
    		 mParams.alpha = 0.0f;
    	 }
		 try {
		 mWindowManager.addView(buttons[0], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[0].getParent() != null) mWindowManager.updateViewLayout(buttons[0], mParams);			 
		 }
		 
		 // Button2 comes last so add_top covers all ten other flags. With every flag false, only
		 // this end-side strip at y = -mHeight / 3 shows, e.g. -640 on a 1920-pixel-high screen.
		 mParams.gravity = Gravity.END;
		 mParams.x = 0;
    	 mParams.y = 0;
		 // shown when enabled itself or when no other button is enabled
		if ((button2 == true) || (add_top == false)) {
			mParams.width = (int)((float)16 * mDensity);
			mParams.height = button_height;
			mParams.y = -(mHeight / 3);
   		 	buttons[2].setBackgroundColor(Color.GREEN);
   		 	buttons[2].setBackgroundResource(R.drawable.button);
			mParams.alpha = 0.3f;
		}
		else {
   		 mParams.width = 0;
   		 mParams.height = 0;
		 mParams.y = -(mHeight / 3);
		 buttons[2].setBackgroundColor(Color.GREEN);
		 mParams.alpha = 0.0f;
		}
		 try {
		 mWindowManager.addView(buttons[2], mParams);
		 }
		 catch (Exception e2) {
		     if (buttons[2].getParent() != null) mWindowManager.updateViewLayout(buttons[2], mParams);			 
		 }
	}

	private void resumeAllTimers(ViewGroup vg) {
	    WebView v;
	    for (int i = 0; i < vg.getChildCount(); i++) {
	        View child = vg.getChildAt(i);
	        if (child instanceof WebView) {
	            v = (WebView) child;
	            v.resumeTimers();
	        }

	        try {
	            resumeAllTimers((ViewGroup) child);
	        } catch (Exception e) {
	            //nothing to do
	        }
	    }
	}
	
	/**
	 * Fills the size and density fields from the default display's metrics, which needs
	 * mWindowManager to be set. initial_height receives the width and only marks that measuring
	 * has happened.
	 */
	private void measureScreen() {
		DisplayMetrics metrics = new DisplayMetrics();
	    mWindowManager.getDefaultDisplay().getMetrics(metrics);
	    initial_height = metrics.widthPixels;
	    mWidth = metrics.widthPixels;
	    mHeight = metrics.heightPixels;
	    mDensity = metrics.density;
	}
	
	/**
	 * Creates the eleven marker views here, so they exist before onResume, which runs after
	 * onCreate in the activity lifecycle and runs the overlay code that uses each of them.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		 super.onCreate(bundle);
		 
		 setContentView(R.layout.fisrt_view_activity);
		 instance = this;
		 // The cast throws ClassCastException unless the application object is a startprogram.
		 app = (startprogram) this.getApplicationContext();
		 // The dialog and ads are set up only when the app reports ads as enabled; otherwise
		 // mAdView stays null.
		 if(app.isAdsEnabled()) {		 
			 new DialogManager(this, this, "apppad");
			 initAds();
		 }
		 
		 Button myButton = (Button) findViewById(R.id.first_view_youtube);
   		buttons[0] = new ImageView(this);
   		buttons[1] = new ImageView(this);
   		buttons[2] = new ImageView(this);
   		buttons[3] = new ImageView(this);
   		buttons[4] = new ImageView(this);
   		buttons[5] = new ImageView(this);
   		buttons[6] = new ImageView(this);
   		buttons[7] = new ImageView(this);
   		buttons[8] = new ImageView(this);
   		buttons[9] = new ImageView(this);
   		buttons[10] = new ImageView(this);
   		
	       // The language code of the current configuration picks the video id: "ko" selects the
	       // second id and any other language keeps the first. The vnd.youtube URI needs an
	       // installed app that handles it; when none does, startActivity throws and the catch
	       // below shows a toast.
	       myButton.setOnClickListener(new View.OnClickListener() {	        
	           
	            @Override
	            public void onClick(View arg0) {
	            	 try {
	            	 	String id = "mMqYjVJ28pY"; // video id for other languages
	            	 	String locale = getResources().getConfiguration().locale.getLanguage();
	            	 	if (locale.equals("ko")) {
	            	 		id = "9povnmQbOuw"; // video id for Korean
	            	 	}
	            		    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
	            		    intent.putExtra("force_fullscreen",true); 
	            		    startActivity(intent);
	            		} catch (Exception ex) {
	            		   // YouTube app is not installed
	            			Toast.makeText(firstrunview.this, "YouTube not found", Toast.LENGTH_SHORT).show();
	            		}
	            }
	        });
	 }
	
	/**
	 * onPause has already removed the markers, so this only drops the array references, and only
	 * after an overlay pass has set mWindowManager. The ad view is destroyed and emptied, with any
	 * exception ignored, before super.onDestroy runs.
	 */
	@Override 
	protected void onDestroy(){ 
		 if (mWindowManager != null) {
	 			for (int i = 0; i < (10+1); i++) {
	 				if (buttons[i] != null) {				
	 					buttons[i] = null;
	 				}
	 			}
		 }
		 try {
		 if(mAdView != null) {
			 mAdView.destroy();
			 mAdView.removeAllViews();
			 mAdView.removeAllViewsInLayout();
			 mAdView = null;
		 }
		 }catch(Exception e)  {
			 
		 }
		 super.onDestroy();
	}
	 
	@Override
    protected void onPause(){
		 // Removing in onPause pairs with the add in onResume, so markers show only while this
		 // activity is in the foreground. Markers that were never attached are skipped.
		 if (mWindowManager != null) {
			 for (int i = 0; i < (10+1); i++) {
				 if (buttons[i] != null && buttons[i].getParent() != null) {
					 mWindowManager.removeView(buttons[i]);
				 }
			 }
		 }
		 // Errors while pausing the ad are ignored so super.onPause still runs.
		 try {
			 if(mAdView != null) {
				 mAdView.pause();
			 }}
		 catch(Exception e) {
			 
		 }
		 super.onPause();
		}
	
	/**
	 * Order: super first, then the ad resumes, then the flags load before the overlay pass that
	 * reads them. Reloading on every resume picks up flags that changed while the activity was
	 * paused.
	 */
	@Override  
	protected void onResume(){ 
		 super.onResume();
		 try {
			 if(mAdView != null) {
				 mAdView.resume();
			 }
		 }catch(Exception e) {
			 
		 }
		 loadPreferences(); 
		 // SDK 26 (Android O) and later take addOverlay; older releases take addOverlayLegacy.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
			 addOverlay();
		 }
		 else {
			 addOverlayLegacy(); 
 		}		
	}
}
