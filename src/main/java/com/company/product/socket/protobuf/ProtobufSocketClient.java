/*
 * Connects out to each configured socket as a client, sends a welcome request, then receives
 * length-delimited protobuf requests and answers each with one or more statuses. listen runs one
 * Connection on the caller's thread: connect with retries, welcome, a receiving task on the
 * executor, the serve loop that reports pending requests alive, then the disconnect wait and a
 * bye. Requests are routed by handler name to the factories mapped to that socket. Queued ones
 * become tasks tracked in pendingRequests until a result or a cancellation removes them. All
 * writes after the welcome go through one lock, so a request's accepted status is sent before its
 * handler's result.
 */
package com.company.product.socket.protobuf;

import com.company.product.api.transporter.ActivityService;
import com.company.util.logger.LoggerService;
import com.company.util.message.factory.MessageHandlerFactory;
import com.company.util.socket.SocketDescriptor;
import com.company.util.socket.SocketListener;
import com.company.util.socket.common.BaseSocketDescriptor;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * Subclasses supply only the ActivityService that the idle check consults. Everything else is set
 * through the setters before listen is called.
 */
public abstract class ProtobufSocketClient implements SocketListener<PrimaryProtocol.Request, PrimaryProtocol.Status, SocketDescriptor>, LoggerService {

  private static final String LOG_CONNECTION_ATTEMPT_HAS_FAILED_PATTERN = "Attempt %d of %d to connect to socket %s has failed: %s";

  private static final String LOG_CONNECTION_ATTEMPTS_ARE_OVER_PATTERN = "Gave up connecting to socket %s after %d attempts";

  private static final String LOG_CONNECTED_PATTERN = "Connected to socket %s";

  private static final String LOG_DISCONNECTED_PATTERN = "Disconnected from socket %s";

  private static final String LOG_SOCKET_IS_EMPTY_PATTERN = "Nothing has been received from socket %s for %d %s";

  private static final String LOG_SOCKET_HAS_FAILED_PATTERN = "Socket %s has failed: %s";

  private static final String LOG_CANNOT_PUT_TO_REQUEST_QUEUE_PATTERN = "Request %d cannot be put to the request queue of handler '%s'";

  private static final String LOG_THERE_IS_NO_PENDING_REQUEST_PATTERN = "There is no pending request %d to cancel";

  private static final String LOG_REQUEST_PROCESSING_HAS_FAILED_PATTERN = "Attempt %d to process request %d has failed: %s";

  private static final String LOG_STATUS_WAS_NOT_REPORTED_PATTERN = "Status %s of request %d was not reported to socket %s: %s";

  private int socketStartAttemptQuantity;

  /**
   * Unit for every socket*Timeout field. Connect and read timeouts are converted to milliseconds,
   * the empty and disconnecting timeouts to nanoseconds, and the alive and retry-sleep timeouts
   * are waited in this unit directly.
   */
  private TimeUnit socketTimeUnit;

  private long socketInputStreamReadTimeout;

  private long socketStartAttemptTimeout;

  private long socketEmptyTimeout;

  private long socketAliveIndicationTimeout;

  private long socketDisconnectingWaitTimeout;

  private long socketSleepBeforeNextAttemptTimeout;

  /**
   * Number of retries after the first failed handling: a value of 2 allows three calls, as traced
   * in process.
   */
  private int socketTryToProcessMaxNumber;

  private TimeUnit reportingMessageStatusTimeUnit;

  private long reportingMessageStatusTimeout;

  private String token;

  private String transporterId;

  private int stopRequestCommandCode;

  private PrimaryProtocol.Status.State goodStopResponseStatusState;

  private int welcomeMessageRequestCommandCode;

  private PrimaryProtocol.Status.State requestMessageWasSavedToRequestQueueStatusState;

  private PrimaryProtocol.Status.State dataExchangeFinalizationInProgressState;

  private PrimaryProtocol.Status.State cannotPutToRequestQueueStatusState;

  /**
   * State of the final status that disconnect sends with request id 0.
   */
  private PrimaryProtocol.Status.State byeStatusState;

  /**
   * Commands answered on the receiving thread instead of being queued. dispatch reads this array
   * for every request with a known handler, so it must be set before such requests arrive.
   */
  private Integer[] immediatelyProcessedCommandCodes;

  private int cancelRequestCommandCode;

