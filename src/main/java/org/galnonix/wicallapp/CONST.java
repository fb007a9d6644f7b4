package org.galnonix.wicallapp;

/**
 * Message types that LOG sends to the screens' handlers.
 */
public class CONST {
    public enum MSG_TYPE {
        STR_DEBUG,
        STR_INFO,
        STR_ERROR,
        CLI_STOP,
        CLI_RESTART,
        QUIT
    }
}
