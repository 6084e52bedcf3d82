// Stand-in for the old AdMob SDK, which no registry serves: the ad service is not rebuilt here.
package com.google.ads;

/** Told what became of an ad request. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
