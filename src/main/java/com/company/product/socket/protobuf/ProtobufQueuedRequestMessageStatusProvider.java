package com.company.product.socket.protobuf;

import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

public class ProtobufQueuedRequestMessageStatusProvider {

  private PrimaryProtocol.Status.State socketAliveIndicationStatusState;

  public void setSocketAliveIndicationStatusState(PrimaryProtocol.Status.State socketAliveIndicationStatusState) {
    this.socketAliveIndicationStatusState = socketAliveIndicationStatusState;
  }

  /* The alive indication status of a request that is still queued or in progress */
  public PrimaryProtocol.Status getQueuedRequestMessageStatus(long requestId) {
    return PrimaryProtocol.Status.newBuilder().setRequestId(requestId).setState(socketAliveIndicationStatusState).build();
  }
}
