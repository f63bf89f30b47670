package com.company.util.common;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static long getJavaProcessId() {
        return ProcessHandle.current().pid();
    }

    /* Reads the -Dname=value JVM argument, the default value when it is missing or is not a number */
    public static Long readLongCommandLineArgument(String argumentName, long defaultValue) {
        return Long.getLong(argumentName, defaultValue);
    }
}
