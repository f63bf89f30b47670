/* Stand-in for the Office 365 Teams module's configuration: contributes its message handler */
package com.company.office365.teams;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TeamsConfiguration {

    @Bean
    public TeamsMessageHandler teamsMessageHandler() {
        return new TeamsMessageHandler();
    }
}
