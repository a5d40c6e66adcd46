/*
 * On each a() call, passes the value of ia.a().b() to its owning fb.
 */
package com.flurry.android.monolithic.sdk.impl;

class fc
  extends jf
{
  fc(fb owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    // Skipped while the owner's f is set.
    if (!this.a.f) {
      this.a.d(ia.a().b());
    }
    fb.access$1000(this.a, ia.a().b());
  }
  
  final fb a;
}
