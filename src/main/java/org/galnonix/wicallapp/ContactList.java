/*
 * Holds a replaceable reference to a thread-safe list of device models. The reference is null
 * until setArrayList is called, and the constructor ignores its context.
 */
package org.galnonix.wicallapp;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import org.galnonix.wicallapp.model.DeviceModel;

public class ContactList {

    private CopyOnWriteArrayList<DeviceModel> array_list;

    public ContactList(Context context)
    {
    }

    public CopyOnWriteArrayList<DeviceModel> getArrayList() {

        return array_list;
    }

    public void setArrayList(CopyOnWriteArrayList<DeviceModel> cwalist)
    {
        this.array_list = cwalist;
    }

}
