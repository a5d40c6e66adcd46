// Stand-in for the ad SDK: an ad.
package com.google.ads;

public interface Ad {}
