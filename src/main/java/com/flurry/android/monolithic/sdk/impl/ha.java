/*
 * An fr callback bound to a gz owner, carrying a fixed key and long value.
 */
package com.flurry.android.monolithic.sdk.impl;

class ha implements fr {
   final String key;
   final long value;
   final gz owner;

   ha(gz owner, String key, long value) {
      this.owner = owner;
      this.key = key;
      this.value = value;
   }

   /**
    * Static gz.a runs with the request and key before owner.a receives the key and boxed value.
    */
   @Override
   public void a(fq request) throws Exception {
      gz.a(this.owner, request, this.key);
      this.owner.a(this.key, Long.valueOf(this.value));
   }
}
