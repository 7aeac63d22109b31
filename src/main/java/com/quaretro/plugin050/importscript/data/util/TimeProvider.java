package com.quaretro.plugin050.importscript.data.util;

import org.joda.time.LocalDateTime;

public class TimeProvider {

    /**
     * @return the local date and time of now
     */
    public static LocalDateTime getLocalDateTime() {
        return new LocalDateTime();
    }
}
