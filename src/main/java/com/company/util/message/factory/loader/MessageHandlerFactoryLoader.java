/*
 * Builds one MessageHandlerFactory for each worker config by matching the config's class name
 * against the name of every MessageHandler bean in the Spring context. Each factory is paired with
 * the socket descriptor extracted from its config. Configs with no matching handler are left out
 * of the map.
 */
package com.company.util.message.factory.loader;

import com.company.util.message.factory.MessageHandlerFactory;
import com.company.util.message.handler.MessageHandler;
import com.company.util.socket.config.common.BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.springframework.context.ApplicationContext;

public class MessageHandlerFactoryLoader<RequestMessage, ResponseMessage,
        Config extends BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig, Descriptor> {

    /* Maps the factory of each config's handler to the config's socket */
    @SuppressWarnings("unchecked")
    public Map<MessageHandlerFactory<RequestMessage, ResponseMessage>, Descriptor> loadMessageHandlerFactoryMap(
            List<Config> configs, Function<Config, Descriptor> socketDescriptorExtractor, ApplicationContext context) {
        Map<MessageHandlerFactory<RequestMessage, ResponseMessage>, Descriptor> messageHandlerFactoryMap = new HashMap<>();
        // Uses the raw type because beans are looked up by class only, which is why the unchecked
        // warning is suppressed.
        Collection<MessageHandler> messageHandlers = context.getBeansOfType(MessageHandler.class).values();
        for (Config config : configs) {
            // If several beans share a name, the first in the bean map's iteration order wins.
            // Each config gets a new factory, so two configs that name one handler produce two
            // entries sharing that handler.
            messageHandlers.stream()
                    .filter(h -> Objects.equals(h.getName(), config.getClassName()))
                    .findFirst()
                    .ifPresent(h -> messageHandlerFactoryMap.put(new MessageHandlerFactory<>(h, config), socketDescriptorExtractor.apply(config)));
        }
        return messageHandlerFactoryMap;
    }
}
