/*
 * Implements both callbacks of ex for one owning em, logging each call and then passing its
 * arguments on to that owner.
 */
package com.flurry.android.monolithic.sdk.impl;

class eq
  implements ex
{
  eq(em owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a(int statusCode, String responseMessage, String reportId, String reportData)
  {
    ja.a(5, em.f, "--onReport " + reportId + " sent. HTTP response: " + statusCode + " : " + responseMessage);
    if (ja.c() <= 3) {
      ia.a().a(new er(this, statusCode));
    }
    // The owner handles the report before its g() runs.
    em.access$800(this.a, reportId, reportData, statusCode);
    this.a.g();
  }
  
  @Override
  public void a(String errorMessage, String detail)
  {
    ja.a(5, em.f, "--onServerError " + errorMessage);
    this.a.b(errorMessage, detail);
  }
  
  final em a;
}
