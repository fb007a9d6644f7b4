package org.galnonix.wicallapp;

/**
 * Message types that LOG sends to the screens' handlers, and the permission that the app's own
 * broadcasts are sent and received with.
 */
public class CONST {
    public static final String EVENTS = "org.galnonix.wicallapp.permission.EVENTS";

    public enum MSG_TYPE {
        STR_DEBUG,
        STR_INFO,
        STR_ERROR,
        CLI_STOP,
        CLI_RESTART,
        QUIT
    }
}
