package org.galnonix.wicallapp;

/**
 * One chat bubble: its text, its date and whether this device sent it.
 */
public class MessageData {
    private long id;
    private String message;
    private String date;
    private boolean isMe;

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getIsme() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }
}
