/*
 * A mutable bean carrying the settings for one socket worker. It names the handler class that
 * serves the worker and the host and port it uses. It also holds the thread pool, queue and
 * shutdown settings that MessageHandlerFactory reads. Each timeout is stored as a count plus a
 * separate TimeUnit, and both are passed together to the waiting calls. Unset fields keep Java
 * defaults: zero for numbers and null for strings and units.
 */
package com.company.util.socket.config.common;

import java.util.concurrent.TimeUnit;

public class BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig {
    /**
     * MessageHandlerFactoryLoader compares this with MessageHandler.getName to pick the handler
     * bean.
     */
    private String className;
    private String host;
    private int port;
    /**
     * Number of shutdownNow rounds tried after the graceful wait fails; zero means no forced
     * interruption.
     */
    private int maxShutdownAttemptQuantity;
    private TimeUnit shutdownFinishingWaitingTimeUnit;
    /**
     * How long each forced shutdown round waits for the pool to terminate.
     */
    private long shutdownFinishingWaitingTimeout;
    /**
     * Used as both the core and maximum pool size unless the JVM option overrides it.
     * ThreadPoolExecutor rejects values below 1.
     */
    private int threadMaxNumber;
    /**
     * Name of the system property that can replace threadMaxNumber. Its value must parse as a
     * long, or the default is used.
     */
    private String threadMaxNumberOption;
    private TimeUnit processFinishingWaitingTimeUnit;
    /**
     * Graceful wait after shutdown, before any interruption.
     */
    private long processFinishingWaitingTimeout;
    /**
     * Capacity of the ArrayBlockingQueue; values below 1 make its constructor throw.
     */
    private int queueCapacity;
    private TimeUnit blockingQueueTimeUnit;
    /**
     * How long put waits for a free queue slot before returning false.
     */
    private long blockingQueueTimeout;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMaxShutdownAttemptQuantity() {
        return maxShutdownAttemptQuantity;
    }

    public void setMaxShutdownAttemptQuantity(int maxShutdownAttemptQuantity) {
        this.maxShutdownAttemptQuantity = maxShutdownAttemptQuantity;
    }

    public TimeUnit getShutdownFinishingWaitingTimeUnit() {
        return shutdownFinishingWaitingTimeUnit;
    }

    public void setShutdownFinishingWaitingTimeUnit(TimeUnit shutdownFinishingWaitingTimeUnit) {
        this.shutdownFinishingWaitingTimeUnit = shutdownFinishingWaitingTimeUnit;
    }

    public long getShutdownFinishingWaitingTimeout() {
        return shutdownFinishingWaitingTimeout;
    }

    public void setShutdownFinishingWaitingTimeout(long shutdownFinishingWaitingTimeout) {
        this.shutdownFinishingWaitingTimeout = shutdownFinishingWaitingTimeout;
    }

    public int getThreadMaxNumber() {
        return threadMaxNumber;
    }

    public void setThreadMaxNumber(int threadMaxNumber) {
        this.threadMaxNumber = threadMaxNumber;
    }

    public String getThreadMaxNumberOption() {
        return threadMaxNumberOption;
    }

    public void setThreadMaxNumberOption(String threadMaxNumberOption) {
        this.threadMaxNumberOption = threadMaxNumberOption;
    }

    public TimeUnit getProcessFinishingWaitingTimeUnit() {
        return processFinishingWaitingTimeUnit;
    }

    public void setProcessFinishingWaitingTimeUnit(TimeUnit processFinishingWaitingTimeUnit) {
        this.processFinishingWaitingTimeUnit = processFinishingWaitingTimeUnit;
    }

    public long getProcessFinishingWaitingTimeout() {
        return processFinishingWaitingTimeout;
    }

    public void setProcessFinishingWaitingTimeout(long processFinishingWaitingTimeout) {
        this.processFinishingWaitingTimeout = processFinishingWaitingTimeout;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    public void setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    public TimeUnit getBlockingQueueTimeUnit() {
        return blockingQueueTimeUnit;
    }

    public void setBlockingQueueTimeUnit(TimeUnit blockingQueueTimeUnit) {
        this.blockingQueueTimeUnit = blockingQueueTimeUnit;
    }

    public long getBlockingQueueTimeout() {
        return blockingQueueTimeout;
    }

    public void setBlockingQueueTimeout(long blockingQueueTimeout) {
        this.blockingQueueTimeout = blockingQueueTimeout;
    }
}
