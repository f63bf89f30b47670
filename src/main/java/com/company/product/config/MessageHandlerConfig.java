/*
 * Builds one socket worker configuration for each MessageHandler bean in the application context,
 * then derives the set of socket descriptors from those configurations. transporterConfig gathers
 * the handlers and maps each one through createProperties, which fills in fixed host, port,
 * threading, shutdown and queue settings. socketDescriptors then reads the resulting list back.
 * The imported configuration classes register their beans in the same context that
 * transporterConfig searches.
 */
package com.company.product.config;

import com.company.core.CoreConfiguration;
import com.company.core.entry.EntryRepository;
import com.company.office365.groups.GroupsConfiguration;
import com.company.office365.onedrive.OneDriveConfiguration;
import com.company.office365.outlook.OutlookConfiguration;
import com.company.office365.sharepoint.SharePointConfiguration;
import com.company.office365.teams.TeamsConfiguration;
import com.company.util.message.handler.MessageHandler;
import com.company.util.socket.SocketDescriptor;
import com.company.util.socket.common.BaseSocketDescriptor;
import com.company.util.socket.config.common.BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ CoreConfiguration.class,
        GroupsConfiguration.class,
        OutlookConfiguration.class,
        OneDriveConfiguration.class,
        SharePointConfiguration.class,
        TeamsConfiguration.class })
public class MessageHandlerConfig {
    @Autowired
    private ApplicationContext applicationContext;

    private static final int MAX_SHUTDOWN_ATTEMPT_QUANTITY = 5;
    private static final TimeUnit SHUTDOWN_FINISHING_WAITING_TIME_UNIT = TimeUnit.MILLISECONDS;
    // Converting milliseconds to milliseconds leaves 700 unchanged. The same pattern gives 3000
    // for the process wait and 100 for the queue timeout below.
    private static final long SHUTDOWN_FINISHING_WAITING_TIMEOUT = SHUTDOWN_FINISHING_WAITING_TIME_UNIT.toMillis(700);
    private static final int THREAD_MAX_NUMBER = 10;
    private static final String HOST = "localhost";
    private static final int PORT = 9446;
    // Names of the thread-limit options. createProperties uses the job option by default and the
    // service option for handlers that are also EntryRepository instances.
    private static final String THREAD_MAX_NUMBER_JOB_OPTION = "JOB_HANDLER_MAX_THREAD_NUMBER";
    private static final String THREAD_MAX_NUMBER_SERVICE_OPTION = "SERVICE_HANDLER_MAX_THREAD_NUMBER";
    private static final TimeUnit PROCESS_FINISHING_WAITING_TIME_UNIT = TimeUnit.MILLISECONDS;
    private static final long PROCESS_FINISHING_WAITING_TIMEOUT = PROCESS_FINISHING_WAITING_TIME_UNIT.toMillis(3000);
    private static final int QUEUE_CAPACITY = 1024;
    private static final TimeUnit BLOCKING_QUEUE_TIME_UNIT = TimeUnit.MILLISECONDS;
    private static final long BLOCKING_QUEUE_TIMEOUT = BLOCKING_QUEUE_TIME_UNIT.toMillis(100);

    @Bean
    public TransporterConfig transporterConfig() {
        TransporterConfig transporterConfig = new TransporterConfig();

        // getBeansOfType creates every MessageHandler singleton that does not exist yet. With no
        // handlers the list is empty, and so is the descriptor set.
        transporterConfig.setMessageHandlerFactoryConfigs(applicationContext.getBeansOfType(MessageHandler.class).values().stream().
                map(this::createProperties).collect(Collectors.toList()));

        return transporterConfig;
    }

    @Bean
    public Set<SocketDescriptor> socketDescriptors() {
        // Because the class is a proxied @Configuration, calling transporterConfig() here returns
        // the same singleton bean rather than building a new list. Each config yields a descriptor
        // from its host and port. Every config uses HOST and PORT, so duplicates collapse as far
        // as BaseSocketDescriptor equality allows.
        return transporterConfig().getMessageHandlerFactoryConfigs().stream().map(c -> new BaseSocketDescriptor(c.getHost(), c.getPort())).collect(Collectors.toSet());
    }

    // Builds a fresh config for each handler. Only the class name and the thread-limit option vary
    // between handlers; every other value comes from the constants above.
    private BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig createProperties(MessageHandler<?, ?> messageHandler) {
        BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig = new BaseBlockingQueueMultiThreadSocketDescriptorWorkerConfig();
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setClassName(messageHandler.getName());
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setHost(HOST);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setPort(PORT);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setMaxShutdownAttemptQuantity(MAX_SHUTDOWN_ATTEMPT_QUANTITY);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setShutdownFinishingWaitingTimeUnit(SHUTDOWN_FINISHING_WAITING_TIME_UNIT);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setShutdownFinishingWaitingTimeout(SHUTDOWN_FINISHING_WAITING_TIMEOUT);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setThreadMaxNumber(THREAD_MAX_NUMBER);
        // The job option is set first and then overwritten for EntryRepository handlers, so each
        // handler ends up with exactly one of the two options.
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setThreadMaxNumberOption(THREAD_MAX_NUMBER_JOB_OPTION);
        if (messageHandler instanceof EntryRepository) {
            baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setThreadMaxNumberOption(THREAD_MAX_NUMBER_SERVICE_OPTION);
        }
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setProcessFinishingWaitingTimeUnit(PROCESS_FINISHING_WAITING_TIME_UNIT);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setProcessFinishingWaitingTimeout(PROCESS_FINISHING_WAITING_TIMEOUT);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setQueueCapacity(QUEUE_CAPACITY);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setBlockingQueueTimeUnit(BLOCKING_QUEUE_TIME_UNIT);
        baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig.setBlockingQueueTimeout(BLOCKING_QUEUE_TIMEOUT);

        return baseBlockingQueueMultiThreadSocketDescriptorWorkerConfig;
    }
}
