// Stand-in for the old AdMob SDK, which no registry serves: the ad service is not rebuilt here.
package com.google.ads;

/** Anything that shows an ad. */
public interface Ad {
}
