// Stand-in for the ad SDK's banner size: an ad service is not rebuilt here.
package com.google.ads;

public class AdSize {

	/**
	 * Holds no size here; the ad SDK's BANNER is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
