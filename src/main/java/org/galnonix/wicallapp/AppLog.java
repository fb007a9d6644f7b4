/*
 * Writes informational messages to the Android log under one fixed tag, returning the result of
 * Log.i.
 */
package org.galnonix.wicallapp;

import android.util.Log;

public class AppLog {

	 private static final String APP_TAG = "AudioRecorder";

	 public static int logString(String message) {

	  return Log.i(APP_TAG, message);

	 }
}
