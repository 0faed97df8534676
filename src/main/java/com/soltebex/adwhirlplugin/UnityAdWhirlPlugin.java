/*
 * Places one ad banner over a Unity Android activity and keeps it in line with the latest show or
 * hide request. init stores the activity and ID, then posts GenerateUIRunnable to add an empty
 * full-screen container. showBanner and hideBanner only record the desired state and call
 * checkState, which posts at most one show or hide runnable at a time, guarded by SimpleLock. Each
 * runnable releases the lock when done and calls checkState again, so requests made meanwhile are
 * applied next. init must run first, since checkState uses the lock and activity it sets.
 */
package com.soltebex.adwhirlplugin;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;

public class UnityAdWhirlPlugin {
	private static final int STATE_SHOW_AD = 0;
	private static final int STATE_NO_AD   = 1;
	private static volatile int _desiredState; // Show or hide the AdLayout.
	private static volatile int _currentState; // If in the middle of a switch, this will be different from _desiredState
	private static volatile int _desiredGravity;
	/**
	 * Gravity actually applied to the container; set in init and by ShowAdRunnable.
	 */
	private static volatile int _gravity; 
	private static SimpleLock _lock;
	private static LinearLayout _baseLayout; // invisible layout we place the adwhirllayout in.
	private static AdWhirlLayout _adWhirlLayout = null;
	private static Activity _unityActivity;
	private static String _adWhirlID;
	
	
	public static void init(Activity context, String id) {
		// Repeated calls are ignored while a banner layout exists, and always for the same activity.
		if(null == _adWhirlLayout && context != _unityActivity) {
			_unityActivity = context;
			_adWhirlID     = id;
			_lock          = new SimpleLock();
			_gravity = Gravity.TOP;
			_desiredGravity = _gravity;
			_desiredState = STATE_NO_AD;
			_currentState = STATE_NO_AD;		
			// Held until the container exists, so early showBanner calls are only recorded and
			// then applied by GenerateUIRunnable's final checkState.
			_lock.lock();
			context.runOnUiThread(new GenerateUIRunnable());
		}
	}
	
	public static void setTesting(boolean testing) {
		AdWhirlTargeting.setTestMode(testing);
	}
	
	public static void showBanner(boolean onTop) {
		_desiredState = STATE_SHOW_AD;
		if(onTop) {
			_desiredGravity = Gravity.TOP;
		} else {
			_desiredGravity = Gravity.BOTTOM;
		}
		checkState();
	}
	
	public static void hideBanner() {
		_desiredState = STATE_NO_AD;
		checkState();
	}
	
	// *** Helper functions below this point. ***
	private static boolean inDesiredState() {
		// Gravity matters only while shown: desired top with current shown at bottom gives false,
		// so checkState rebuilds the banner at the top.
		return (_desiredState == STATE_NO_AD   && _currentState == STATE_NO_AD) ||
			   (_desiredState == STATE_SHOW_AD && _currentState == STATE_SHOW_AD && _gravity == _desiredGravity);
	}
	
	private static void checkState() {
		// If a runnable is pending, tryLock fails and the request waits in the desired fields
		// until that runnable's own checkState.
		if(!inDesiredState() && _lock.tryLock()) {
			if(_desiredState == STATE_SHOW_AD) {
				_unityActivity.runOnUiThread(new ShowAdRunnable());
			} else {
				_unityActivity.runOnUiThread(new HideAdRunnable());
			}
		}
	}
	
	// *** Runnables Below this point. ***
	private static class GenerateUIRunnable implements Runnable {
		public GenerateUIRunnable() {
			// Nothing
		}
		
		public void run() {
			// Stick the layout in the activity in the hidden state
			_baseLayout = new LinearLayout(_unityActivity);
			_baseLayout.setHorizontalGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams layoutParamsFillScreen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			_unityActivity.addContentView(_baseLayout, layoutParamsFillScreen);
			_currentState = STATE_NO_AD;
			_lock.unlock();
			checkState();
		}
	}
	
