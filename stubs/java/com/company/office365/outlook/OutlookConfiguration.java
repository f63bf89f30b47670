/* Stand-in for the Office 365 Outlook module's configuration: contributes its message handler */
package com.company.office365.outlook;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OutlookConfiguration {

    @Bean
    public OutlookMessageHandler outlookMessageHandler() {
        return new OutlookMessageHandler();
    }
}
