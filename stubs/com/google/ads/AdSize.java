// Stand-in for the old AdMob SDK, which no registry serves: the ad service is not rebuilt here.
package com.google.ads;

/** Size of an ad area. */
public class AdSize {
	/**
	 * Holds no dimensions here, unlike the SDK's BANNER of 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
