package com.dranovio.exhibitor;

import java.util.Date;

/**
 * Time stamps for records changed on the device (for example an order's mod_date).
 */
public class SyncService {

    /**
     * @return the current time, as {@link TimeUtils#now()}
     */
    public static Date getTimestamp() {
        return TimeUtils.now();
    }
}
