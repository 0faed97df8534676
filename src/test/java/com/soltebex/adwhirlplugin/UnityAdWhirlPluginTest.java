/*
 * Drives the plug-in's static calls from a separate thread, as a Unity game would, inside a
 * Robolectric activity, then reads back the layout the plug-in put in the activity's content view.
 * Each test checks the banner child, the layout's vertical gravity and the ad size and test mode
 * held in AdWhirlTargeting. That state is static and outlives a test, so every test that shows a
 * banner hides it before ending.
 */
package com.soltebex.adwhirlplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.AdWhirlTargeting.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityAdWhirlPluginTest {
	/** Calls the plug-in from the game's thread, as Unity does, then runs what it posted. */
	static void onGameThread(Runnable call) throws Exception {
		Thread game = new Thread(call);
		game.start();
		game.join();
		// Joining first means the call has finished queuing its work; idling the main looper then
		// runs those tasks so the views exist before a test looks.
		ShadowLooper.idleMainLooper();
	}

	/** The plug-in's layout, or null before init has added it. */
	static LinearLayout base(Activity activity) {
		// getChildAt returns null when the content view has no child, which is how a skipped init
		// shows.
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static LinearLayout init(Activity activity, String key) throws Exception {
		onGameThread(() -> UnityAdWhirlPlugin.init(activity, key));
		return base(activity);
	}

	private static void show(boolean onTop) throws Exception {
		onGameThread(() -> UnityAdWhirlPlugin.showBanner(onTop));
	}

	private static void hide() throws Exception {
		onGameThread(UnityAdWhirlPlugin::hideBanner);
	}

	static int gravity(LinearLayout base) {
		// Masking keeps only the vertical bits, so any horizontal gravity on the layout does not
		// spoil the compare with TOP or BOTTOM.
		return base.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
	}

	@Test
	public void initAddsAnEmptyLayoutAndIsIgnoredWhileABannerExists() throws Exception {
		LinearLayout base = init(activity(), "key");
		assertEquals(0, base.getChildCount());
		show(true);
		Activity other = activity();
		// The first banner is still shown, so init on a second activity adds nothing there and
		// base returns null.
		assertEquals(null, init(other, "other"));
		hide();
	}

	@Test
	public void setTestingReachesTargeting() throws Exception {
		onGameThread(() -> UnityAdWhirlPlugin.setTesting(true));
		assertEquals(true, AdWhirlTargeting.getTestMode());
		onGameThread(() -> UnityAdWhirlPlugin.setTesting(false));
		assertEquals(false, AdWhirlTargeting.getTestMode());
	}

	@Test
	public void showBannerSizesTheBannerFromTheScreenWidth() throws Exception {
		// At xxhdpi one dp is three pixels, so the 360dp screen's 960x150 px is 320x50 dp; on the
		// mdpi screens dp and px match.
		checkSize("w360dp-h640dp-xxhdpi", true, AdSize.SMALL_BANNER, 960, 150);
		checkSize("w480dp-h800dp-mdpi", false, AdSize.MEDIUM_BANNER, 468, 60);
		checkSize("w800dp-h480dp-mdpi", true, AdSize.LARGE_BANNER, 728, 90);
	}

	private static void checkSize(String screen, boolean onTop, AdSize size, int width, int height)
			throws Exception {
		// Qualifiers must be set before the activity is built so it starts with that screen.
		RuntimeEnvironment.setQualifiers(screen);
		LinearLayout base = init(activity(), "sized");
		show(onTop);
		assertEquals(1, base.getChildCount());
		AdWhirlLayout banner = (AdWhirlLayout) base.getChildAt(0);
		assertEquals("sized", banner.getKey());
		assertEquals(onTop ? Gravity.TOP : Gravity.BOTTOM, gravity(base));
		assertEquals(size, AdWhirlTargeting.getAdSize());
		assertEquals(width, banner.getMaxWidth());
		assertEquals(height, banner.getMaxHeight());
		hide();
	}

	@Test
	public void hideBannerTakesTheBannerOutAndDoesNothingWithoutOne() throws Exception {
		LinearLayout base = init(activity(), "key");
		hide();
		show(false);
		assertEquals(1, base.getChildCount());
		hide();
		assertEquals(0, base.getChildCount());
	}

	@Test
	public void showBannerStraightAfterInitIsAppliedOnceTheLayoutExists() throws Exception {
		Activity activity = activity();
		// Both calls run before the main looper is idled, so showBanner arrives while init's
		// layout is not yet in place.
		onGameThread(() -> {
			UnityAdWhirlPlugin.init(activity, "key");
			UnityAdWhirlPlugin.showBanner(false);
		});
		LinearLayout base = base(activity);
		assertEquals(1, base.getChildCount());
		assertEquals(Gravity.BOTTOM, gravity(base));
		hide();
	}

	@Test
	public void genericEventIsLoggedAsAnError() throws Exception {
		init(activity(), "key");
		show(true);
		// The banner raises its generic event once, when attached to the window, which happens as
		// showBanner's posted work runs.
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("AdWhirl SDK").get(0);
		assertEquals(Log.ERROR, item.type);
		assertEquals("In AdWhirlGeneric()", item.msg);
		hide();
	}

	@Test
	public void movingABannerKeepsOneThatHideBannerTakesOut() throws Exception {
		LinearLayout base = init(activity(), "key");
		show(true);
		show(false);
		assertEquals(1, base.getChildCount());
		assertEquals(Gravity.BOTTOM, gravity(base));
		hide();
		assertEquals(0, base.getChildCount());
	}
}
