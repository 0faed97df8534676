/*
 * Runs the plug-in's calls in the order a Unity game would (init, setTesting, showBanner top then
 * bottom, hideBanner), each on its own game thread, and prints one line per step describing what
 * the activity's layout then holds. The screen and key come from the screen and key system
 * properties when given, else the defaults, and plug-in logs go to standard output beside the step
 * lines.
 */
package com.soltebex.adwhirlplugin;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Does the Unity game's part, with a plain Activity for Unity's player activity; see the README. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		RuntimeEnvironment.setQualifiers(System.getProperty("screen", "w360dp-h640dp-xxhdpi"));
		ShadowLog.stream = System.out;
		Activity activity = UnityAdWhirlPluginTest.activity();
		String key = System.getProperty("key", "example-key");
		step("init", () -> UnityAdWhirlPlugin.init(activity, key), activity);
		step("setTesting(true)", () -> UnityAdWhirlPlugin.setTesting(true), activity);
		step("showBanner(true)", () -> UnityAdWhirlPlugin.showBanner(true), activity);
		step("showBanner(false)", () -> UnityAdWhirlPlugin.showBanner(false), activity);
		step("hideBanner", UnityAdWhirlPlugin::hideBanner, activity);
	}

	private static void step(String name, Runnable call, Activity activity) throws Exception {
		UnityAdWhirlPluginTest.onGameThread(call);
		String line = name + ":";
		LinearLayout base = UnityAdWhirlPluginTest.base(activity);
		// base is null until init has added the layout, so the loop checks it before counting
		// children.
		for(int i = 0; base != null && i < base.getChildCount(); i++) {
			AdWhirlLayout banner = (AdWhirlLayout) base.getChildAt(i);
			line += String.format(" [key %s, %s, %dx%d px, %s, test mode %b]", banner.getKey(),
					UnityAdWhirlPluginTest.gravity(base) == Gravity.TOP ? "top" : "bottom",
					banner.getMaxWidth(), banner.getMaxHeight(), AdWhirlTargeting.getAdSize(),
					AdWhirlTargeting.getTestMode());
		}
		System.out.println(base == null || base.getChildCount() == 0 ? line + " no banner" : line);
	}
}
