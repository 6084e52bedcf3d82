// Stand-in for the old AdMob SDK, which no registry serves: the ad service is not rebuilt here.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * A banner view. There is no ad network behind it, so every request is answered with
 * onFailedToReceiveAd and the app keeps its own view.
 */
public class AdView extends View implements Ad {
	private AdListener listener;

	/**
	 * The size and ad unit id are ignored here, while the SDK's AdView sizes itself by AdSize and
	 * requests ads for that unit.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}
}
