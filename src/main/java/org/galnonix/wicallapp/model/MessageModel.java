/*
 * Mutable holder for one msgs row as MSGDBHelper builds it: a row id, a device name, the
 * device-side time and text, the local time and text, and the read flag string.
 */
package org.galnonix.wicallapp.model;

public class MessageModel {
    private long mId;
    private String mDevicename;
    private String mTimeDevice;
    private String mTextDevice;
    private String mTimeMe;
    private String mTextMe;
    private String mRead;


    public MessageModel() {

    }

    /**
     * The arguments follow the msgs column order, with the device time and text before the local
     * time and text. Mixing up these four same-typed strings still compiles.
     */
    public MessageModel(long id, String devicename, String timedevice, String textdevice,String timeme, String textme, String read) {
        super();
        this.mId = id;
        this.mDevicename = devicename;
        this.mTimeDevice = timedevice;
        this.mTextDevice = textdevice;
        this.mTimeMe = timeme;
        this.mTextMe = textme;
        this.mRead = read;

    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setDeviceName(String devicename) {
        this.mDevicename = devicename;
    }

    public String getDevicename() {
        return mDevicename;
    }

    public String getTimeDevice() {
        return mTimeDevice;
    }

    public void setTimeDevice(String timedevice) {
        this.mTimeDevice = timedevice;
    }

    public String getTimeMe() {
        return mTimeMe;
    }

    public void setTimeMe(String timeme) {
        this.mTimeMe = timeme;
    }

    public String getTextDevice() {
        return mTextDevice;
    }

    public void setTextDevice(String textdevice) {
        this.mTextDevice = textdevice;
    }
    public String getTextMe() {
        return mTextMe;
    }

    public void setTextMe(String textme) {
        this.mTextMe = textme;
    }

    /**
     * getReadStatus and setStatus share the mRead field. It holds the msgread text, which
     * MSGDBHelper compares with 'N' and sets to 'Y'.
     */
    public String getReadStatus() {
        return mRead;
    }

    public void setStatus(String status) {
        this.mRead = status;
    }
}
