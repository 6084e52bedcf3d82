// Stand-in for the old AdMob SDK, which no registry serves: the ad service is not rebuilt here.
package com.google.ads;

/** One request for an ad. */
public class AdRequest {
	/** Why no ad came. */
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INVALID_REQUEST, INTERNAL_ERROR
	}

	private boolean testing;

	/**
	 * Only stores the flag, unlike the SDK's request, which asks the ad network for test ads when
	 * it is set.
	 */
	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