  private PrimaryProtocol.Status.State socketAliveIndicationStatusState;

  /**
   * Optional: when null, alive reports fall back to a plain status in
   * socketAliveIndicationStatusState.
   */
  private ProtobufQueuedRequestMessageStatusProvider queuedRequestMessageStatusProvider;

  private ExecutorService executorService;

  /**
   * Which socket each handler factory serves. It is read only when a Connection is built, so
   * changes reach later connections only.
   */
  private Map<MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status>, SocketDescriptor> messageHandlerFactoryMap;

  /**
   * Live connections by socket, so that stop(host, port) on another thread can reach the one
   * blocked in listen.
   */
  private final Map<SocketDescriptor, Connection> connections = new ConcurrentHashMap<>();

  public void setSocketStartAttemptQuantity(int socketStartAttemptQuantity) {
    this.socketStartAttemptQuantity = socketStartAttemptQuantity;
  }

  public void setSocketTimeUnit(TimeUnit socketTimeUnit) {
    this.socketTimeUnit = socketTimeUnit;
  }

  public void setSocketInputStreamReadTimeout(long socketInputStreamReadTimeout) {
    this.socketInputStreamReadTimeout = socketInputStreamReadTimeout;
  }

  public void setSocketStartAttemptTimeout(long socketStartAttemptTimeout) {
    this.socketStartAttemptTimeout = socketStartAttemptTimeout;
  }

  public void setSocketEmptyTimeout(long socketEmptyTimeout) {
    this.socketEmptyTimeout = socketEmptyTimeout;
  }

  public void setSocketAliveIndicationTimeout(long socketAliveIndicationTimeout) {
    this.socketAliveIndicationTimeout = socketAliveIndicationTimeout;
  }

  public void setSocketDisconnectingWaitTimeout(long socketDisconnectingWaitTimeout) {
    this.socketDisconnectingWaitTimeout = socketDisconnectingWaitTimeout;
  }

  public void setSocketSleepBeforeNextAttemptTimeout(long socketSleepBeforeNextAttemptTimeout) {
    this.socketSleepBeforeNextAttemptTimeout = socketSleepBeforeNextAttemptTimeout;
  }

  public void setSocketTryToProcessMaxNumber(int socketTryToProcessMaxNumber) {
    this.socketTryToProcessMaxNumber = socketTryToProcessMaxNumber;
  }

  public void setReportingMessageStatusTimeUnit(TimeUnit reportingMessageStatusTimeUnit) {
    this.reportingMessageStatusTimeUnit = reportingMessageStatusTimeUnit;
  }

