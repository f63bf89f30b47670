/*
 * Routes socket listener commands to the registered listener executors and shuts down the Spring
 * application. Executors enter the set through setter injection; the shown code registers only the
 * transporter executor. Starting a single socket goes to the first executor that claims that host
 * and port, and a warning is logged when none does. Stopping is sent to every executor. Immediate
 * shutdown stops all listeners and then exits. Graceful shutdown waits on the executors and then
 * exits, without asking them to stop. Both paths need the application context that BaseService
 * receives from Spring.
 */
package com.company.product.service.impl;

import com.company.product.service.AdministrativeService;
import com.company.product.service.impl.common.BaseService;
import com.company.product.socket.protobuf.TransporterSocketListenerExecutor;
import com.company.util.socket.executor.SocketListenerExecutor;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.stereotype.Service;

@Service
public class AdministrativeServiceImpl extends BaseService implements AdministrativeService {

  /**
   * Formatted with host then port, for example "localhost" and 9000 give "There is no available
   * socket listener for socket localhost:9000".
   */
  private static final String LOG_THERE_IS_NO_AVAILABLE_SOCKET_LISTENER_PATTERN = "There is no available socket listener for socket %s:%d";

  private static final int APPLICATION_EXIT_CODE = 0;

  /**
   * HashSet gives no iteration order, so the order in which executors are started, stopped or
   * waited on is not fixed.
   */
  private final Set<SocketListenerExecutor> socketListenerExecutors = new HashSet<>();

  /**
   * Protected so a subclass can replace the warning text; the pattern must still take a string and
   * then an integer.
   */
  protected String getThereIsNoAvailableSocketListenerPattern() {
    return LOG_THERE_IS_NO_AVAILABLE_SOCKET_LISTENER_PATTERN;
  }

  private void logThereIsNoAvailableSocketListener(String host, int port) {
    logTracedFormattedWarnMessage(getThereIsNoAvailableSocketListenerPattern(), host, port);
  }

  @Autowired
  public void setTransporterByteSocketListenerExecutor(TransporterSocketListenerExecutor transporterSocketListenerExecutor) {
    addToTransporterSocketListenerExecutorSet(transporterSocketListenerExecutor);
  }

  private void addToTransporterSocketListenerExecutorSet(TransporterSocketListenerExecutor transporterSocketListenerExecutor) {
    socketListenerExecutors.add(transporterSocketListenerExecutor);
  }

  @Override
  public void startSocketListener(String host, int port) {
    // If more than one executor claims the same host and port, the one picked depends on the
    // unordered set.
    SocketListenerExecutor socketListenerExecutor = socketListenerExecutors.stream()
        .filter(s -> s.isMySocket(host, port))
        .findFirst().orElse(null);
    if (Objects.nonNull(socketListenerExecutor)) {
      socketListenerExecutor.startSocketListener(host, port);
    } else {
      logThereIsNoAvailableSocketListener(host, port);
    }
  }

  @Override
  public void startSocketListeners() {
    socketListenerExecutors.forEach(SocketListenerExecutor::startSocketListeners);
  }

  @Override
  public void stopSocketListener(String host, int port) {
    // Unlike the single start, this does not check isMySocket and logs nothing, so each executor
    // gets the request and decides for itself.
    socketListenerExecutors.forEach(s -> s.stopSocketListener(host, port));
  }

  @Override
  public void stopSocketListeners() {
    socketListenerExecutors.forEach(SocketListenerExecutor::stopSocketListeners);
  }

  private void stopSocketService() {
    stopSocketListeners();
  }

  /*--------------------
              Shutdown
  ---------------------*/
  @Override
  public void shutdownApplicationImmediately() {
    // Listeners are stopped before the context is closed, so socket work stops before the beans it
    // uses are torn down.
    stopServices();
    applicationExit();
  }

  private void stopServices() {
    stopSocketService();
  }

  private void applicationExit() {
    // SpringApplication.exit closes the context and returns the code from the generator, always 0
    // here; it does not itself end the JVM.
    SpringApplication.exit(getApplicationContext(), () -> APPLICATION_EXIT_CODE);
  }

  @Override
  public void shutdownApplicationWaitingUntilAllServicesWillBeCompleted() {
    // No stop request is sent here, so this only returns once the executors' wait calls return,
    // for example after stopSocketListeners was called elsewhere.
    waitUntilServicesWillBeCompleted();
    applicationExit();
  }

  private void waitUntilServicesWillBeCompleted() {
    waitWhileAllSocketListenersWillStop();
  }

  private void waitWhileAllSocketListenersWillStop() {
    socketListenerExecutors.forEach(SocketListenerExecutor::waitWhileAllSocketListenersWillStop);
  }
}
