/*
 * Registers the inherited protobuf queued-request status provider as a Spring bean, adding no
 * behaviour.
 */
package com.company.product.socket.protobuf;

import org.springframework.stereotype.Component;

@Component
public class TransporterProtobufQueuedRequestMessageStatusProvider extends ProtobufQueuedRequestMessageStatusProvider {

}
