/*
 * Once Spring reports the application ready, logs startup details and starts the socket listeners
 * through AdministrativeService. When TransporterPropertyHolder asks for it, it then has that
 * service shut the application down after all services complete. Both collaborators arrive by
 * setter injection and are used only from the ready-event handler.
 */
package com.company.product.executors;

import com.company.product.properties.TransporterPropertyHolder;
import com.company.product.service.AdministrativeService;
import com.company.util.common.CommonUtils;
import com.company.util.logger.LoggerService;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class AfterApplicationStartupActionsExecutor implements LoggerService {
    private static final String LOG_APPLICATION_IMPLEMENTATION_VERSION_PATTERN = "Application implementation version: %s";
    private static final String LOG_APPLICATION_STARTED_MESSAGE_PATTERN = "Application has started, Java process id: %s";
    private static final String LOG_APPLICATION_ARGUMENTS_PATTERN = "Application arguments: %s";
    private static final String LOG_JVM_ARGUMENTS_PATTERN = "JVM arguments: %s";

    private AdministrativeService administrativeService;
    private TransporterPropertyHolder transporterPropertyHolder;

    @Autowired
    public void setAdministrativeService(AdministrativeService administrativeService) {
        this.administrativeService = administrativeService;
    }

    @Autowired
    public void setTransporterPropertyHolder(TransporterPropertyHolder transporterPropertyHolder) {
        this.transporterPropertyHolder = transporterPropertyHolder;
    }

    private String getApplicationStartedMessagePattern() {
        return LOG_APPLICATION_STARTED_MESSAGE_PATTERN;
    }

    private String getApplicationArgumentsPattern() {
        return LOG_APPLICATION_ARGUMENTS_PATTERN;
    }

    private String getJvmArgumentsPattern() {
        return LOG_JVM_ARGUMENTS_PATTERN;
    }

    private void logApplicationImplementationVersionMessage() {
        // Reads Implementation-Version from the package's jar manifest. The value is null when no
        // manifest supplies it, for example when running from class directories.
        String implementationVersion = getClass().getPackage().getImplementationVersion();
        logTracedFormattedInfoMessage(LOG_APPLICATION_IMPLEMENTATION_VERSION_PATTERN, implementationVersion);
    }

    private void logApplicationStartupMessage() {
        logTracedFormattedInfoMessage(getApplicationStartedMessagePattern(), CommonUtils.getJavaProcessId());
    }

    private void logApplicationStartupArguments() {
        // Arrays.toString renders the array as [a, b] and gives "null" for a null array, so
        // missing arguments are logged as null instead of failing.
        logTracedFormattedInfoMessage(getApplicationArgumentsPattern(), Arrays.toString(transporterPropertyHolder.getApplicationArguments()));
    }

    private void logJvmStartupArguments() {
        logTracedFormattedInfoMessage(getJvmArgumentsPattern(), Arrays.toString(transporterPropertyHolder.getJvmArguments()));
    }

    /**
     * Runs on ApplicationReadyEvent, which comes after the context is refreshed and the runners
     * have been called, so all beans are available.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void executeAfterApplicationStartup() {
        // The order matters: details are logged first, the listeners are started next, and the
        // shutdown check comes last so that it applies to services that were already started.
        logApplicationStartupInfo();

        /* Start the socket listeners */
        startServices();

        /* If configured, shut down once all services have completed */
        tryToApplicationShutdown();
    }

    private void startServices() {
        administrativeService.startSocketListeners();
    }

    /**
     * Logs the version, the process id, the JVM arguments and then the application arguments, each
     * as a separate formatted info message.
     */
    private void logApplicationStartupInfo() {
        logApplicationImplementationVersionMessage();
        logApplicationStartupMessage();
        logJvmStartupArguments();
        logApplicationStartupArguments();
    }

    private void tryToApplicationShutdown() {
        tryToApplicationShutdownWaitingUntilAllServicesCompleted();
    }

    private void tryToApplicationShutdownWaitingUntilAllServicesCompleted() {
        if (needToShutdownApplicationWhenAllServicesCompleted()) {
            shutdownApplicationWaitingUntilAllServicesCompleted();
        }
    }

    private boolean needToShutdownApplicationWhenAllServicesCompleted() {
        // When this flag is false, the ready handler returns after starting the listeners and the
        // application keeps running.
        return transporterPropertyHolder.isTransporterExitWhenSocketsStopped();
    }

    private void shutdownApplicationWaitingUntilAllServicesCompleted() {
        administrativeService.shutdownApplicationWaitingUntilAllServicesWillBeCompleted();
    }

}
