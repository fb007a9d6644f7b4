/*
 * Holds a single long handle given at construction, 0 by default; getCPtr yields it, or 0 when
 * passed null.
 */
package org.galnonix.wicallapp;

public class SWIGTYPE_p_pj_str_t {
  private long swigCPtr;

  protected SWIGTYPE_p_pj_str_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pj_str_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pj_str_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
