/*
 * Supplies one shared fixed-size thread pool, created lazily on first request and shut down when
 * the context is destroyed. The pool size comes from TransporterPropertyHolder when it has been
 * injected, and is 100 otherwise.
 */
package com.company.product.config;

import com.company.product.properties.TransporterPropertyHolder;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class SharedResourcesProducerConfigurator {
    private static final int TRANSPORTER_FIXED_THREAD_POOL_THREAD_NUMBER_DEFAULT_VALUE = 100;
    
    /**
     * Static, so thread numbering runs 1, 2, 3 and so on across the whole JVM, even if several
     * pools are created.
     */
    private static final AtomicInteger THREAD_INDEXING = new AtomicInteger(0);

    private TransporterPropertyHolder transporterPropertyHolder;

    private volatile ExecutorService executorService;

    @Autowired
    public void setTransporterPropertyHolder(TransporterPropertyHolder transporterPropertyHolder) {
        this.transporterPropertyHolder = transporterPropertyHolder;
    }

    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON)
    ExecutorService executorService() {
        // Double-checked locking: the volatile field lets the second null check see a pool
        // published by another thread, so at most one pool is built.
        if (Objects.isNull(executorService)) {
            synchronized (this) {
                if (Objects.isNull(executorService)) {
                    executorService = newExecutorService();
                }
            }
        }

        return executorService;
    }

    private ExecutorService newExecutorService() {
        // Each thread gets its own new ThreadGroup named transporter-thread. Executors rejects a
        // pool size of zero or less with IllegalArgumentException.
        return Executors.newFixedThreadPool(getFixedThreadPoolThreadNumber(), run -> new Thread(new ThreadGroup("transporter-thread"), run, "transporter-thread-" + THREAD_INDEXING.incrementAndGet()));
    }

    private int getFixedThreadPoolThreadNumber() {
        return Objects.nonNull(transporterPropertyHolder) ?
                transporterPropertyHolder.getFixedThreadPoolThreadNumber() :
                TRANSPORTER_FIXED_THREAD_POOL_THREAD_NUMBER_DEFAULT_VALUE;
    }

    @PreDestroy
    private void preDestroy() {
        if (Objects.nonNull(executorService)) {
            // shutdown stops new tasks and lets queued ones finish, but it does not wait for them.
            executorService.shutdown();
        }
    }

}
