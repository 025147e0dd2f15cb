// Stand-in for the ad SDK's obfuscated name of its ad sizes (an ad service, not rebuilt here):
// a is the banner.
package com.google.ads;

public final class d {
	public static final AdSize a = AdSize.BANNER;
}
