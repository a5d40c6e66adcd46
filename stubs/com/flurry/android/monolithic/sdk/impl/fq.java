// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

class fq {}
