/*
 * Runs tasks for one message handler on a fixed-size thread pool that is created on the first put
 * and discarded on shutdown. put and shutdown are synchronized on the factory, so creating and
 * tearing down the pool cannot interleave. A put after shutdown builds a new pool. Tasks go
 * straight into the pool's bounded queue, where the prestarted core threads take them.
 */
package com.company.util.message.factory;

import com.company.util.common.CommonUtils;
import com.company.util.message.handler.MessageHandler;
import com.company.util.socket.config.common.BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig;

import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MessageHandlerFactory<RequestMessage, ResponseMessage> {

    private final MessageHandler<RequestMessage, ResponseMessage> messageHandler;

    private final BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig config;

    /**
     * Null until the first put, and null again after shutdown.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    public MessageHandlerFactory(MessageHandler<RequestMessage, ResponseMessage> messageHandler,
                                 BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig config) {
        this.messageHandler = messageHandler;
        this.config = config;
    }

    public MessageHandler<RequestMessage, ResponseMessage> getMessageHandler() {
        return messageHandler;
    }

    /* Puts the task to the queue, waiting the blocking queue timeout for a free place: false when the queue stays full */
    public synchronized boolean put(Runnable task) throws InterruptedException {
        if (Objects.isNull(threadPoolExecutor)) {
            threadPoolExecutor = newThreadPoolExecutor();
        }
        // The task is offered to the queue instead of passed to execute, so it runs only because
        // every core thread was prestarted in newThreadPoolExecutor.
        return threadPoolExecutor.getQueue().offer(task, config.getBlockingQueueTimeout(), config.getBlockingQueueTimeUnit());
    }

    private ThreadPoolExecutor newThreadPoolExecutor() {
        /* The JVM option named by the config overrides its thread number */
        int threadNumber = CommonUtils.readLongCommandLineArgument(config.getThreadMaxNumberOption(), config.getThreadMaxNumber()).intValue();
        // Core and maximum size are equal, so the pool never grows past threadNumber, and the zero
        // keep-alive does not affect core threads.
        ThreadPoolExecutor newThreadPoolExecutor = new ThreadPoolExecutor(threadNumber, threadNumber, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(config.getQueueCapacity()));
        newThreadPoolExecutor.prestartAllCoreThreads();
        return newThreadPoolExecutor;
    }

    /* Lets the work in progress finish, then interrupts it at most the max shutdown attempt quantity times */
    public synchronized void shutdown() throws InterruptedException {
        if (Objects.isNull(threadPoolExecutor)) {
            return;
        }
        threadPoolExecutor.shutdown();
        // First waits the process-finishing timeout so queued and running tasks can end without
        // being interrupted.
        boolean terminated = threadPoolExecutor.awaitTermination(config.getProcessFinishingWaitingTimeout(), config.getProcessFinishingWaitingTimeUnit());
        // With maxShutdownAttemptQuantity 2, at most two rounds of shutdownNow and a wait follow;
        // with 0, running tasks are never interrupted.
        for (int attempt = 0; !terminated && attempt < config.getMaxShutdownAttemptQuantity(); attempt++) {
            threadPoolExecutor.shutdownNow();
            terminated = threadPoolExecutor.awaitTermination(config.getShutdownFinishingWaitingTimeout(), config.getShutdownFinishingWaitingTimeUnit());
        }
        // The reference is cleared even if the pool did not terminate.
        threadPoolExecutor = null;
    }
}
