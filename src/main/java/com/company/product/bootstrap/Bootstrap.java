/*
 * Starts the Spring Boot application with data source and Liquibase auto-configuration turned off.
 * Beans are scanned only in the listed product packages.
 */
package com.company.product.bootstrap;

import java.util.TimeZone;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;

/**
 * Only these eight packages are scanned, so a bean placed in any other package under
 * com.company.product is not picked up unless it is imported some other way.
 */
@SpringBootApplication(exclude = {
        DataSourceAutoConfiguration.class,
        LiquibaseAutoConfiguration.class })
@EnableConfigurationProperties
@ComponentScans(value = {
        @ComponentScan(basePackages = "com.company.product.aop"),
        @ComponentScan(basePackages = "com.company.product.executors"),
        @ComponentScan(basePackages = "com.company.product.message"),
        @ComponentScan(basePackages = "com.company.product.properties"),
        @ComponentScan(basePackages = "com.company.product.config"),
        @ComponentScan(basePackages = "com.company.product.service"),
        @ComponentScan(basePackages = "com.company.product.socket"),
        @ComponentScan(basePackages = "com.company.product.web")
})
public class Bootstrap {
    static {
        // Use the legacy merge sort for object array sorting
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Runs in the static initializer, before main and before Spring creates any bean, so every
        // date and time call that gives no explicit zone uses UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    public static void main(String[] args) {
        SpringApplication.run(Bootstrap.class, args);
    }
}
