/*
 * Controls listeners bound to host and port pairs: starting, stopping, checking ownership, and
 * waiting for them to end.
 */
package com.company.util.socket.executor;

public interface SocketListenerExecutor {

    boolean isMySocket(String host, int port);

    void startSocketListener(String host, int port);

    void startSocketListeners();

    void stopSocketListener(String host, int port);

    void stopSocketListeners();

    void waitWhileAllSocketListenersWillStop();
}
