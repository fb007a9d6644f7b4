package org.galnonix.wicallapp;

import android.os.Handler;
import android.os.Message;

/**
 * Sends a text to a screen's handler as a message of the given type; the handlers broadcast
 * STR_INFO and STR_ERROR texts to the receivers.
 */
public class LOG {
    public static void DEBUG(Handler h, String text) {
        send(h, CONST.MSG_TYPE.STR_DEBUG, text);
    }

    public static void INFO(Handler h, String text) {
        send(h, CONST.MSG_TYPE.STR_INFO, text);
    }

    public static void ERROR(Handler h, String text) {
        send(h, CONST.MSG_TYPE.STR_ERROR, text);
    }

    private static void send(Handler h, CONST.MSG_TYPE type, String text) {
        if (h != null)
            Message.obtain(h, type.ordinal(), text).sendToTarget();
    }
}
