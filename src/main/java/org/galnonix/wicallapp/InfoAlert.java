package org.galnonix.wicallapp;

/**
 * ShowAlert titled as information, for the reason a call ended.
 */
public class InfoAlert extends ShowAlert {
    @Override
    String title() {
        return "Info";
    }
}
