/* Stand-in for the core module's configuration: contributes the EntryRepository handler */
package com.company.core;

import com.company.core.entry.EntryRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CoreConfiguration {

    @Bean
    public EntryRepository entryRepository() {
        return new EntryRepository();
    }
}
