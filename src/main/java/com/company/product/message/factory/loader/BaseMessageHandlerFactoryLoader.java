/*
 * Builds a map from message handler factories to socket descriptors out of the transporter
 * configuration. Spring fills the config and context fields, so the map can be requested only
 * after injection. The work itself is handed to a generic loader, together with an extractor that
 * supplies each config's host and port.
 */
package com.company.product.message.factory.loader;

import com.company.product.config.TransporterConfig;
import com.company.util.message.factory.MessageHandlerFactory;
import com.company.util.message.factory.loader.MessageHandlerFactoryLoader;
import com.company.util.socket.SocketDescriptor;
import com.company.util.socket.common.BaseSocketDescriptor;
import com.company.util.socket.config.common.BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig;

import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class BaseMessageHandlerFactoryLoader<RequestMessage, ResponseMessage> {

    @Autowired
    private TransporterConfig transporterConfig;
    @Autowired
    private ApplicationContext context;

    /**
     * Turns one worker config into a socket descriptor that holds only its host and port, giving
     * the loader the map value for each factory config.
     */
    private static class SocketDescriptorExtractor implements Function<BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig, SocketDescriptor> {

        @Override
        public SocketDescriptor apply(BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig config) {
            return new BaseSocketDescriptor(config.getHost(), config.getPort());
        }

    }

    /**
     * Creates a new generic loader on each call and keeps no state of its own here.
     */
    Map<MessageHandlerFactory<RequestMessage, ResponseMessage>, SocketDescriptor> getTransporterMessageHandlerFactoryMap() {
        MessageHandlerFactoryLoader<RequestMessage, ResponseMessage, BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig, SocketDescriptor> factoryLoader
                = new MessageHandlerFactoryLoader<>();
        return factoryLoader.loadMessageHandlerFactoryMap(transporterConfig.getMessageHandlerFactoryConfigs(),
                new SocketDescriptorExtractor(), context);
    }
}
