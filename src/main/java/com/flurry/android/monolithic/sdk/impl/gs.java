/*
 * Implements fs by passing each request, callback, state and parameter map unchanged to static
 * gr.a.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

final class gs implements fs {
   gs() {
   }

   public void a(fq request, fr callback, gx state, HashMap<String, Object> params) throws Exception {
      gr.a(request, callback, state, params);
   }
}
