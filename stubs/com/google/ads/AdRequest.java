// Stand-in for the ad SDK's ad request: an ad service is not rebuilt here, so nothing is requested.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * The device id is ignored here; the ad SDK records it.
	 */
	public AdRequest addTestDevice(String testDevice) {
		return this;
	}
}
