/*
 * Plain holder for the worker configurations that MessageHandlerConfig builds, one per message
 * handler. The list is stored and returned as given, and it is null until set.
 */
package com.company.product.config;

import com.company.util.socket.config.common.BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig;

import java.util.List;

public class TransporterConfig {
    private List<BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig> messageHandlerFactoryConfigs;

    public List<BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig> getMessageHandlerFactoryConfigs() {
        return messageHandlerFactoryConfigs;
    }

    public void setMessageHandlerFactoryConfigs(List<BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig> messageHandlerFactoryConfigs) {
        this.messageHandlerFactoryConfigs = messageHandlerFactoryConfigs;
    }
}
