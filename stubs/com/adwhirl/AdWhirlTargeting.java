// Stand-in for the AdWhirl SDK, an ad service not rebuilt here: it keeps the test mode and ad size.
package com.adwhirl;

public class AdWhirlTargeting {
	public enum AdSize { SMALL_BANNER, MEDIUM_BANNER, LARGE_BANNER }

	private static boolean testMode;
	private static AdSize adSize;

	public static void setTestMode(boolean testMode) {
		AdWhirlTargeting.testMode = testMode;
	}

	public static boolean getTestMode() {
		return testMode;
	}

	public static void setAdSize(AdSize adSize) {
		AdWhirlTargeting.adSize = adSize;
	}

	public static AdSize getAdSize() {
		return adSize;
	}
}
