// Stand-in for the ad SDK's banner sizes (an ad service, not rebuilt here).
package com.google.ads;

public final class AdSize {
	/**
	 * No dimensions here, unlike the SDK's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