  public void setReportingMessageStatusTimeout(long reportingMessageStatusTimeout) {
    this.reportingMessageStatusTimeout = reportingMessageStatusTimeout;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setTransporterId(String transporterId) {
    this.transporterId = transporterId;
  }

  public void setStopRequestCommandCode(int stopRequestCommandCode) {
    this.stopRequestCommandCode = stopRequestCommandCode;
  }

  public void setGoodStopResponseStatusState(PrimaryProtocol.Status.State goodStopResponseStatusState) {
    this.goodStopResponseStatusState = goodStopResponseStatusState;
  }

  public void setWelcomeMessageRequestCommandCode(int welcomeMessageRequestCommandCode) {
    this.welcomeMessageRequestCommandCode = welcomeMessageRequestCommandCode;
  }

  public void setRequestMessageWasSavedToRequestQueueStatusState(PrimaryProtocol.Status.State requestMessageWasSavedToRequestQueueStatusState) {
    this.requestMessageWasSavedToRequestQueueStatusState = requestMessageWasSavedToRequestQueueStatusState;
  }

  public void setDataExchangeFinalizationInProgressState(PrimaryProtocol.Status.State dataExchangeFinalizationInProgressState) {
    this.dataExchangeFinalizationInProgressState = dataExchangeFinalizationInProgressState;
  }

  public void setCannotPutToRequestQueueStatusState(PrimaryProtocol.Status.State cannotPutToRequestQueueStatusState) {
    this.cannotPutToRequestQueueStatusState = cannotPutToRequestQueueStatusState;
  }

  public void setByeStatusState(PrimaryProtocol.Status.State byeStatusState) {
    this.byeStatusState = byeStatusState;
  }

  public void setImmediatelyProcessedCommandCodes(Integer[] immediatelyProcessedCommandCodes) {
    this.immediatelyProcessedCommandCodes = immediatelyProcessedCommandCodes;
  }

  public void setCancelRequestCommandCode(int cancelRequestCommandCode) {
    this.cancelRequestCommandCode = cancelRequestCommandCode;
  }

  public void setSocketAliveIndicationStatusState(PrimaryProtocol.Status.State socketAliveIndicationStatusState) {
    this.socketAliveIndicationStatusState = socketAliveIndicationStatusState;
  }

  public void setQueuedRequestMessageStatusProvider(ProtobufQueuedRequestMessageStatusProvider queuedRequestMessageStatusProvider) {
    this.queuedRequestMessageStatusProvider = queuedRequestMessageStatusProvider;
  }

  public ProtobufQueuedRequestMessageStatusProvider getQueuedRequestMessageStatusProvider() {
    return queuedRequestMessageStatusProvider;
  }

  public void setExecutorService(ExecutorService executorService) {
    this.executorService = executorService;
  }

  public void setMessageHandlerFactoryMap(Map<MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status>, SocketDescriptor> messageHandlerFactoryMap) {
    this.messageHandlerFactoryMap = messageHandlerFactoryMap;
  }

  public abstract ActivityService getActivityService();

  @Override
  public void listen(String host, int port) {
    // listen blocks for the whole life of the connection; registering first lets stop find it
    // meanwhile.
    Connection connection = new Connection(new BaseSocketDescriptor(host, port));
    connections.put(connection.socketDescriptor, connection);
    try {
      connection.listen();
    } finally {
      // The two-argument remove drops the entry only while it still maps to this connection. A
      // newer connection for the same socket that replaced it stays registered.
      connections.remove(connection.socketDescriptor, connection);
    }
  }

  @Override
  public void stop(String host, int port) {
    // A fresh descriptor is the key, so this finds a connection only when it equals the stored
    // one. With no match, the call does nothing.
    Connection connection = connections.get(new BaseSocketDescriptor(host, port));
    if (Objects.nonNull(connection)) {
      connection.stop();
    }
  }

  private PrimaryProtocol.Status newStatus(long requestId, PrimaryProtocol.Status.State state) {
    return PrimaryProtocol.Status.newBuilder().setRequestId(requestId).setState(state).build();
  }

  private PrimaryProtocol.Status getQueuedRequestMessageStatus(long requestId) {
    return Objects.nonNull(queuedRequestMessageStatusProvider) ?
        queuedRequestMessageStatusProvider.getQueuedRequestMessageStatus(requestId) :
        newStatus(requestId, socketAliveIndicationStatusState);
  }

  /* Processes the request with its handler, retrying at most the try to process max number times */
  private PrimaryProtocol.Status process(MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status> messageHandlerFactory,
                                         PrimaryProtocol.Request request) {
    // Example with socketTryToProcessMaxNumber 2: attempts 1 and 2 fail and loop on, and attempt 3
    // fails with 3 > 2 and returns FAILED carrying the exception text. With 0, only one call is
    // made. Handler exceptions never escape this method.
    for (int attempt = 1; ; attempt++) {
      try {
        return messageHandlerFactory.getMessageHandler().handle(request);
      } catch (Exception ex) {
        logTracedFormattedWarnMessage(LOG_REQUEST_PROCESSING_HAS_FAILED_PATTERN, attempt, request.getId(), ex);
        if (attempt > socketTryToProcessMaxNumber) {
          return newStatus(request.getId(), PrimaryProtocol.Status.State.FAILED).toBuilder().setMessage(String.valueOf(ex)).build();
        }
      }
    }
  }

  /* One connection to a socket: it lives from the first connection attempt until the socket is closed */
  private class Connection {

    private final SocketDescriptor socketDescriptor;

    /**
     * Maps each handler name to its factory, limited to the factories mapped to this socket; a
     * request picks one by its handler field.
     */
    private final Map<String, MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status>> messageHandlerFactories;

    /* The requests that are queued or in progress, by id */
    private final Map<Long, Future<?>> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Serializes every status write. In put and complete it also orders the accepted status before
     * the result.
     */
    private final ReentrantLock outputLock = new ReentrantLock();

    /**
     * Set once in connect, before the receiving task is submitted, which makes it visible to that
     * task.
     */
    private Socket socket;

    /**
     * Set by stop or disconnect. It ends connect attempts, waits and the serve loop, and makes
     * dispatch answer new requests with the finalization state.
     */
    private volatile boolean stopping;

    /**
     * Set by close, or when receiving ends; read across threads, hence volatile.
     */
    private volatile boolean closed;

    /**
     * System.nanoTime of the latest received request. The receiving task writes it and the serve
     * loop reads it for the idle check.
     */
    private volatile long lastReceivingTime;

    Connection(SocketDescriptor socketDescriptor) {
      this.socketDescriptor = socketDescriptor;
      // Each factory's handler is fetched once here for its name. Collectors.toMap throws
      // IllegalStateException if two factories for this socket yield the same name.
      this.messageHandlerFactories = messageHandlerFactoryMap.entrySet().stream()
          .filter(e -> e.getValue().equals(socketDescriptor))
          .collect(Collectors.toMap(e -> e.getKey().getMessageHandler().getName(), Map.Entry::getKey));
    }

    void listen() {
      try {
        // If connecting fails or is stopped, nothing is sent, and close still shuts the factories
        // down.
        if (connect()) {
          logTracedFormattedInfoMessage(LOG_CONNECTED_PATTERN, socketDescriptor);
          // The welcome is written without outputLock because no other writer runs yet: neither
          // the receiving task nor serve has started.
          PrimaryProtocol.Request.newBuilder()
              .setCommand(welcomeMessageRequestCommandCode)
              .setTransporterId(transporterId)
              .setToken(token)
              .build().writeDelimitedTo(socket.getOutputStream());
          // Starts the idle clock at the welcome, so isEmpty does not count the time spent
          // connecting.
          lastReceivingTime = System.nanoTime();
          executorService.execute(this::receive);
          // serve blocks until a stop, the end of receiving, or idleness. disconnect then waits
          // for pending work and says bye.
          serve();
          disconnect();
        }
      } catch (IOException | InterruptedException ex) {
        logTracedFormattedWarnMessage(LOG_SOCKET_HAS_FAILED_PATTERN, socketDescriptor, ex);
      } finally {
        // Runs in every case, including a failed welcome write or an interrupted wait; closing the
        // socket also makes the receiving task's read fail and end.
        close();
      }
    }

    private boolean connect() throws InterruptedException {
      // Example with 3 attempts: failures 1 and 2 each wait socketSleepBeforeNextAttemptTimeout,
      // and failure 3 falls straight through to the give-up log. A stop ends the loop early and
      // also reaches that log.
      for (int attempt = 1; attempt <= socketStartAttemptQuantity && !stopping; attempt++) {
        try {
          Socket newSocket = new Socket();
          newSocket.connect(new InetSocketAddress(socketDescriptor.getHost(), socketDescriptor.getPort()),
              (int) socketTimeUnit.toMillis(socketStartAttemptTimeout));
          // The read timeout makes blocked reads wake up periodically; read ignores those wakeups.
          newSocket.setSoTimeout((int) socketTimeUnit.toMillis(socketInputStreamReadTimeout));
          // Assigned only after success, so failed attempts leave socket null and close skips it.
          socket = newSocket;
          return true;
        } catch (IOException ex) {
          logTracedFormattedWarnMessage(LOG_CONNECTION_ATTEMPT_HAS_FAILED_PATTERN, attempt, socketStartAttemptQuantity, socketDescriptor, ex);
          if (attempt < socketStartAttemptQuantity) {
            await(socketSleepBeforeNextAttemptTimeout);
          }
        }
      }
      logTracedFormattedWarnMessage(LOG_CONNECTION_ATTEMPTS_ARE_OVER_PATTERN, socketDescriptor, socketStartAttemptQuantity);
      return false;
    }

    /* Reports the pending requests every alive indication timeout until the connection stops or stays empty */
    private void serve() throws InterruptedException {
      // await returns early on a stop or signal. Each signal from a completion, a cancellation or
      // the end of receiving therefore brings the next round of reports sooner than the timeout.
      await(socketAliveIndicationTimeout);
      while (!stopping && !closed) {
        if (isEmpty()) {
          logTracedFormattedInfoMessage(LOG_SOCKET_IS_EMPTY_PATTERN, socketDescriptor, socketEmptyTimeout, socketTimeUnit);
          return;
        }
        // The key set is iterated while workers remove ids, so an id removed meanwhile may or may
        // not still be reported in this round.
        pendingRequests.keySet().forEach(r -> send(getQueuedRequestMessageStatus(r)));
        await(socketAliveIndicationTimeout);
      }
    }

    private boolean isEmpty() {
      // Idleness needs all four conditions: a nonzero empty timeout (0 turns the check off), that
      // long since the last request, nothing pending, and completed activities, asked last by
      // short-circuiting. Example in seconds with 5: last request 6 s ago, nothing pending and
      // activities done gives true.
      return socketEmptyTimeout > 0
          && System.nanoTime() - lastReceivingTime >= socketTimeUnit.toNanos(socketEmptyTimeout)
          && pendingRequests.isEmpty()
          && getActivityService().isCompleted();
    }

    /* Gives the pending requests the disconnecting wait timeout, then says bye */
    private void disconnect() throws InterruptedException {
      // Set first so that requests arriving during the wait are answered with the finalization
      // state instead of being queued.
      stopping = true;
      long deadline = System.nanoTime() + socketTimeUnit.toNanos(socketDisconnectingWaitTimeout);
      synchronized (this) {
        long remaining;
        // remaining is recomputed on each pass, so wakeups from complete, cancel or the end of
        // receiving never extend the deadline. The wait ends when nothing is pending, the socket
        // is closed, or time runs out.
        while (!pendingRequests.isEmpty() && !closed && (remaining = deadline - System.nanoTime()) > 0) {
          TimeUnit.NANOSECONDS.timedWait(this, remaining);
        }
      }
      // No bye is sent on a closed socket. After a timeout, the bye is sent even with requests
      // still pending.
      if (!closed) {
        send(newStatus(0, byeStatusState));
      }
    }

    private void close() {
      // Set before closing so that the receiving task, whose read then fails, does not log that
      // failure.
      closed = true;
      try {
        if (Objects.nonNull(socket)) {
          socket.close();
          logTracedFormattedInfoMessage(LOG_DISCONNECTED_PATTERN, socketDescriptor);
        }
        // Shuts down only the factories of this socket.
        for (MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status> messageHandlerFactory : messageHandlerFactories.values()) {
          messageHandlerFactory.shutdown();
        }
      } catch (IOException | InterruptedException ex) {
        logTracedFormattedWarnMessage(LOG_SOCKET_HAS_FAILED_PATTERN, socketDescriptor, ex);
      }
    }

    void stop() {
      // May be called from any thread; signal wakes a serve or connect wait so that it sees the
      // flag.
      stopping = true;
      signal();
    }

    /**
     * The flag check and the wait share the monitor that signal takes, so a stop that sets the
     * flag and signals cannot slip between the check and the wait.
     */
    private synchronized void await(long timeout) throws InterruptedException {
      if (!stopping && !closed) {
        socketTimeUnit.timedWait(this, timeout);
      }
    }

    private synchronized void signal() {
      notifyAll();
    }

    private void receive() {
      try {
        // Runs on the executor. parseDelimitedFrom returns null at a clean end of stream, which
        // ends the loop.
        InputStream inputStream = socket.getInputStream();
        PrimaryProtocol.Request request;
        while (Objects.nonNull(request = read(inputStream))) {
          lastReceivingTime = System.nanoTime();
          // dispatch runs on this thread, so an immediately processed request holds up further
          // reads until it is handled.
          dispatch(request);
        }
      } catch (IOException | InterruptedException ex) {
        if (!closed) {
          logTracedFormattedWarnMessage(LOG_SOCKET_HAS_FAILED_PATTERN, socketDescriptor, ex);
        }
      } finally {
        // Marks the connection closed and wakes serve and disconnect, which then stop waiting.
        closed = true;
        signal();
      }
    }

    /* A read timeout is no failure: nothing has been received within the input stream read timeout yet */
    private PrimaryProtocol.Request read(InputStream inputStream) throws IOException {
      // A timeout wakes this loop once per input stream read timeout. Reading continues until data
      // arrives, the stream ends, or another IOException occurs.
      while (true) {
        try {
          return PrimaryProtocol.Request.parseDelimitedFrom(inputStream);
        } catch (SocketTimeoutException ex) {
          // Reads on
        }
      }
    }

    private void dispatch(PrimaryProtocol.Request request) throws InterruptedException {
      int command = request.getCommand();
      // The stop command is checked first so it is answered even while stopping. Once stopping is
      // set, every other command, cancellation included, gets the finalization state.
      if (command == stopRequestCommandCode) {
        send(newStatus(request.getId(), goodStopResponseStatusState));
        stop();
      } else if (stopping) {
        send(newStatus(request.getId(), dataExchangeFinalizationInProgressState));
      } else if (command == cancelRequestCommandCode) {
        cancel(request.getId());
      } else {
        // The request's handler field must name a handler of this socket; otherwise the request is
        // answered as not queued.
        MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status> messageHandlerFactory = messageHandlerFactories.get(request.getHandler());
        if (Objects.isNull(messageHandlerFactory)) {
          cannotPut(request);
        } else if (Arrays.asList(immediatelyProcessedCommandCodes).contains(command)) {
          send(process(messageHandlerFactory, request));
        } else {
          put(messageHandlerFactory, request);
        }
      }
    }

    private void cannotPut(PrimaryProtocol.Request request) {
      logTracedFormattedWarnMessage(LOG_CANNOT_PUT_TO_REQUEST_QUEUE_PATTERN, request.getId(), request.getHandler());
      send(newStatus(request.getId(), cannotPutToRequestQueueStatusState));
    }

    private void put(MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status> messageHandlerFactory,
                     PrimaryProtocol.Request request) throws InterruptedException {
      // The task wraps complete, so the worker both handles the request and reports its result.
      FutureTask<?> task = new FutureTask<>(() -> complete(messageHandlerFactory, request), null);
      /* The request is reported saved before its handler may report it */
      outputLock.lock();
      try {
        // Registered before handing the task over, so complete, which may run at once, finds the
        // id. outputLock is reentrant, so send below takes it again on this thread without
        // waiting.
        pendingRequests.put(request.getId(), task);
        if (messageHandlerFactory.put(task)) {
          send(newStatus(request.getId(), requestMessageWasSavedToRequestQueueStatusState));
        } else {
          // A refused task is unregistered so that it is neither reported alive nor waited for in
          // disconnect.
          pendingRequests.remove(request.getId());
          cannotPut(request);
        }
      } finally {
        outputLock.unlock();
      }
    }

    private void complete(MessageHandlerFactory<PrimaryProtocol.Request, PrimaryProtocol.Status> messageHandlerFactory,
                          PrimaryProtocol.Request request) {
      // Runs on a worker thread. Handling happens outside the lock, so other writes go on
      // meanwhile.
      PrimaryProtocol.Status status = process(messageHandlerFactory, request);
      outputLock.lock();
      try {
        /* A cancelled request has been answered by its cancellation */
        if (Objects.nonNull(pendingRequests.remove(request.getId()))) {
          send(status);
        }
      } finally {
        outputLock.unlock();
      }
      // Wakes disconnect to recheck pendingRequests, and serve to report at once.
      signal();
    }

    private void cancel(long requestId) {
      // Removal is atomic, so only one of cancel and complete gets the task and sends a final
      // status.
      Future<?> task = pendingRequests.remove(requestId);
      if (Objects.isNull(task)) {
        logTracedFormattedWarnMessage(LOG_THERE_IS_NO_PENDING_REQUEST_PATTERN, requestId);
        return;
      }
      // cancel(true) interrupts the worker if the task is running, and keeps it from starting if
      // it is still queued.
      task.cancel(true);
      // The cancellation is answered with the stop state.
      send(newStatus(requestId, goodStopResponseStatusState));
      signal();
    }

    /* Waits at most the reporting message status timeout for the socket */
    private void send(PrimaryProtocol.Status status) {
      try {
        // The timeout bounds the wait for the lock, not the write. A status still unsent after
        // reportingMessageStatusTimeout is dropped with a warning, as is one whose write fails.
        if (outputLock.tryLock(reportingMessageStatusTimeout, reportingMessageStatusTimeUnit)) {
          try {
            status.writeDelimitedTo(socket.getOutputStream());
          } finally {
            outputLock.unlock();
          }
        } else {
          logTracedFormattedWarnMessage(LOG_STATUS_WAS_NOT_REPORTED_PATTERN, status.getState(), status.getRequestId(), socketDescriptor, "timeout");
        }
      } catch (IOException | InterruptedException ex) {
        logTracedFormattedWarnMessage(LOG_STATUS_WAS_NOT_REPORTED_PATTERN, status.getState(), status.getRequestId(), socketDescriptor, ex);
      }
    }
  }
}
