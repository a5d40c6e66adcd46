// Stand-in for the ad SDK: an ad request.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
