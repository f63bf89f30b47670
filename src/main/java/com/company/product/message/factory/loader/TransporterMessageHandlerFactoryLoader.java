/*
 * Publishes the handler-factory map as a Spring bean, with the message types fixed to
 * PrimaryProtocol requests and status replies. The base class builds the map from the injected
 * transporter config.
 */
package com.company.product.message.factory.loader;

import com.company.util.message.factory.MessageHandlerFactory;
import com.company.util.socket.SocketDescriptor;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TransporterMessageHandlerFactoryLoader extends BaseMessageHandlerFactoryLoader<PrimaryProtocol.Request, PrimaryProtocol.Status> {

    @Bean
    public Map<MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status>, SocketDescriptor> messageHandlerFactoryMap() {
        return getTransporterMessageHandlerFactoryMap();
    }
}
