/* Stand-in for the Office 365 OneDrive module's configuration: contributes its message handler */
package com.company.office365.onedrive;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OneDriveConfiguration {

    @Bean
    public OneDriveMessageHandler oneDriveMessageHandler() {
        return new OneDriveMessageHandler();
    }
}
