/* Stand-in for the Office 365 SharePoint module's configuration: contributes its message handler */
package com.company.office365.sharepoint;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SharePointConfiguration {

    @Bean
    public SharePointMessageHandler sharePointMessageHandler() {
        return new SharePointMessageHandler();
    }
}
