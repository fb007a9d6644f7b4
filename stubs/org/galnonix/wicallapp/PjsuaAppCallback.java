package org.galnonix.wicallapp;

/**
 * STAND-IN for the SWIG callback class of the native SIP library, which can't be had here.
 * The pjsua stand-in reports every event through onStarted(text); onStopped(restart) tells
 * that the library stopped (restart != 0 asks for a restart).
 */
public class PjsuaAppCallback {
    public void onStarted(String msg) {
    }

    public void onStopped(int restart) {
    }
}
