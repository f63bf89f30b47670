/*
 * Checks that host and port values can form a socket address.
 */
package com.company.util.socket;

import java.util.Objects;

public final class SocketUtils {
    private static final int MAX_PORT = 65535;

    private SocketUtils() {
    }

    public static boolean isSocketParameters(String host, int port) {
        // Example: port 0 or 65536 fails; host localhost with port 8080 passes.
        return Objects.nonNull(host) && !host.isEmpty() && port > 0 && port <= MAX_PORT;
    }
}
