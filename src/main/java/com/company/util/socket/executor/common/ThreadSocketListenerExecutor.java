/*
 * Runs one SocketListener task per host and port on an injected ExecutorService and tracks each
 * task's Future by descriptor. Start submits listen. Stop asks the listener to stop, then waits a
 * bounded time for its future. Waiting for all blocks with no timeout on every tracked future. The
 * executor, listener, descriptor set and timeout must be set before use. Entries in the futures
 * map are never removed, so a stopped socket keeps its finished future until it is started again.
 */
package com.company.util.socket.executor.common;

import com.company.util.logger.LoggerService;
import com.company.util.socket.SocketDescriptor;
import com.company.util.socket.SocketListener;
import com.company.util.socket.common.BaseSocketDescriptor;
import com.company.util.socket.executor.SocketListenerExecutor;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadSocketListenerExecutor implements SocketListenerExecutor, LoggerService {
    private static final String LOG_SOCKET_WAS_NOT_RELEASED_PATTERN = "Socket %s:%d was not released in %d %s";
    private static final String LOG_SOCKET_LISTENER_HAS_FAILED_PATTERN = "Socket listener %s has failed: %s";

    private ExecutorService executorService;

    private SocketListener<?, ?, ?> socketListener;

    /**
     * The configured sockets. startSocketListeners and isMySocket read this set, while stop and
     * wait work from the futures map.
     */
    private Set<SocketDescriptor> socketDescriptors;

    private TimeUnit socketTimeUnit;

    private long socketWaitForReleaseTimeout;

    /**
     * A concurrent map, so stop and wait can iterate it while startSocketListener adds entries
     * without a ConcurrentModificationException.
     */
    private final Map<SocketDescriptor, Future<?>> socketListenerFutures = new ConcurrentHashMap<>();

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void setSocketListener(SocketListener<?, ?, ?> socketListener) {
        this.socketListener = socketListener;
    }

    protected void setSocketDescriptors(Set<SocketDescriptor> socketDescriptors) {
        this.socketDescriptors = socketDescriptors;
    }

    public Set<SocketDescriptor> getSocketDescriptors() {
        return socketDescriptors;
    }

    public void setSocketTimeUnit(TimeUnit socketTimeUnit) {
        this.socketTimeUnit = socketTimeUnit;
    }

    public void setSocketWaitForReleaseTimeout(long socketWaitForReleaseTimeout) {
        this.socketWaitForReleaseTimeout = socketWaitForReleaseTimeout;
    }

    @Override
    public boolean isMySocket(String host, int port) {
        // Matches by host and port through BaseSocketDescriptor's value equality.
        return getSocketDescriptors().contains(new BaseSocketDescriptor(host, port));
    }

    @Override
    public synchronized void startSocketListener(String host, int port) {
        SocketDescriptor socketDescriptor = new BaseSocketDescriptor(host, port);
        Future<?> socketListenerFuture = socketListenerFutures.get(socketDescriptor);
        /* A running socket listener is not started again */
        if (Objects.isNull(socketListenerFuture) || socketListenerFuture.isDone()) {
            // A finished future, whether listen returned or threw, is replaced by a new
            // submission.
            socketListenerFutures.put(socketDescriptor, executorService.submit(() -> socketListener.listen(host, port)));
        }
    }

    @Override
    public void startSocketListeners() {
        getSocketDescriptors().forEach(s -> startSocketListener(s.getHost(), s.getPort()));
    }

    @Override
    public void stopSocketListener(String host, int port) {
        // The listener is told to stop first, so the wait below only covers how long it takes to
        // release.
        socketListener.stop(host, port);
        Future<?> socketListenerFuture = socketListenerFutures.get(new BaseSocketDescriptor(host, port));
        if (Objects.nonNull(socketListenerFuture)) {
            try {
                // Waits at most the release timeout. The result is discarded; only completion or
                // failure matters.
                socketListenerFuture.get(socketWaitForReleaseTimeout, socketTimeUnit);
            } catch (TimeoutException ex) {
                // A timed-out listener is only logged. Its future stays in the map, so a later
                // start finds it not done and does not resubmit.
                logTracedFormattedWarnMessage(LOG_SOCKET_WAS_NOT_RELEASED_PATTERN, host, port, socketWaitForReleaseTimeout, socketTimeUnit);
            } catch (ExecutionException | InterruptedException ex) {
                // ExecutionException wraps an exception thrown by listen. Failures and interrupts
                // are logged, not rethrown.
                logTracedFormattedWarnMessage(LOG_SOCKET_LISTENER_HAS_FAILED_PATTERN, new BaseSocketDescriptor(host, port), ex);
            }
        }
    }

    @Override
    public void stopSocketListeners() {
        // Copies the keys first so the list stays fixed while each stop runs. Every socket ever
        // started is stopped, including ones whose listener already finished.
        new ArrayList<>(socketListenerFutures.keySet()).forEach(s -> stopSocketListener(s.getHost(), s.getPort()));
    }

    @Override
    public void waitWhileAllSocketListenersWillStop() {
        // Each get has no timeout, so this returns only after every tracked listener has ended.
        for (Map.Entry<SocketDescriptor, Future<?>> socketListenerFuture : socketListenerFutures.entrySet()) {
            try {
                socketListenerFuture.getValue().get();
            } catch (ExecutionException | InterruptedException ex) {
                logTracedFormattedWarnMessage(LOG_SOCKET_LISTENER_HAS_FAILED_PATTERN, socketListenerFuture.getKey(), ex);
            }
        }
    }
}
