package com.company.product.properties;

import com.company.util.spring.properties.ApplicationPropertyHolder;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

/**
 * Reads socket settings from socket.properties, which this annotation adds to the Spring
 * Environment. Host and port may also come from the first two application arguments.
 */
@Configuration
@PropertySource("classpath:socket.properties")
public class SocketPropertyHolder extends ApplicationPropertyHolder {
    //Socket host property name
    private static final String SOCKET_HOST_PROPERTY_NAME = "socket.host";
    //Socket port property name
    private static final String SOCKET_PORT_PROPERTY_NAME = "socket.port";
    //Socket start attempt quantity property name
    private static final String SOCKET_START_ATTEMPT_QUANTITY_PROPERTY_NAME = "socket.start.attempt.quantity";
    //Socket time unit property name
    private static final String SOCKET_TIME_UNIT_PROPERTY_NAME = "socket.time.unit";
    //Input stream read timeout property name
    private static final String SOCKET_INPUT_STREAM_READ_TIMEOUT_PROPERTY_NAME = "socket.input.stream.read.timeout";
    //Start attempt timeout property name
    private static final String SOCKET_START_ATTEMPT_TIMEOUT_PROPERTY_NAME = "socket.start.attempt.timeout";
    //Socket empty timeout property name
    private static final String SOCKET_EMPTY_TIMEOUT_PROPERTY_NAME = "socket.empty.timeout";
    //Socket alive indication timeout property name
    private static final String SOCKET_ALIVE_INDICATION_TIMEOUT_PROPERTY_NAME = "socket.alive.indication.timeout";
    //Socket disconnecting wait timeout property name
    private static final String SOCKET_DISCONNECTING_WAIT_TIMEOUT_PROPERTY_NAME = "socket.disconnecting.wait.timeout";
    //Socket sleep before next attempt timeout property name
    private static final String SOCKET_SLEEP_BEFORE_NEXT_ATTEMPT_TIMEOUT_PROPERTY_NAME = "socket.sleep.before.next.attempt.timeout";
    //Socket wait for release timeout property name
    private static final String SOCKET_WAIT_FOR_RELEASE_TIMEOUT_PROPERTY_NAME = "socket.wait.for.release.timeout";
    //Socket processing request message retries quantity property name
    private static final String SOCKET_TRY_TO_PROCESS_MAX_NUMBER_PROPERTY_NAME = "socket.try.to.process.max.number";
    //Socket reporting message status timeout property name
    private static final String SOCKET_REPORTING_MESSAGE_STATUS_TIMEOUT_PROPERTY_NAME = "socket.reporting.message.status.timeout";

    //Socket host property default value
    private static final String SOCKET_HOST_PROPERTY_DEFAULT_VALUE = "localhost";
    //Socket port property default value
    private static final int SOCKET_PORT_PROPERTY_DEFAULT_VALUE = 8080;
    //Socket start attempt quantity property default value
    private static final int SOCKET_START_ATTEMPT_QUANTITY_DEFAULT_VALUE = 5;
    //Socket time unit property default value
    private static final TimeUnit SOCKET_TIME_UNIT_DEFAULT_VALUE = TimeUnit.MILLISECONDS;
    //Input stream read timeout property default value
    private static final Long SOCKET_INPUT_STREAM_READ_TIMEOUT_DEFAULT_VALUE = 0L;
    //Start attempt timeout property default value
    private static final long SOCKET_START_ATTEMPT_TIMEOUT_DEFAULT_VALUE = 500L;
    //Socket empty timeout default value
    private static final long SOCKET_EMPTY_TIMEOUT_DEFAULT_VALUE = 0L;
    //Socket alive indication timeout default value
    private static final long SOCKET_ALIVE_INDICATION_TIMEOUT_DEFAULT_VALUE = 3000L;
    //Socket disconnecting wait timeout default value
    private static final Long SOCKET_DISCONNECTING_WAIT_TIMEOUT_DEFAULT_VALUE = 5000L;
    //Socket sleep before next attempt timeout default value
    private static final long SOCKET_SLEEP_BEFORE_NEXT_ATTEMPT_TIMEOUT_DEFAULT_VALUE = 5000L;
    //Socket wait for release timeout default value
    private static final long SOCKET_WAIT_FOR_RELEASE_TIMEOUT_DEFAULT_VALUE = 3000L;
    //Socket processing request message retries quantity property default value
    private static final int SOCKET_TRY_TO_PROCESS_MAX_NUMBER_DEFAULT_VALUE = 0;
    //Report message status timeout
    private static final Long SOCKET_REPORTING_MESSAGE_STATUS_TIMEOUT_DEFAULT_VALUE = 5000L;

    //Host index property in application arguments
    private static final int APPLICATION_ARGUMENTS_TRANSPORTER_SOCKET_HOST_INDEX = 0;
    //Port index property in application arguments
    private static final int APPLICATION_ARGUMENTS_TRANSPORTER_SOCKET_PORT_INDEX = 1;

    @Override
    @Autowired
    public void setEnvironment(final Environment environment) {
        super.setEnvironment(environment);
    }

    /**
     * Same as above, for the application arguments that the host and port lookups read by
     * position.
     */
    @Override
    @Autowired
    public void setApplicationArguments(ApplicationArguments applicationArguments) {
        super.setApplicationArguments(applicationArguments);
    }

    /**
     * Argument 0 wins over socket.host, and "localhost" is the last default. Only a null argument
     * falls through, so an empty argument string is returned as is.
     */
    public String getSocketHost() {
        String socketHost = getApplicationArgumentsSocketHost();
        if (Objects.isNull(socketHost)) {
            socketHost = getEnvironmentSocketHost();
        }
        return socketHost;
    }

