package com.company.product.properties;

import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

/**
 * Reads transporter settings from transporter.properties, which is added to the Environment. The
 * transporter id and token come from application arguments 2 and 3. Arguments 0 and 1 are the host
 * and port read by SocketPropertyHolder, so the positions must stay in step.
 */
@Configuration
@PropertySource("classpath:transporter.properties")
public class TransporterPropertyHolder extends BaseTransporterPropertyHolder {
    //Transporter stop request command property name
    private static final String TRANSPORTER_STOP_REQUEST_COMMAND_PROPERTY_NAME = "transporter.stop.request.command";
    //Transporter good stop response state property name
    private static final String TRANSPORTER_GOOD_STOP_RESPONSE_STATUS_STATE_PROPERTY_NAME = "transporter.good.stop.response.status.state";
    //Transporter welcome message request command property name
    private static final String TRANSPORTER_WELCOME_MESSAGE_REQUEST_COMMAND_PROPERTY_NAME = "transporter.welcome.message.request.command";
    //Transporter request message was saved to request queue status state property name
    private static final String TRANSPORTER_REQUEST_MESSAGE_WAS_SAVED_TO_REQUEST_QUEUE_STATUS_STATE_PROPERTY_NAME = "transporter.request.message.was.saved.to.request.queue.status.state";
    //Transporter data exchange finalization in progress state property name
    private static final String TRANSPORTER_DATA_EXCHANGE_FINALIZATION_IN_PROGRESS_STATE_PROPERTY_NAME = "transporter.data.exchange.finalization.in.progress.status.state";
    //Transporter cannot put to request queue status state property name
    private static final String TRANSPORTER_CANNOT_PUT_TO_REQUEST_QUEUE_STATUS_STATE_PROPERTY_NAME = "transporter.cannot.put.to.request.queue.status.state";
    //Transporter socket alive indication status state property name
    private static final String TRANSPORTER_SOCKET_ALIVE_INDICATION_STATUS_STATE_PROPERTY_NAME = "transporter.socket.alive.indication.status.state";
    //Transporter bye status state property name
    private static final String TRANSPORTER_BYE_STATUS_STATE_PROPERTY_NAME = "transporter.bye.status.state";
    //Transporter exit when sockets stopped property name
    private static final String TRANSPORTER_EXIT_WHEN_SOCKETS_STOPPED_PROPERTY_NAME = "transporter.exit.when.sockets.stopped";
    //Transporter fixed thread pool thread number property name
    private static final String TRANSPORTER_FIXED_THREAD_POOL_THREAD_NUMBER_PROPERTY_NAME = "transporter.fixed.thread.pool.thread.number";
    //Transporter immediately processed commands property name
    private static final String TRANSPORTER_IMMEDIATELY_PROCESSED_COMMANDS_PROPERTY_NAME = "transporter.immediately.processed.commands";
    //Transporter cancel request command property name
    private static final String TRANSPORTER_CANCEL_REQUEST_COMMAND_PROPERTY_NAME = "transporter.cancel.request.command";


