/*
 * Identifies a socket endpoint by host name and port number.
 */
package com.company.util.socket;

public interface SocketDescriptor {

    String getHost();

    int getPort();
}
