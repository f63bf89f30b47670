/*
 * Listener executor for the transporter, built on the thread-based base executor with its
 * dependencies re-exposed to Spring autowiring. Its descriptor set is the injected one plus a
 * default socket taken from the socket property holder when that host and port pass
 * SocketUtils.isSocketParameters. After injection, postConstruct copies the time unit and the
 * wait-for-release timeout into the base class.
 */
package com.company.product.socket.protobuf;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON;

import com.company.product.properties.SocketPropertyHolder;
import com.company.util.socket.SocketDescriptor;
import com.company.util.socket.SocketListener;
import com.company.util.socket.SocketUtils;
import com.company.util.socket.common.BaseSocketDescriptor;
import com.company.util.socket.executor.SocketListenerExecutor;
import com.company.util.socket.executor.common.ThreadSocketListenerExecutor;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(SCOPE_SINGLETON)
public class TransporterSocketListenerExecutor extends ThreadSocketListenerExecutor implements SocketListenerExecutor {

  private SocketPropertyHolder socketPropertyHolder;

  @SuppressWarnings("RedundantOverride")
  @Override
  @Autowired
  public void setExecutorService(ExecutorService executorService) {
    super.setExecutorService(executorService);
  }

  @SuppressWarnings("RedundantOverride")
  @Override
  @Autowired
  public void setSocketListener(SocketListener<?, ?, ?> socketListener) {
    super.setSocketListener(socketListener);
  }

  @SuppressWarnings("RedundantOverride")
  @Override
  @Autowired
  protected void setSocketDescriptors(Set<SocketDescriptor> socketDescriptors) {
    super.setSocketDescriptors(socketDescriptors);
  }

  @Autowired
  public void setSocketPropertyHolder(SocketPropertyHolder socketPropertyHolder) {
    this.socketPropertyHolder = socketPropertyHolder;
  }

  /**
   * Adds the configured default socket to the set returned by the superclass on every call, so
   * callers see the injected descriptors together with the default.
   */
  @Override
  public Set<SocketDescriptor> getSocketDescriptors() {
    Set<SocketDescriptor> socketDescriptors =  super.getSocketDescriptors();
    addDefaultSocketDescriptor(socketDescriptors);
    return socketDescriptors;
  }

  private void addDefaultSocketDescriptor(Set<SocketDescriptor> socketDescriptors) {
    String host = this.socketPropertyHolder.getSocketHost();
    int port = this.socketPropertyHolder.getSocketPort();
    // When the configured host and port fail SocketUtils.isSocketParameters, no default socket is
    // added and only the injected descriptors remain.
    if (SocketUtils.isSocketParameters(host, port)) {
      socketDescriptors.add(new BaseSocketDescriptor(host, port));
    }
  }

  /**
   * Runs after the autowired setters, so socketPropertyHolder is present when the timing values
   * are copied.
   */
  @PostConstruct
  void postConstruct() {
    setProperties();
  }

  private void setProperties() {
    this.setSocketTimeUnit(this.socketPropertyHolder.getSocketTimeUnit());
    this.setSocketWaitForReleaseTimeout(this.socketPropertyHolder.getSocketWaitForReleaseTimeout());
  }

}
