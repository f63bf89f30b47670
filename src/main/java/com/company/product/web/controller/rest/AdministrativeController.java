/*
 * Exposes HTTP endpoints that start or stop socket listeners, either one by host and port or all
 * at once, and that shut the application down. Each handler logs the command it received and then
 * forwards it to AdministrativeService, so the log entry is written even if the service call
 * fails. The log text comes from protected getters that return the constants, so a subclass can
 * change the wording without touching the handlers. The service arrives by setter injection, and
 * the handlers rely on it being set.
 */
package com.company.product.web.controller.rest;

import com.company.product.service.AdministrativeService;
import com.company.product.web.controller.rest.common.BaseRestController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AdministrativeController extends BaseRestController {

    private static final String START_SOCKET_LISTENER_REQUEST_MAPPING = "/start_socket_listener";

    private static final String START_SOCKET_LISTENERS_REQUEST_MAPPING = "/start_socket_listeners";

    private static final String STOP_SOCKET_LISTENER_REQUEST_MAPPING = "/stop_socket_listener";

    private static final String STOP_SOCKET_LISTENERS_REQUEST_MAPPING = "/stop_socket_listeners";

    private static final String SHUTDOWN_REQUEST_MAPPING = "/shutdown";

    private static final String HOST_REQUEST_PARAM_NAME = "host";

    private static final String PORT_REQUEST_PARAM_NAME = "port";

    /**
     * Takes host then port, so host "localhost" and port 8080 give "Start socket listener
     * localhost:8080 command has been received".
     */
    private static final String LOG_START_SOCKET_LISTENER_COMMAND_HAS_BEEN_RECEIVED =
            "Start socket listener %s:%d command has been received";

    private static final String LOG_START_SOCKET_LISTENERS_COMMAND_HAS_BEEN_RECEIVED =
            "Start socket listeners command has been received";

    private static final String LOG_STOP_SOCKET_LISTENER_COMMAND_HAS_BEEN_RECEIVED =
            "Stop socket listener %s:%d command has been received";

    private static final String LOG_STOP_SOCKET_LISTENERS_COMMAND_HAS_BEEN_RECEIVED =
            "Stop socket listeners command has been received";

    private static final String LOG_SHUTDOWN_COMMAND_HAS_BEEN_RECEIVED =
            "Shutdown command has been received";

    /**
     * Null until Spring calls the setter; every handler dereferences it.
     */
    private AdministrativeService administrativeService;

    @Autowired
    public void setAdministrativeService(AdministrativeService administrativeService) {
        this.administrativeService = administrativeService;
    }

    /**
     * Overridable hook for the message text; an override of either single-listener pattern must
     * still take a string and then an int.
     */
    protected String getStartSocketListenerCommandHasBeenReceivedPattern() {
        return LOG_START_SOCKET_LISTENER_COMMAND_HAS_BEEN_RECEIVED;
    }

    protected String getStartSocketListenersCommandHasBeenReceivedPattern() {
        return LOG_START_SOCKET_LISTENERS_COMMAND_HAS_BEEN_RECEIVED;
    }

    protected String getStopSocketListenerCommandHasBeenReceivedPattern() {
        return LOG_STOP_SOCKET_LISTENER_COMMAND_HAS_BEEN_RECEIVED;
    }

    protected String getStopSocketListenersCommandHasBeenReceivedPattern() {
        return LOG_STOP_SOCKET_LISTENERS_COMMAND_HAS_BEEN_RECEIVED;
    }

    protected String getShutdownCommandHasBeenReceivedPattern() {
        return LOG_SHUTDOWN_COMMAND_HAS_BEEN_RECEIVED;
    }

    private void logStartSocketListenerCommandHasBeenReceived(String host, int port) {
        // The arguments are passed in pattern order, host for %s and then port for %d.
        logTracedFormattedInfoMessage(getStartSocketListenerCommandHasBeenReceivedPattern(), host, port);
    }

    private void logStartSocketListenersCommandHasBeenReceived() {
        logTracedInfoMessage(getStartSocketListenersCommandHasBeenReceivedPattern());
    }

    private void logStopSocketListenerCommandHasBeenReceived(String host, int port) {
        logTracedFormattedInfoMessage(getStopSocketListenerCommandHasBeenReceivedPattern(), host, port);
    }

    private void logStopSocketListenersCommandHasBeenReceived() {
        logTracedInfoMessage(getStopSocketListenersCommandHasBeenReceivedPattern());
    }

    private void logShutdownCommandHasBeenReceived() {
        logTracedInfoMessage(getShutdownCommandHasBeenReceivedPattern());
    }

    /**
     * No HTTP method is given, so any method on this path reaches the handler; the void return
     * sends no response body.
     */
    @RequestMapping(value = START_SOCKET_LISTENER_REQUEST_MAPPING)
    public void startSocketListener(@RequestParam(HOST_REQUEST_PARAM_NAME) String host,
                                    @RequestParam(PORT_REQUEST_PARAM_NAME) int port) {
        logStartSocketListenerCommandHasBeenReceived(host, port);
        // Logging comes first so the command is recorded even if the service throws.
        administrativeService.startSocketListener(host, port);
    }

    @RequestMapping(value = START_SOCKET_LISTENERS_REQUEST_MAPPING)
    public void startSocketListeners() {
        logStartSocketListenersCommandHasBeenReceived();
        administrativeService.startSocketListeners();
    }

    @RequestMapping(value = STOP_SOCKET_LISTENER_REQUEST_MAPPING)
    public void stopSocketListener(@RequestParam(HOST_REQUEST_PARAM_NAME) String host,
                                   @RequestParam(PORT_REQUEST_PARAM_NAME) int port) {
        logStopSocketListenerCommandHasBeenReceived(host, port);
        administrativeService.stopSocketListener(host, port);
    }

    @RequestMapping(value = STOP_SOCKET_LISTENERS_REQUEST_MAPPING)
    public void stopSocketListeners() {
        logStopSocketListenersCommandHasBeenReceived();
        administrativeService.stopSocketListeners();
    }

    @RequestMapping(value = SHUTDOWN_REQUEST_MAPPING)
    public void shutdown() {
        logShutdownCommandHasBeenReceived();
        // The command is logged before delegation, so the shutdown request is recorded before the
        // service acts on it.
        administrativeService.shutdownApplicationImmediately();
    }
}