    //Transporter stop request command property default value
    private static final int TRANSPORTER_STOP_REQUEST_COMMAND_DEFAULT_VALUE = PrimaryProtocolExtender.Command.DETACH_ENDPOINT.getCode();
    //Transporter good stop response state property default value
    private static final PrimaryProtocol.Status.State TRANSPORTER_GOOD_STOP_RESPONSE_STATUS_STATE_DEFAULT_VALUE = PrimaryProtocol.Status.State.COMPLETED;
    //Transporter welcome message request command property default value
    private static final int TRANSPORTER_WELCOME_MESSAGE_REQUEST_COMMAND_DEFAULT_VALUE = PrimaryProtocolExtender.Command.HANDLER_ATTACH.getCode();
    //Transporter request message was saved to request queue status state property default value
    private static final PrimaryProtocol.Status.State TRANSPORTER_REQUEST_MESSAGE_WAS_SAVED_TO_REQUEST_QUEUE_STATUS_STATE_DEFAULT_VALUE = PrimaryProtocol.Status.State.ACCEPTED;
    //Transporter data exchange finalization in progress state property default value
    private static final PrimaryProtocol.Status.State TRANSPORTER_DATA_EXCHANGE_FINALIZATION_IN_PROGRESS_STATE_DEFAULT_VALUE = PrimaryProtocol.Status.State.FAILED;
    //Transporter cannot put to request queue status state property default value
    private static final PrimaryProtocol.Status.State TRANSPORTER_CANNOT_PUT_TO_REQUEST_QUEUE_STATUS_STATE_DEFAULT_VALUE = PrimaryProtocol.Status.State.FAILED;
    //Default socket alive indication status state
    private static final PrimaryProtocol.Status.State TRANSPORTER_SOCKET_ALIVE_INDICATION_STATUS_STATE_DEFAULT_VALUE = PrimaryProtocol.Status.State.IN_PROGRESS;
    //Transporter bye status state property default value
    private static final PrimaryProtocol.Status.State TRANSPORTER_BYE_STATUS_STATE_DEFAULT_VALUE = PrimaryProtocol.Status.State.IDLE;
    //Transporter immediately processed commands property default value
    private static final Integer[] TRANSPORTER_IMMEDIATELY_PROCESSED_COMMANDS_DEFAULT_VALUE
            = new Integer[]{PrimaryProtocolExtender.Command.CANCEL.getCode()};
    //Transporter cancel request command property default value
    private static final int TRANSPORTER_CANCEL_REQUEST_COMMAND_DEFAULT_VALUE = PrimaryProtocolExtender.Command.CANCEL.getCode();
    //Sockets exit default value
    private static final boolean TRANSPORTER_EXIT_WHEN_SOCKETS_STOPPED_DEFAULT_VALUE = false;
    //Transporter fixed thread pool thread number default value
    private static final int TRANSPORTER_FIXED_THREAD_POOL_THREAD_NUMBER_DEFAULT_VALUE = 100;

    //Transporter id index property in application arguments
    private static final int APPLICATION_ARGUMENTS_TRANSPORTER_ID_INDEX = 2;
    //Token index property in application arguments
    private static final int APPLICATION_ARGUMENTS_TOKEN_INDEX = 3;


    @Override
    @Autowired
    public void setEnvironment(final Environment environment) {
        super.setEnvironment(environment);
    }

    /**
     * Same as above, for the application arguments that getTransporterId and getToken read by
     * position.
     */
    @Override
    @Autowired
    public void setApplicationArguments(ApplicationArguments applicationArguments) {
        super.setApplicationArguments(applicationArguments);
    }

    /**
     * Like every command getter here, this accepts a command name or its integer code. An unset
     * property gives the code of DETACH_ENDPOINT.
     */
    public int getTransporterStopRequestCommandCode() {
        return getPrimaryProtocolExtenderCommandCodeProperty(
                TRANSPORTER_STOP_REQUEST_COMMAND_PROPERTY_NAME, TRANSPORTER_STOP_REQUEST_COMMAND_DEFAULT_VALUE);
    }

    /**
     * The state getters accept an enum name only, with no integer fallback. Unset gives COMPLETED.
     */
    public PrimaryProtocol.Status.State getGoodStopResponseStatusState() {
        return getPrimaryProtocolStatusStateProperty(
                TRANSPORTER_GOOD_STOP_RESPONSE_STATUS_STATE_PROPERTY_NAME, TRANSPORTER_GOOD_STOP_RESPONSE_STATUS_STATE_DEFAULT_VALUE);
    }

    /**
     * Unset gives the code of HANDLER_ATTACH.
     */
    public int getWelcomeMessageRequestCommandCode() {
        return getPrimaryProtocolExtenderCommandCodeProperty(
                TRANSPORTER_WELCOME_MESSAGE_REQUEST_COMMAND_PROPERTY_NAME, TRANSPORTER_WELCOME_MESSAGE_REQUEST_COMMAND_DEFAULT_VALUE);
    }

    /**
     * Unset gives ACCEPTED.
     */
    public PrimaryProtocol.Status.State getRequestMessageWasSavedToRequestQueueStatusState() {
        return getPrimaryProtocolStatusStateProperty(
                TRANSPORTER_REQUEST_MESSAGE_WAS_SAVED_TO_REQUEST_QUEUE_STATUS_STATE_PROPERTY_NAME,
                TRANSPORTER_REQUEST_MESSAGE_WAS_SAVED_TO_REQUEST_QUEUE_STATUS_STATE_DEFAULT_VALUE);
    }

