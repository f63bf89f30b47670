package com.company.util.socket;

public interface SocketListener<RequestMessage, ResponseMessage, Descriptor extends SocketDescriptor> {

    /* Connects to the socket and serves it until it is stopped */
    void listen(String host, int port);

    void stop(String host, int port);
}
