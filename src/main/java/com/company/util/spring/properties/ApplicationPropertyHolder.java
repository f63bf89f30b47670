/*
 * Adds access to Spring Boot's raw command-line arguments and the JVM's own startup options on top
 * of EnvironmentPropertyHolder.
 */
package com.company.util.spring.properties;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;
import java.util.Objects;

import org.springframework.boot.ApplicationArguments;

public class ApplicationPropertyHolder extends EnvironmentPropertyHolder {

    /**
     * Has to be set before any argument getter is called, or those getters throw a
     * NullPointerException.
     */
    private ApplicationArguments applicationArguments;

    public void setApplicationArguments(ApplicationArguments applicationArguments) {
        this.applicationArguments = applicationArguments;
    }

    public String[] getApplicationArguments() {
        return applicationArguments.getSourceArgs();
    }

    public String[] getJvmArguments() {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        // Holds only the options given to the JVM itself, not the arguments passed to main.
        List<String> arguments = runtimeMxBean.getInputArguments();
        return arguments.toArray(new String[0]);
    }

    protected String getApplicationArgument(int applicationArgumentIndex) {
        String[] sourceArgs = applicationArguments.getSourceArgs();
        // An index past the end yields null instead of throwing; with two arguments, index 2
        // returns null.
        return Objects.nonNull(sourceArgs) && sourceArgs.length > applicationArgumentIndex ?
                sourceArgs[applicationArgumentIndex] : null;
    }
}
