/*
 * Configures the inherited protobuf socket client from the socket and transporter property holders
 * once Spring has injected them. Setter injection supplies the dependencies, some through
 * overrides that only re-expose the base setters to autowiring. postConstruct then copies the
 * timing values and protocol codes and states into the base class. The idle (empty) timeout is
 * derived instead of copied: it is disabled when a debugger agent is on the JVM command line and
 * otherwise clamped and padded.
 */
package com.company.product.socket.protobuf;

import com.company.product.api.transporter.ActivityService;
import com.company.product.api.transporter.CommandLineArgumentNames;
import com.company.product.properties.SocketPropertyHolder;
import com.company.product.properties.TransporterPropertyHolder;
import com.company.product.util.Constants;
import com.company.util.common.CommonUtils;
import com.company.util.message.factory.MessageHandlerFactory;
import com.company.util.socket.SocketDescriptor;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TransporterProtobufSocketClient extends ProtobufSocketClient {

  /**
   * Prefix of the JDWP debug agent option; the address that follows varies, so arguments are
   * compared with startsWith.
   */
  private static final String DEVELOPER_MODE = "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=";

  private ActivityService activityService;

  private SocketPropertyHolder socketPropertyHolder;

  private TransporterPropertyHolder transporterPropertyHolder;

  /**
   * Spring can autowire a private method, so the holder is set before postConstruct even though no
   * other class can call this setter.
   */
  @Autowired
  private void setSocketPropertyHolder(SocketPropertyHolder socketPropertyHolder) {
    this.socketPropertyHolder = socketPropertyHolder;
  }

  @Autowired
  public void setTransporterPropertyHolder(TransporterPropertyHolder transporterPropertyHolder) {
    this.transporterPropertyHolder = transporterPropertyHolder;
  }

  /**
   * Declaring the transporter-specific parameter type makes Spring inject that bean rather than
   * any other provider of the base type.
   */
  @Autowired
  public void setQueuedRequestMessageStatusProvider(TransporterProtobufQueuedRequestMessageStatusProvider transporterProtobufQueuedRequestMessageStatusProvider) {
    super.setQueuedRequestMessageStatusProvider(transporterProtobufQueuedRequestMessageStatusProvider);
  }

  @SuppressWarnings("RedundantOverride")
  @Override
  @Autowired
  public void setExecutorService(ExecutorService executorService) {
    super.setExecutorService(executorService);
  }

  @SuppressWarnings("RedundantOverride")
  @Override
  @Autowired
  public void setMessageHandlerFactoryMap(Map<MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status>, SocketDescriptor> messageHandlerFactoryMap) {
    super.setMessageHandlerFactoryMap(messageHandlerFactoryMap);
  }

  /**
   * Runs after every autowired setter, so both property holders and the queued request status
   * provider are available here.
   */
  @PostConstruct
  void postConstruct() {
    setTransporterByteSocketClientProperties();
  }

  private void setTransporterByteSocketClientProperties() {
    setQueueSocketListenerProperties();
    setTransporterByteSocketClientProtobufProperties();
  }

  private void setQueueSocketListenerProperties() {
    this.setSocketStartAttemptQuantity(this.socketPropertyHolder.getSocketStartAttemptQuantity());
    this.setSocketTimeUnit(this.socketPropertyHolder.getSocketTimeUnit());
    this.setSocketInputStreamReadTimeout(this.socketPropertyHolder.getSocketInputStreamReadTimeout());
    this.setSocketStartAttemptTimeout(this.socketPropertyHolder.getSocketStartAttemptTimeout());
    // The only timing value that is computed rather than copied straight from the socket property
    // holder.
    this.setSocketEmptyTimeout(getSocketEmptyTimeout());
    this.setSocketAliveIndicationTimeout(this.socketPropertyHolder.getSocketAliveIndicationTimeout());
    this.setSocketDisconnectingWaitTimeout(this.socketPropertyHolder.getSocketDisconnectingWaitTimeout());
    this.setSocketSleepBeforeNextAttemptTimeout(this.socketPropertyHolder.getSocketSleepBeforeNextAttemptTimeout());
    this.setSocketTryToProcessMaxNumber(this.socketPropertyHolder.getSocketTryToProcessMaxNumber());
    // Reporting reuses the socket time unit; the holder has no separate reporting unit.
    this.setReportingMessageStatusTimeUnit(this.socketPropertyHolder.getSocketTimeUnit());
    this.setReportingMessageStatusTimeout(this.socketPropertyHolder.getReportingMessageStatusTimeout());
  }

  /**
   * Returns 0 when any JVM argument starts with the debug agent prefix. Otherwise it reads the
   * JVM_IDLE_TIMEOUT command-line argument through CommonUtils, passing the configured empty
   * timeout. Null, or a nonzero value below 60000 ms, becomes 60000, and a nonzero result is then
   * padded by Constants.MILLIS_IN_HALF_MINUTE. For example, 30000 becomes 60000 plus that padding,
   * 120000 stays 120000 plus the padding, and 0 stays 0.
   */
  private long getSocketEmptyTimeout() {
    for (String jvmArgument : this.transporterPropertyHolder.getJvmArguments()) {
      if (jvmArgument.startsWith(DEVELOPER_MODE)) {
        return 0;
      }
    }
    long minimalTimeout = 60_000;
    Long timeout = CommonUtils.readLongCommandLineArgument(CommandLineArgumentNames.ARGUMENT_NAME.JVM_IDLE_TIMEOUT.name(), this.socketPropertyHolder.getSocketEmptyTimeout());
    // Zero is excluded from the clamp so that an explicit 0 reaches the return unchanged instead
    // of being raised to the minimum.
    if (Objects.isNull(timeout) || (timeout != 0 && timeout < minimalTimeout)) {
      timeout = minimalTimeout;
    }
    return timeout == 0 ? 0 : timeout + Constants.MILLIS_IN_HALF_MINUTE;
  }

  private void setTransporterByteSocketClientProtobufProperties() {
    this.setToken(transporterPropertyHolder.getToken());
    this.setTransporterId(transporterPropertyHolder.getTransporterId());
    this.setStopRequestCommandCode(transporterPropertyHolder.getTransporterStopRequestCommandCode());
    this.setGoodStopResponseStatusState(transporterPropertyHolder.getGoodStopResponseStatusState());
    this.setWelcomeMessageRequestCommandCode(transporterPropertyHolder.getWelcomeMessageRequestCommandCode());
    this.setRequestMessageWasSavedToRequestQueueStatusState(transporterPropertyHolder.getRequestMessageWasSavedToRequestQueueStatusState());
    this.setDataExchangeFinalizationInProgressState(transporterPropertyHolder.getDataExchangeFinalizationInProgressState());
    this.setCannotPutToRequestQueueStatusState(transporterPropertyHolder.getCannotPutToRequestQueueStatusState());
    this.setByeStatusState(transporterPropertyHolder.getByeStatusState());
    this.setImmediatelyProcessedCommandCodes(transporterPropertyHolder.getImmediatelyProcessedCommandCodes());
    this.setCancelRequestCommandCode(transporterPropertyHolder.getTransporterCancelRequestCommandCode());
    // The alive-indication state is kept in a local because it goes both to this client and to the
    // status provider.
    PrimaryProtocol.Status.State socketAliveIndicationStatusState = transporterPropertyHolder.getSocketAliveIndicationStatusState();
    this.setSocketAliveIndicationStatusState(socketAliveIndicationStatusState);
    // The provider comes from the base class and was injected before postConstruct, so it is
    // already set here.
    this.getQueuedRequestMessageStatusProvider().setSocketAliveIndicationStatusState(socketAliveIndicationStatusState);
  }

  public ActivityService getActivityService() {
    return activityService;
  }

  @Autowired
  public void setActivityService(ActivityService activityService) {
    this.activityService = activityService;
  }
}
