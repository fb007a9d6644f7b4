package org.galnonix.wicallapp.model;

/**
 * One row of the call log in calls.db.
 */
public class CallModel {
    private final Long mId;
    private final String mName;
    private final String mTime;
    private final String mStatus;

    public CallModel(Long id, String name, String time, String status) {
        mId = id;
        mName = name;
        mTime = time;
        mStatus = status;
    }
}