	private static class ShowAdRunnable implements Runnable {
		public ShowAdRunnable() {
			// Nothing
		}
		
		public void run() {
			// Drops any earlier banner so a gravity change replaces it instead of adding a second
			// one.
			_baseLayout.removeView(_adWhirlLayout);
			_adWhirlLayout = new AdWhirlLayout(_unityActivity,_adWhirlID);
			_adWhirlLayout.setAdWhirlInterface(new UnityAdWhirlInterface());
			
			int height;
			int width;

			// Screen density; the banner size is chosen from the width in DP rather than pixels.
			final float scale = _unityActivity.getResources().getDisplayMetrics().density;
				
			int screenWidth;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = _unityActivity.getWindowManager().getDefaultDisplay();
				screenWidth = display.getWidth();
			} else {
				Point size = new Point();

				_unityActivity.getWindowManager().getDefaultDisplay().getSize(size);
				screenWidth = size.x;
			}

			// Example: 1080 px at density 3.0 gives 360 dp, so 320x50; 1536 px at density 2.0
			// gives 768 dp, so 728x90.
			int dpWidth = Math.round(screenWidth/scale);
			if (dpWidth >= 728) {
				width = 728;
				height = 90;
				AdWhirlTargeting.setAdSize(AdWhirlTargeting.AdSize.LARGE_BANNER);
			} else if (dpWidth >= 468) {
				width = 468;
				height = 60;
				AdWhirlTargeting.setAdSize(AdWhirlTargeting.AdSize.MEDIUM_BANNER);
			} else { // should be as low as 320x50
				width = 320;
				height = 50;
				AdWhirlTargeting.setAdSize(AdWhirlTargeting.AdSize.SMALL_BANNER);
			}			
			
			 
			_adWhirlLayout.setMaxWidth(width);
			_adWhirlLayout.setMaxHeight(height);
			
			// Ads are width/height of the physical pixels on the device. Scale them accordingly.
			_adWhirlLayout.setMaxWidth((int) (width * scale));
			// These override the dp limits just set; 320x50 at density 3.0 becomes 960x150 pixels.
			_adWhirlLayout.setMaxHeight((int) (height * scale));
			
			
			_gravity = _desiredGravity;
			_baseLayout.setVerticalGravity(_gravity);
			
			_baseLayout.addView(_adWhirlLayout);
			_currentState = STATE_SHOW_AD;
			_lock.unlock();
			checkState();
		}
	}
	
	private static class HideAdRunnable implements Runnable {
		public HideAdRunnable() {
			// Nothing
		}
		
		public void run() {
			// Only posted when the current state is shown, which ShowAdRunnable sets after
			// creating the layout.
			if(_adWhirlLayout != null) {
				_baseLayout.removeView(_adWhirlLayout);
				_adWhirlLayout = null;
				_currentState = STATE_NO_AD;
				_lock.unlock();
				checkState();
			}
			
		}
	}
	
	private static class UnityAdWhirlInterface implements AdWhirlLayout.AdWhirlInterface {
		@Override
	    public void adWhirlGeneric() {
			Log.e("AdWhirl SDK", "In AdWhirlGeneric()");
		}

	}
	
	/**
	 * A flag, not tied to a thread: init locks on the caller's thread and the UI runnables unlock,
	 * so it only marks that a UI change is pending.
	 */
	private static class SimpleLock {
		boolean _locked;
		public SimpleLock() {
			_locked = false;
		}	
		
		public synchronized void lock() {
			_locked = true;
		}
		
		/**
		 * Test-and-set under the monitor, so two threads calling checkState at once cannot both
		 * post a runnable.
		 */
		public synchronized boolean tryLock() {
			if(_locked)
				return false;
			else {
				_locked = true;
				return true;
			}
		}
		public synchronized void unlock() {
			_locked = false;
		}
	}
}
