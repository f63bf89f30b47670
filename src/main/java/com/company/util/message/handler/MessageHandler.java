package com.company.util.message.handler;

public interface MessageHandler<RequestMessage, ResponseMessage> {

    /* The name that requests address the handler by: its class name */
    default String getName() {
        return getClass().getName();
    }

    ResponseMessage handle(RequestMessage requestMessage) throws Exception;
}
