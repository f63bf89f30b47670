/*
 * Runs advice after each successful return from matched methods under com.company and passes it to
 * one of two logging hooks inherited from LogAspectBase. Both hooks only call the base class.
 * Methods in the product's message, socket, service and web packages go to the info hook. Every
 * other matched method goes to the debug hook, so no join point is advised by both.
 */
package com.company.product.aop;

import com.company.util.aop.LogAspectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class LogAspect extends LogAspectBase {
    private static final String RESOURCE_ROOT_MASK = "com.company.product";
    private static final String RESOURCE_LOG_MESSAGE_MASK = "(execution (* " + RESOURCE_ROOT_MASK + ".message..*(..)))";
    private static final String RESOURCE_LOG_SOCKET_MASK = "(execution (* " + RESOURCE_ROOT_MASK + ".socket..*(..)))";
    private static final String RESOURCE_LOG_SERVICE_MASK = "(execution (* " + RESOURCE_ROOT_MASK + ".service..*(..)))";
    private static final String RESOURCE_LOG_WEB_MASK = "(execution (* " + RESOURCE_ROOT_MASK + ".web..*(..)))";
    private static final String RESOURCE_LOG_INFO_MASK = "("
            + RESOURCE_LOG_MESSAGE_MASK
            + " || " + RESOURCE_LOG_SOCKET_MASK
            + " || " + RESOURCE_LOG_SERVICE_MASK
            + " || " + RESOURCE_LOG_WEB_MASK + ")";
    /**
     * Excludes the whole info expression, so adding a package to RESOURCE_LOG_INFO_MASK moves it
     * from debug to info logging without logging it twice.
     */
    private static final String RESOURCE_LOG_DEBUG_MASK = "(execution (* com.company..*(..)))&& !(" + RESOURCE_LOG_INFO_MASK + ")";

    @Override
    @AfterReturning(pointcut = RESOURCE_LOG_DEBUG_MASK, returning = "result")
    public void onAfterReturningDebug(JoinPoint joinPoint, Object result) throws Throwable {
        super.onAfterReturningDebug(joinPoint, result);
    }

    @Override
    @AfterReturning(pointcut = RESOURCE_LOG_INFO_MASK, returning = "result")
    public void onAfterReturningInfo(JoinPoint joinPoint, Object result) throws Throwable {
        super.onAfterReturningInfo(joinPoint, result);
    }
}
