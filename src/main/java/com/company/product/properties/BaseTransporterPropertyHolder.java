package com.company.product.properties;

import com.company.util.spring.properties.ApplicationPropertyHolder;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.core.convert.ConversionFailedException;

public class BaseTransporterPropertyHolder extends ApplicationPropertyHolder {

    /**
     * A command may be given by name or by integer code, and a name wins. For example "CANCEL"
     * gives CANCEL.getCode(), while "7" fails enum conversion and gives 7.
     */
    int getPrimaryProtocolExtenderCommandCodeProperty(final String propertyFullName, final int defaultValue) {
        PrimaryProtocolExtender.Command command;
        try {
            command = getEnvironmentProperty(propertyFullName, PrimaryProtocolExtender.Command.class);
        } catch (ConversionFailedException ex) {
            //The command code can be specified with the aid of string value of this one or with corresponding integer value
            //So protect the ConversionFailedException in the case where is no possibility to parse PrimaryProtocolExtender.Command
            //from string
            command = null;
        }
        // When the name lookup yields null, the integer lookup decides, falling back to
        // defaultValue.
        return Objects.nonNull(command) ? command.getCode() : getIntegerEnvironmentProperty(propertyFullName, defaultValue);
    }

    Integer[] getPrimaryProtocolExtenderCommandCodeProperties(final String propertyFullName, final Integer[] defaultValue) {
        PrimaryProtocolExtender.Command[] commands;
        try {
            commands = getEnvironmentProperty(propertyFullName, PrimaryProtocolExtender.Command[].class);
        } catch (ConversionFailedException ex) {
            //Same as in the above method
            commands = null;
        }
        // Null elements are dropped, so a name list never yields null codes. The integer fallback
        // applies only when the whole list fails to convert as names.
        return Objects.nonNull(commands)
                ? Arrays.stream(commands)
                        .filter(Objects::nonNull)
                        .map(PrimaryProtocolExtender.Command::getCode)
                        .toArray(Integer[]::new)
                : getIntegerEnvironmentProperties(propertyFullName, defaultValue);
    }

    PrimaryProtocol.Status.State getPrimaryProtocolStatusStateProperty(final String propertyFullName, final PrimaryProtocol.Status.State defaultValue) {
        return getEnvironmentProperty(propertyFullName, PrimaryProtocol.Status.State.class, defaultValue);
    }
}
