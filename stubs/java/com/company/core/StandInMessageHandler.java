/* Stand-in for the handlers of the core and Office 365 modules: answers COMPLETED with the request's id and data */
package com.company.core;

import com.company.util.message.handler.MessageHandler;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

public abstract class StandInMessageHandler implements MessageHandler<PrimaryProtocol.Request, PrimaryProtocol.Status> {

    @Override
    public PrimaryProtocol.Status handle(PrimaryProtocol.Request request) {
        return PrimaryProtocol.Status.newBuilder()
                .setRequestId(request.getId())
                .setState(PrimaryProtocol.Status.State.COMPLETED)
                .setData(request.getData())
                .build();
    }
}
