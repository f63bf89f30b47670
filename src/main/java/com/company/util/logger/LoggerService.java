/*
 * Default logging helpers for implementers: messages are built with String.format and sent to a
 * logger named after the implementing object's runtime class.
 */
package com.company.util.logger;

import org.slf4j.LoggerFactory;

public interface LoggerService {

    default void logTracedInfoMessage(String message) {
        LoggerFactory.getLogger(getClass()).info(message);
    }

    default void logTracedFormattedInfoMessage(String pattern, Object... arguments) {
        // Goes through the info helper, so overriding logTracedInfoMessage also changes formatted
        // info output.
        logTracedInfoMessage(String.format(pattern, arguments));
    }

    default void logTracedFormattedWarnMessage(String pattern, Object... arguments) {
        LoggerFactory.getLogger(getClass()).warn(String.format(pattern, arguments));
    }
}