    private String getApplicationArgumentsSocketHost() {
        return getApplicationArgument(APPLICATION_ARGUMENTS_TRANSPORTER_SOCKET_HOST_INDEX);
    }

    private String getEnvironmentSocketHost() {
        return getEnvironmentProperty(SOCKET_HOST_PROPERTY_NAME, SOCKET_HOST_PROPERTY_DEFAULT_VALUE);
    }

    /**
     * Argument 1 is used only when it parses to a positive integer. For example "9000" gives 9000,
     * while "0", "-5", "abc" or a null argument fall back to socket.port, then 8080. Values above
     * 65535 are not rejected here.
     */
    public int getSocketPort() {
        int socketPort = getApplicationArgumentsSocketPort();
        if (socketPort <= 0) {
            socketPort = getEnvironmentSocketPort();
        }
        return socketPort;
    }

    private int getApplicationArgumentsSocketPort() {
        // -1 marks that there is no usable argument. It must stay non-positive, or getSocketPort
        // would not fall back.
        int transporterSocketPort = -1;
        String transporterSocketPortStr = getApplicationArgument(APPLICATION_ARGUMENTS_TRANSPORTER_SOCKET_PORT_INDEX);
        if (Objects.nonNull(transporterSocketPortStr)) {
            try {
                // An unparsable value is swallowed and leaves the -1 marker in place.
                transporterSocketPort = Integer.parseInt(transporterSocketPortStr);
            } catch (NumberFormatException ignored) {
            }
        }
        return transporterSocketPort;
    }

    private int getEnvironmentSocketPort() {
        return getIntegerEnvironmentProperty(SOCKET_PORT_PROPERTY_NAME, SOCKET_PORT_PROPERTY_DEFAULT_VALUE);
    }

    /**
     * Defaults to 5 when socket.start.attempt.quantity is absent. No lower bound is enforced, so 0
     * or a negative value is passed on unchanged.
     */
    public int getSocketStartAttemptQuantity() {
        return getIntegerEnvironmentProperty(SOCKET_START_ATTEMPT_QUANTITY_PROPERTY_NAME, SOCKET_START_ATTEMPT_QUANTITY_DEFAULT_VALUE);
    }

    /**
     * The timeout getters in this class return plain numbers with no unit of their own. The unit
     * is a separate setting that defaults to MILLISECONDS.
     */
    public TimeUnit getSocketTimeUnit() {
        return getTimeUnitEnvironmentProperty(SOCKET_TIME_UNIT_PROPERTY_NAME, SOCKET_TIME_UNIT_DEFAULT_VALUE);
    }

    public long getSocketInputStreamReadTimeout() {
        return getLongEnvironmentProperty(SOCKET_INPUT_STREAM_READ_TIMEOUT_PROPERTY_NAME, SOCKET_INPUT_STREAM_READ_TIMEOUT_DEFAULT_VALUE);
    }

    public Long getSocketStartAttemptTimeout() {
        return getLongEnvironmentProperty(SOCKET_START_ATTEMPT_TIMEOUT_PROPERTY_NAME, SOCKET_START_ATTEMPT_TIMEOUT_DEFAULT_VALUE);
    }

    public long getSocketEmptyTimeout() {
        return getLongEnvironmentProperty(SOCKET_EMPTY_TIMEOUT_PROPERTY_NAME, SOCKET_EMPTY_TIMEOUT_DEFAULT_VALUE);
    }

    public long getSocketAliveIndicationTimeout() {
        return getLongEnvironmentProperty(SOCKET_ALIVE_INDICATION_TIMEOUT_PROPERTY_NAME, SOCKET_ALIVE_INDICATION_TIMEOUT_DEFAULT_VALUE);
    }

    public long getSocketDisconnectingWaitTimeout() {
        return getLongEnvironmentProperty(SOCKET_DISCONNECTING_WAIT_TIMEOUT_PROPERTY_NAME, SOCKET_DISCONNECTING_WAIT_TIMEOUT_DEFAULT_VALUE);
    }

    public long getSocketSleepBeforeNextAttemptTimeout() {
        return getLongEnvironmentProperty(SOCKET_SLEEP_BEFORE_NEXT_ATTEMPT_TIMEOUT_PROPERTY_NAME, SOCKET_SLEEP_BEFORE_NEXT_ATTEMPT_TIMEOUT_DEFAULT_VALUE);
    }

    public long getSocketWaitForReleaseTimeout() {
        return getLongEnvironmentProperty(SOCKET_WAIT_FOR_RELEASE_TIMEOUT_PROPERTY_NAME, SOCKET_WAIT_FOR_RELEASE_TIMEOUT_DEFAULT_VALUE);
    }

    /**
     * Defaults to 0. Like the other numeric getters here, it returns whatever is configured, with
     * no range check.
     */
    public int getSocketTryToProcessMaxNumber() {
        return getIntegerEnvironmentProperty(SOCKET_TRY_TO_PROCESS_MAX_NUMBER_PROPERTY_NAME, SOCKET_TRY_TO_PROCESS_MAX_NUMBER_DEFAULT_VALUE);
    }

    /**
     * Reads a socket.* key even though the getter name drops the Socket prefix. The default is
     * 5000.
     */
    public long getReportingMessageStatusTimeout() {
        return getLongEnvironmentProperty(SOCKET_REPORTING_MESSAGE_STATUS_TIMEOUT_PROPERTY_NAME, SOCKET_REPORTING_MESSAGE_STATUS_TIMEOUT_DEFAULT_VALUE);
    }
}
