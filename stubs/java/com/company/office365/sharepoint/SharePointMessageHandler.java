/* Stand-in for the Office 365 SharePoint module's message handler */
package com.company.office365.sharepoint;

import com.company.core.StandInMessageHandler;

public class SharePointMessageHandler extends StandInMessageHandler {
}
