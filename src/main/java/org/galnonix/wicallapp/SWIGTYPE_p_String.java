/*
 * Wraps one long value, set by the constructor or 0 by default; getCPtr returns it, or 0 for null.
 */
package org.galnonix.wicallapp;

public class SWIGTYPE_p_String {
  private long swigCPtr;

  protected SWIGTYPE_p_String(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_String() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_String obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
