package org.galnonix.wicallapp.model;

/**
 * One entry of MainActivity's drawer; the drawer shows its title.
 */
public class DrawerItem {
    private final String mTitle;

    public DrawerItem(String title) {
        mTitle = title;
    }

    public String toString() {
        return mTitle;
    }
}
