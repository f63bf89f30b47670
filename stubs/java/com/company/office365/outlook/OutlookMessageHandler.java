/* Stand-in for the Office 365 Outlook module's message handler */
package com.company.office365.outlook;

import com.company.core.StandInMessageHandler;

public class OutlookMessageHandler extends StandInMessageHandler {
}
