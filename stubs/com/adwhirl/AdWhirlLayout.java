// Stand-in for the AdWhirl SDK, an ad service not rebuilt here: it fetches no ad, keeps what it is
// given and raises the generic event once, when attached to the window.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	private final String key;
	private AdWhirlInterface adWhirlInterface;
	private int maxWidth;
	private int maxHeight;
	private boolean raised;

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		this.key = key;
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public String getKey() {
		return key;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!raised && adWhirlInterface != null) {
			raised = true;
			adWhirlInterface.adWhirlGeneric();
		}
	}
}
