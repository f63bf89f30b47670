/* Stand-in for the Office 365 Groups module's configuration: contributes its message handler */
package com.company.office365.groups;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GroupsConfiguration {

    @Bean
    public GroupsMessageHandler groupsMessageHandler() {
        return new GroupsMessageHandler();
    }
}