    /**
     * Unset gives FAILED, the same default as getCannotPutToRequestQueueStatusState, so the two
     * share a state unless one is configured.
     */
    public PrimaryProtocol.Status.State getDataExchangeFinalizationInProgressState() {
        return getPrimaryProtocolStatusStateProperty(
                TRANSPORTER_DATA_EXCHANGE_FINALIZATION_IN_PROGRESS_STATE_PROPERTY_NAME,
                TRANSPORTER_DATA_EXCHANGE_FINALIZATION_IN_PROGRESS_STATE_DEFAULT_VALUE);
    }

    /**
     * Unset gives FAILED.
     */
    public PrimaryProtocol.Status.State getCannotPutToRequestQueueStatusState() {
        return getPrimaryProtocolStatusStateProperty(
                TRANSPORTER_CANNOT_PUT_TO_REQUEST_QUEUE_STATUS_STATE_PROPERTY_NAME,
                TRANSPORTER_CANNOT_PUT_TO_REQUEST_QUEUE_STATUS_STATE_DEFAULT_VALUE);
    }

    /**
     * Unset gives IN_PROGRESS.
     */
    public PrimaryProtocol.Status.State getSocketAliveIndicationStatusState() {
        return getPrimaryProtocolStatusStateProperty(
                TRANSPORTER_SOCKET_ALIVE_INDICATION_STATUS_STATE_PROPERTY_NAME, TRANSPORTER_SOCKET_ALIVE_INDICATION_STATUS_STATE_DEFAULT_VALUE);
    }

    /**
     * Unset gives IDLE.
     */
    public PrimaryProtocol.Status.State getByeStatusState() {
        return getPrimaryProtocolStatusStateProperty(
                TRANSPORTER_BYE_STATUS_STATE_PROPERTY_NAME, TRANSPORTER_BYE_STATUS_STATE_DEFAULT_VALUE);
    }

    /**
     * Defaults to a one-element array holding the code of CANCEL. Names and integer codes are
     * accepted as in the single-command getters. This list and
     * getTransporterCancelRequestCommandCode are separate properties, so changing the cancel
     * command does not change this list.
     */
    public Integer[] getImmediatelyProcessedCommandCodes() {
        return getPrimaryProtocolExtenderCommandCodeProperties(
                TRANSPORTER_IMMEDIATELY_PROCESSED_COMMANDS_PROPERTY_NAME, TRANSPORTER_IMMEDIATELY_PROCESSED_COMMANDS_DEFAULT_VALUE);
    }

    /**
     * Unset gives the code of CANCEL, matching the default immediately processed list only while
     * neither property is set.
     */
    public int getTransporterCancelRequestCommandCode() {
        return getPrimaryProtocolExtenderCommandCodeProperty(
                TRANSPORTER_CANCEL_REQUEST_COMMAND_PROPERTY_NAME, TRANSPORTER_CANCEL_REQUEST_COMMAND_DEFAULT_VALUE);
    }

    /**
     * Defaults to false when transporter.exit.when.sockets.stopped is absent.
     */
    public boolean isTransporterExitWhenSocketsStopped() {
        return getBooleanEnvironmentProperty(TRANSPORTER_EXIT_WHEN_SOCKETS_STOPPED_PROPERTY_NAME, TRANSPORTER_EXIT_WHEN_SOCKETS_STOPPED_DEFAULT_VALUE);
    }

    /**
     * Defaults to 100. No check keeps the value positive, so 0 or a negative value is returned as
     * configured.
     */
    public int getFixedThreadPoolThreadNumber() {
        return getIntegerEnvironmentProperty(TRANSPORTER_FIXED_THREAD_POOL_THREAD_NUMBER_PROPERTY_NAME, TRANSPORTER_FIXED_THREAD_POOL_THREAD_NUMBER_DEFAULT_VALUE);
    }

    /**
     * Never returns null. A null argument at position 2 becomes an empty string.
     */
    public String getTransporterId() {
        String transporterId = getApplicationArgumentsTransporterId();
        if (Objects.isNull(transporterId)) {
            transporterId = "";
        }
        return transporterId;
    }

    /**
     * Never returns null. A null argument at position 3 becomes an empty string.
     */
    public String getToken() {
        String token = getApplicationArgumentsToken();
        if (Objects.isNull(token)) {
            token = "";
        }
        return token;
    }

    private String getApplicationArgumentsTransporterId() {
        return getApplicationArgument(APPLICATION_ARGUMENTS_TRANSPORTER_ID_INDEX);
    }

    private String getApplicationArgumentsToken() {
        return getApplicationArgument(APPLICATION_ARGUMENTS_TOKEN_INDEX);
    }
}
