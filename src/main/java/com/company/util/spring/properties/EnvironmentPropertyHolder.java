/*
 * A base for classes that read typed settings from a Spring Environment, which must be injected
 * through setEnvironment before any getter runs. Each typed getter passes a target class to
 * Environment.getProperty, so Spring converts the text to that type. The default is returned when
 * the property is absent.
 */
package com.company.util.spring.properties;

import java.util.concurrent.TimeUnit;

import org.springframework.core.env.Environment;

public class EnvironmentPropertyHolder {

    private Environment environment;

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    protected String getEnvironmentProperty(String propertyName, String defaultValue) {
        return environment.getProperty(propertyName, defaultValue);
    }

    protected <T> T getEnvironmentProperty(String propertyName, Class<T> targetType) {
        // Returns null when the property is absent.
        return environment.getProperty(propertyName, targetType);
    }

    protected <T> T getEnvironmentProperty(String propertyName, Class<T> targetType, T defaultValue) {
        return environment.getProperty(propertyName, targetType, defaultValue);
    }

    protected int getIntegerEnvironmentProperty(String propertyName, int defaultValue) {
        // The result is unboxed on return; the non-null default keeps a missing property from
        // causing a NullPointerException.
        return getEnvironmentProperty(propertyName, Integer.class, defaultValue);
    }

    protected Integer[] getIntegerEnvironmentProperties(String propertyName, Integer[] defaultValue) {
        // Spring's conversion splits comma-separated text into the array, for example 1,2,3
        // becomes {1, 2, 3}.
        return getEnvironmentProperty(propertyName, Integer[].class, defaultValue);
    }

    protected long getLongEnvironmentProperty(String propertyName, long defaultValue) {
        return getEnvironmentProperty(propertyName, Long.class, defaultValue);
    }

    protected TimeUnit getTimeUnitEnvironmentProperty(String propertyName, TimeUnit defaultValue) {
        // The text must match a TimeUnit constant name, such as SECONDS.
        return getEnvironmentProperty(propertyName, TimeUnit.class, defaultValue);
    }

    protected boolean getBooleanEnvironmentProperty(String propertyName, boolean defaultValue) {
        return getEnvironmentProperty(propertyName, Boolean.class, defaultValue);
    }
}
