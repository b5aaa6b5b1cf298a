package com.renberix.sdk.models;

import java.util.Calendar;

/**
 * One impression record of table_frequency; timeStamp (column tameStamp) is in seconds.
 */
public class FreEntity {
    public long _id;
    public int channelId;
    public String placementId;
    public int month;
    public int day;
    public int hour;
    public long timeStamp;

    public FreEntity() {
    }

    /** An impression now: stamps the current month, day, hour and time. */
    public FreEntity(int channelId, String placementId) {
        // One Calendar instance, so month, day, hour and timeStamp all describe the same instant.
        Calendar c = Calendar.getInstance();
        this.channelId = channelId;
        this.placementId = placementId;
        // Calendar.MONTH counts from 0, so adding 1 stores 1 to 12.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        // Milliseconds divided down to whole seconds, as the table column expects.
        timeStamp = c.getTimeInMillis() / 1000;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
