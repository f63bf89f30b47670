/*
 * An immutable host and port pair used as the map and set key for socket listeners.
 */
package com.company.util.socket.common;

import com.company.util.socket.SocketDescriptor;

import java.util.Objects;

public class BaseSocketDescriptor implements SocketDescriptor {
    private final String host;
    private final int port;

    public BaseSocketDescriptor(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object object) {
        // Equal to any SocketDescriptor with the same host and port, not only to this class, so
        // new instances match stored descriptors.
        if (!(object instanceof SocketDescriptor)) {
            return false;
        }
        SocketDescriptor socketDescriptor = (SocketDescriptor) object;
        return Objects.equals(host, socketDescriptor.getHost()) && port == socketDescriptor.getPort();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping hash-based lookups consistent.
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        // Renders as host:port, for example localhost:8080.
        return host + ":" + port;
    }
}
