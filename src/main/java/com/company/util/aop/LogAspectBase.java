/*
 * Logs the value an intercepted method returned, at debug or info level, through a logger named
 * after the method's declaring type. Each public method resolves the logger, checks that its level
 * is enabled, and only then builds the message, so formatting is skipped when that level is off.
 */
package com.company.util.aop;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogAspectBase {
    private static final String LOG_METHOD_HAS_RETURNED_PATTERN = "%s has returned: %s";

    public void onAfterReturningDebug(JoinPoint joinPoint, Object result) throws Throwable {
        Logger logger = getLogger(joinPoint);
        // The level check keeps String.format from running when debug is disabled.
        if (logger.isDebugEnabled()) {
            logger.debug(getMethodHasReturnedMessage(joinPoint, result));
        }
    }

    public void onAfterReturningInfo(JoinPoint joinPoint, Object result) throws Throwable {
        Logger logger = getLogger(joinPoint);
        if (logger.isInfoEnabled()) {
            logger.info(getMethodHasReturnedMessage(joinPoint, result));
        }
    }

    private Logger getLogger(JoinPoint joinPoint) {
        // Gives one logger per declaring type, so output appears under the intercepted class's
        // logger name.
        return LoggerFactory.getLogger(joinPoint.getSignature().getDeclaringType());
    }

    private String getMethodHasReturnedMessage(JoinPoint joinPoint, Object result) {
        // A null result is printed as the text null.
        return String.format(LOG_METHOD_HAS_RETURNED_PATTERN, joinPoint.getSignature().toShortString(), result);
    }
}
